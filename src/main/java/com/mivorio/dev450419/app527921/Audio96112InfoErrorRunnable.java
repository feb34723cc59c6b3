/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * activity as the context.
 */
package com.mivorio.dev450419.app527921;

import android.widget.Toast;

final class Audio96112InfoErrorRunnable implements Runnable {
    
    final Audio96112 audio;
    
    Audio96112InfoErrorRunnable(Audio96112 audio) {
        this.audio = audio;
    }
    
    @Override
    public void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    
}
