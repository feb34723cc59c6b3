/*
 * Toggles blinkView between VISIBLE and INVISIBLE: each run applies the current blinkVisible flag
 * and then flips it, so successive runs alternate; with no view the flag stays put.
 */
package com.mivorio.dev450419.app527921;

import android.view.View;

final class Audio96112BlinkTask implements Runnable {
    
    final Audio96112 audio;
    
    Audio96112BlinkTask(Audio96112 audio) {
        this.audio = audio;
    }
    
    @Override
    public void run() {
        if (audio.blinkView != null) {
            if (audio.blinkVisible) {
                audio.blinkView.setVisibility(View.VISIBLE);
            } else {
                audio.blinkView.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
    
}
