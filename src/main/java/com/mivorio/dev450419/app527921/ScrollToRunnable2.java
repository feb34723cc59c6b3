/*
 * Scrolls the given view vertically to the activity's saved scroll position, keeping x at 0. The
 * position is read when the runnable runs, not when it is created.
 */
package com.mivorio.dev450419.app527921;

import android.widget.ScrollView;

final class ScrollToRunnable2 implements Runnable {
    final PlayerActivity activity;
    final ScrollView scrollView;

    ScrollToRunnable2(PlayerActivity activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }
    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.scrollPosition);
    }
}
