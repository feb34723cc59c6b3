/*
 * Removes dialog 3, then shows a long toast saying the track info could not be obtained. Toast
 * creation needs a thread with a Looper.
 */
package com.mivorio.dev450419.app527921;

import android.widget.Toast;

final class UnableToGetInfoToast2 implements Runnable {
    final PlayerActivity activity;

    UnableToGetInfoToast2(PlayerActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
