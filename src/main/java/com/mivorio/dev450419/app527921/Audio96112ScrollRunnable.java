/*
 * Scrolls the given ScrollView to x 0 and y audio.scrollPosition, read when the task runs rather
 * than when it is built.
 */
package com.mivorio.dev450419.app527921;

import android.widget.ScrollView;

final class Audio96112ScrollRunnable implements Runnable {

    final Audio96112 audio;
    final ScrollView view;

    Audio96112ScrollRunnable(Audio96112 audio, ScrollView sv) {
        this.audio = audio;
        this.view = sv;
    }

    @Override
    public void run() {
        view.scrollTo(0, audio.scrollPosition);
    }

}
