package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

/**
 * On dialog cancel, if a track info task exists, it is cancelled with true, two player helpers run
 * and dialog 3 is removed; otherwise nothing happens.
 */
final class LoadCancelListenerAlt
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio96040 player;

    LoadCancelListenerAlt(Audio96040 audio96040)
    {
        player = audio96040;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(player.trackInfoTask != null)
        {
            player.trackInfoTask.cancel(true);
            Audio96040.access$5300(player);
            Audio96040.access$5000(player);
            player.removeDialog(3);
        }
    }
}
