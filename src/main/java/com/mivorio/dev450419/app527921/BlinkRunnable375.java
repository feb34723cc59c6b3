/*
 * Toggles the visibility of the activity's blinkView once per run, with blinkVisible carrying the
 * state from one run to the next.
 */
package com.mivorio.dev450419.app527921;

import android.view.View;

final class BlinkRunnable375 implements Runnable {

    final Audio95375 activity;

    BlinkRunnable375(Audio95375 a)
    {
        activity = a;
    }

    public final void run() {
        // With no view the run does nothing and blinkVisible keeps its value.
        if (activity.blinkView != null) {
            if (activity.blinkVisible) {
                activity.blinkView.setVisibility(View.VISIBLE);
            }
            else {
                activity.blinkView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
