/*
 * Holds an activity and an intent so that starting the activity can be deferred and run later.
 */
package com.mivorio.dev450419.app527921;

import android.app.Activity;
import android.content.Intent;

/**
 * An activity start held back until the lifecycle helper runs it.
 */
final class IntentLaunchRequest implements Runnable {
    final Activity activity;
    final Intent intent;

    IntentLaunchRequest(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    /**
     * Uses the stored activity, so that activity must still be able to start activities when this
     * runs.
     */
    public final void run() {
        activity.startActivity(intent);
    }
}
