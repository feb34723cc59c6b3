/*
 * Toggles the blink view on each run. It applies the current blinkVisible value and then flips it,
 * so successive runs alternate visible and invisible. Nothing happens without a view, and the
 * runnable does not reschedule itself.
 */
package com.mivorio.dev450419.app527921;

import android.view.View;

final class PrimaryBlinkRunnable2 implements Runnable {
    final PlayerActivity activity;

    PrimaryBlinkRunnable2(PlayerActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        if (activity.blinkView != null) {
            if (activity.blinkVisible) {
                activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                activity.blinkView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
