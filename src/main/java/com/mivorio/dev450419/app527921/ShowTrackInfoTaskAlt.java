/*
 * Shows an Audio96040 player's dialog 2 for a track using only the track itself. Before that it
 * removes dialog 3, calls two helpers and fills the info fields.
 */
package com.mivorio.dev450419.app527921;

final class ShowTrackInfoTaskAlt
    implements Runnable
{

    final Audio96040 player;
    final AudioItem track;

    ShowTrackInfoTaskAlt(Audio96040 audio96040, AudioItem audioitem)
    {
        player = audio96040;
        track = audioitem;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Audio96040.access$5000(player);
        Audio96040.access$5300(player);
        player.infoTitle = track.getTitle();
        // Empty strings overwrite the artist, album, genre and comment of any earlier track.
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoComment = "";
        player.infoDescription = track.getDescription();
        Audio96040.access$4600(player);
        // Marked as shown before showDialog.
        player.infoDialogShown = true;
        player.showDialog(2);
    }
}
