/*
 * Clears the activity's infoDialogShowing flag when the dialog it is attached to is cancelled, for
 * example with the back key.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class Audio96225CancelListener implements DialogInterface.OnCancelListener {
    
    final Audio96225 audio;
    
    Audio96225CancelListener(Audio96225 audio) {
        this.audio = audio;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        audio.infoDialogShowing = false;
    }
    
}
