/*
 * When a dialog is cancelled, stops the activity's infoTask if there is one, resets the display
 * and track info and removes dialog 3.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class TaskCancelListener308 implements DialogInterface.OnCancelListener {

    final Audio95308 activity;

    TaskCancelListener308(Audio95308 a)
    {
        activity = a;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no infoTask the cancel does nothing at all.
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            Audio95308.prepareDisplay(activity);
            Audio95308.clearTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
