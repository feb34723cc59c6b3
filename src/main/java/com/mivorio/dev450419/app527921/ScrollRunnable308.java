/*
 * Scrolls the given ScrollView to the activity's infoScrollY with x held at 0, reading the field
 * when run so its latest value is used.
 */
package com.mivorio.dev450419.app527921;

import android.widget.ScrollView;

final class ScrollRunnable308 implements Runnable {
    final Audio95308 activity;
    final ScrollView scrollView;

    ScrollRunnable308(Audio95308 a1, ScrollView sv) {
        activity = a1;
        scrollView = sv;
    }

    public final void run() {
        scrollView.scrollTo(0, activity.infoScrollY);
    }
}
