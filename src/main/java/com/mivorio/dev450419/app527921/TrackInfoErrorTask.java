/*
 * Removes dialog 3 of an Audio96018 player and shows a long toast (1 is Toast.LENGTH_LONG) with
 * the unable_to_get_track_info string.
 */
package com.mivorio.dev450419.app527921;

import android.widget.Toast;

final class TrackInfoErrorTask
    implements Runnable
{

    final Audio96018 player;

    TrackInfoErrorTask(Audio96018 audio96018)
    {
        player = audio96018;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }
}
