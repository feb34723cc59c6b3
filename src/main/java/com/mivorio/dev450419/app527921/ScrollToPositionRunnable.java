/*
 * Scrolls the given ScrollView to the vertical offset stored in the activity's trackInfoScrollY,
 * with the horizontal offset always 0.
 */
package com.mivorio.dev450419.app527921;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final PrimaryAudioActivity activity;
    final ScrollView view;

    ScrollToPositionRunnable(PrimaryAudioActivity activity, ScrollView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
