/*
 * Playback callback for one track of an Audio96040 player: when the stream is ready it passes the
 * track and metadata back to the player.
 */
package com.mivorio.dev450419.app527921;

final class PlayerStreamListenerAlt
    implements PlaybackCallback
{

    final Audio96040 player;
    final AudioItem track;

    PlayerStreamListenerAlt(Audio96040 audio96040, AudioItem audioitem)
    {
        player = audio96040;
        track = audioitem;
    }

    @Override
    public final void onStreamReady(TrackMetadata trackmetadata)
    {
        Audio96040.access$3700(player, track, trackmetadata);
    }

    @Override
    public final void onStreamError(String s, int i)
    {
        // lastErrorUrl changes only for codes -3 and -1; every other code leaves the last recorded
        // URL in place.
        switch(i)
        {
        case -3:
        case -1:
            player.lastErrorUrl = s;
            break;
        default:
            break;
        }
    }
}
