/*
 * Resets the activity's infoDialogShown flag to false when the dialog is cancelled, undoing the
 * flag set before dialog 2 is shown.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class DismissCancelListener308 implements DialogInterface.OnCancelListener {

    final Audio95308 activity;

    DismissCancelListener308(Audio95308 a)
    {
        activity = a;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.infoDialogShown = false;
    }
}
