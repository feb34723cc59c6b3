/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, matching what
 * PrimaryOkListener does on a click.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class PrimaryCancelListener implements DialogInterface.OnCancelListener {
    final PrimaryAudioActivity activity;

    PrimaryCancelListener(PrimaryAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
