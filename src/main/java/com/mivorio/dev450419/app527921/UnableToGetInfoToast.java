/*
 * Removes dialog 3 and shows a long toast built from the unable_to_get_track_info string, using
 * the activity as the toast's context.
 */
package com.mivorio.dev450419.app527921;

import android.widget.Toast;

final class UnableToGetInfoToast implements Runnable {
    final PrimaryAudioActivity activity;

    UnableToGetInfoToast(PrimaryAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(
                activity,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
