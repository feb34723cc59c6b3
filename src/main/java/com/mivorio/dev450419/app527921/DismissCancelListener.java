/*
 * Clears the activity's track-info visibility flag when the dialog is cancelled, for example with
 * the back key.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final PlayerActivity activity;

    DismissCancelListener(PlayerActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.trackInfoVisible = false;
    }
}
