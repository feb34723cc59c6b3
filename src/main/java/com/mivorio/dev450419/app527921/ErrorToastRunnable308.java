/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info message.
 */
package com.mivorio.dev450419.app527921;

import android.widget.Toast;

final class ErrorToastRunnable308 implements Runnable {

    final Audio95308 activity;

    ErrorToastRunnable308(Audio95308 a)
    {
        activity = a;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
