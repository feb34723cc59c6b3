/*
 * When the dialog is cancelled, cancels cacheTask with interruption, resets the info state, clears
 * track info and removes dialog 3; without a cacheTask it does nothing.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class Audio96112TaskCancelListener implements DialogInterface.OnCancelListener {
    
    final Audio96112 audio;
    
    Audio96112TaskCancelListener(Audio96112 audio) {
        this.audio = audio;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        if (audio.cacheTask != null) {
            audio.cacheTask.cancel(true);
            audio.resetInfoState();
            audio.clearTrackInfo();
            audio.removeDialog(3);
        }
    }
    
}
