/*
 * Toggles the current-time view between visible and invisible each time it runs, using
 * reloadPending as the phase flag; it never reposts itself.
 */
package com.mivorio.dev450419.app527921;

import android.view.View;

final class SecondaryBlinkRunnable implements Runnable {
    final Audio94265 activity;

    SecondaryBlinkRunnable(Audio94265 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.reloadPending)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);

            // The flag flips after use, so two runs in a row return the view to its starting
            // visibility.
            activity.reloadPending = !activity.reloadPending;
        }
    }
}
