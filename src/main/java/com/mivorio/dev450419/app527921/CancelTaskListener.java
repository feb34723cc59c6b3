/*
 * When the dialog is cancelled, stops a running loadTask with interruption allowed, clears and
 * resets the activity's track-info state, and removes dialog 3; with no loadTask, nothing happens.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final PrimaryAudioActivity activity;

    CancelTaskListener(PrimaryAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);
            PrimaryAudioActivity.clearTrackInfo(activity);
            PrimaryAudioActivity.resetTrackInfoState(activity);
            activity.removeDialog(3);
        }
    }
}
