/*
 * Swaps dialog 3 for dialog 2 for a track and its stream metadata. It passes both to the player
 * and calls a helper, sets infoDialogShown before showDialog(2), and finally passes on the track
 * URL.
 */
package com.mivorio.dev450419.app527921;

final class ShowPlaybackTask
    implements Runnable
{

    final Audio96040 player;
    final AudioItem track;
    final TrackMetadata stream;

    ShowPlaybackTask(Audio96040 audio96040, AudioItem audioitem, TrackMetadata trackmetadata)
    {
        player = audio96040;
        track = audioitem;
        stream = trackmetadata;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Audio96040.access$3200(player, track, stream);
        Audio96040.access$4600(player);
        player.infoDialogShown = true;
        player.showDialog(2);
        Audio96040.access$4100(player, track.getUrl());
    }
}
