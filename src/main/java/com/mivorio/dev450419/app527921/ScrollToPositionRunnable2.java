/*
 * Runnable that scrolls the given track info view to the saved vertical offset trackInfoScrollY,
 * with horizontal position fixed at 0.
 */
package com.mivorio.dev450419.app527921;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {

    final Audio95572 audio;
    final ScrollView view;

    ScrollToPositionRunnable2(final Audio95572 audio, final ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
