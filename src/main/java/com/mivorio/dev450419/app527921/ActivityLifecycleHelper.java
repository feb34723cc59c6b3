package com.mivorio.dev450419.app527921;

import android.app.Activity;

/**
 * Lifecycle hub of the app's screens.
 */
public final class ActivityLifecycleHelper {
    private ActivityLifecycleHelper() {
    }

    /** Called right before launch. */
    public static void prepareLaunch() {
    }

    /** Starts the request's activity. */
    public static void launch(Activity activity, IntentLaunchRequest request) {
        request.run();
    }
}
