/*
 * Runnable that swaps the fetch dialog for the track info dialog: it unregisters the receiver,
 * marks playback active, and fills the fields with the item's title and description.
 */
package com.mivorio.dev450419.app527921;

/**
 * Populates the track info fields before showing the track info dialog.
 *
 */
final class ApplyTrackInfoRunnable95629 implements Runnable {

    final Audio95629 audio;
    final AudioItem item;

    ApplyTrackInfoRunnable95629(final Audio95629 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(Audio95629.DIALOG_FETCH_TRACK_INFO);
        audio.unregisterCancelOnGetInfoUnlockReceiver();
        audio.setPlaybackActive();
        audio.trackInfoTitle = item.getTitle();
        // The other fields are blanked so an earlier track's values do not remain.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.refreshAlbumArt();
        audio.showingTrackInfo = true;
        audio.showDialog(Audio95629.DIALOG_TRACK_INFO_ID);
    }
}
