/*
 * Clears the activity's showingTrackInfo flag on a dialog button click, whatever value which
 * carries.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class PrimaryOkListener implements DialogInterface.OnClickListener {
    final PrimaryAudioActivity activity;

    PrimaryOkListener(PrimaryAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
