/*
 * Shows an Audio96018 player's dialog 2 for a track using only the track itself. Before that it
 * removes dialog 3, calls two player helpers and fills the info fields.
 */
package com.mivorio.dev450419.app527921;

final class ShowTrackInfoTask
    implements Runnable
{

    final Audio96018 player;
    final AudioItem track;

    ShowTrackInfoTask(Audio96018 audio96018, AudioItem audioitem)
    {
        player = audio96018;
        track = audioitem;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Audio96018.access$5000(player);
        Audio96018.access$5300(player);
        player.infoTitle = track.getTitle();
        // Empty strings replace whatever artist, album, genre and comment a previous track left
        // behind.
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoComment = "";
        player.infoDescription = track.getDescription();
        Audio96018.access$4600(player);
        // The flag is set before showDialog.
        player.infoDialogShown = true;
        player.showDialog(2);
    }
}
