/*
 * Receives fetched track info for one track and shows it in the Audio96018 player's dialog 2,
 * after removing the dialog 3 it replaces. Title and description always come from the track.
 * Artist, album and genre come from the TrackInfo when one is given.
 */
package com.mivorio.dev450419.app527921;

final class TrackInfoCallback2
    implements TrackInfoCallback4
{

    final Audio96018 player;
    final AudioItem track;

    TrackInfoCallback2(Audio96018 audio96018, AudioItem audioitem)
    {
        player = audio96018;
        track = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        player.removeDialog(3);
        Audio96018.access$5000(player);
        player.infoTitle = track.getTitle();
        // A null result leaves all three fields empty, and the dialog still opens.
        if(trackinfo != null)
        {
            player.infoArtist = trackinfo.getArtist();
            player.infoAlbum = trackinfo.getAlbum();
            player.infoGenre = trackinfo.getGenre();
        } else
        {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoGenre = "";
        }
        // Comment is always blank here, whatever the TrackInfo holds.
        player.infoComment = "";
        player.infoDescription = track.getDescription();
        Audio96018.access$4600(player);
        player.infoDialogShown = true;
        // This helper runs after the fields and flag are set, unlike ShowTrackInfoTask, which
        // calls it before filling them.
        Audio96018.access$5300(player);
        player.showDialog(2);
    }
}
