/*
 * Clears infoDialogShowing when any button of the attached dialog is pressed; the which argument
 * is ignored.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class Audio96112ClickListener implements DialogInterface.OnClickListener {
    
    final Audio96112 audio;
    
    Audio96112ClickListener(Audio96112 audio) {
        this.audio = audio;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.infoDialogShowing = false;
    }
    
}
