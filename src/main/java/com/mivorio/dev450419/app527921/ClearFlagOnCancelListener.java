/*
 * Cancel listener that clears audio.showingTrackInfo, the flag set just before the track info
 * dialog is shown, when that dialog is cancelled.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

/**
 * Cleans up after the track info dialog.
 *
 */
final class ClearFlagOnCancelListener implements DialogInterface.OnCancelListener {

    final Audio95572 audio;

    ClearFlagOnCancelListener(final Audio95572 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
