/*
 * Clears infoDialogShown when the dialog is cancelled, so the activity no longer counts the info
 * dialog as showing.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class DismissCancelListener375 implements DialogInterface.OnCancelListener {

    final Audio95375 activity;

    DismissCancelListener375(Audio95375 a)
    {
        activity = a;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.infoDialogShown = false;
    }
}
