/*
 * Cancelling the dialog aborts a running infoTask with cancel(true), then resets the display,
 * clears the track info and takes dialog 3 down.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class TaskCancelListener375 implements DialogInterface.OnCancelListener {

    final Audio95375 activity;

    TaskCancelListener375(Audio95375 a)
    {
        activity = a;
    }

    public final void onCancel(DialogInterface dialog) {
        // Every step is skipped when no infoTask exists.
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            Audio95375.prepareDisplay(activity);
            Audio95375.clearTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
