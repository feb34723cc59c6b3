package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

/**
 * If the dialog is canceled while the info task is running, we want
 * to cancel the task.
 *
 */
final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {

    final Audio95572 audio;

    CancelTaskOnCancelListener(final Audio95572 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // With no info task this does nothing; otherwise the task is interrupted and the same
        // cleanup as a finished load runs.
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            audio.setPlaybackActive();
            audio.unregisterCancelOnGetInfoUnlockReceiver();
            audio.removeDialog(3);
        }
    }
}
