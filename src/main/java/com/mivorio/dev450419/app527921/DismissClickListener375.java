/*
 * Any button click on the dialog clears infoDialogShown, whichever button it was, since which is
 * ignored.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class DismissClickListener375 implements DialogInterface.OnClickListener {

    final Audio95375 activity;

    DismissClickListener375(Audio95375 a)
    {
        activity = a;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.infoDialogShown = false;
    }
}
