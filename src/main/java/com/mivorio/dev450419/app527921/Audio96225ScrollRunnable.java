/*
 * Scrolls the given ScrollView to x 0 and y audio.scrollPosition, read when the task runs rather
 * than when it is built.
 */
package com.mivorio.dev450419.app527921;

import android.widget.ScrollView;

final class Audio96225ScrollRunnable implements Runnable {

    final Audio96225 audio;
    final ScrollView view;

    Audio96225ScrollRunnable(Audio96225 audio, ScrollView sv) {
        this.audio = audio;
        this.view = sv;
    }

    @Override
    public void run() {
        view.scrollTo(0, audio.scrollPosition);
    }

}
