/*
 * Callback that replaces dialog 3 with dialog 2 once track info arrives, filling title and detail
 * from the item and artist, album and year from the loaded info.
 */
package com.mivorio.dev450419.app527921;

/**
 * Fills in the track info fields and shows the track info dialog.
 *
 */
final class TrackInfoLoadedListener implements TrackInfoCallback4 {

    final Audio95572 audio;
    final AudioItem item;

    TrackInfoLoadedListener(final Audio95572 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(final TrackInfo info) {
        audio.removeDialog(3);
        audio.unregisterCancelOnGetInfoUnlockReceiver();
        audio.trackInfoTitle = item.getTitle();
        // A null info blanks artist, album and year so no earlier track's values remain.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDetail = item.getDetail();
        audio.refreshAlbumArt();
        // Set before showDialog; the cancel and click listeners clear it again.
        audio.showingTrackInfo = true;
        audio.setPlaybackActive();
        audio.showDialog(2);
    }
}
