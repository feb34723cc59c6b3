/*
 * On dialog cancel, cancels a pending track-info task, allowing interruption. It then resets the
 * dialog and info fields and removes dialog 3. With no task, the cancel is ignored.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class StopTrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final PlayerActivity activity;

    StopTrackInfoCancelListener(PlayerActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            PlayerActivity.prepareTrackInfoDialog(activity);
            PlayerActivity.resetTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
