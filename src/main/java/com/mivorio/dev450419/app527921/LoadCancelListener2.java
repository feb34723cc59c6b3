/*
 * When the dialog is cancelled while a track info task exists, cancels that task with true, calls
 * two player helpers and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class LoadCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio96018 player;

    LoadCancelListener2(Audio96018 audio96018)
    {
        player = audio96018;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(player.trackInfoTask != null)
        {
            player.trackInfoTask.cancel(true);
            Audio96018.access$5300(player);
            Audio96018.access$5000(player);
            player.removeDialog(3);
        }
    }
}
