/*
 * Clears infoDialogShowing when any button of the attached dialog is pressed; the which argument
 * is ignored.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class Audio96225ClickListener implements DialogInterface.OnClickListener {
    
    final Audio96225 audio;
    
    Audio96225ClickListener(Audio96225 audio) {
        this.audio = audio;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.infoDialogShowing = false;
    }
    
}
