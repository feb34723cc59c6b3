package com.mivorio.dev450419.app527921;

/**
 * Fills in the track info fields and shows the track info dialog.
 *
 */
final class TrackInfoLoadedListener95629 implements TrackInfoCallback4 {

    final Audio95629 audio;
    final AudioItem item;

    TrackInfoLoadedListener95629(final Audio95629 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        audio.removeDialog(Audio95629.DIALOG_FETCH_TRACK_INFO);
        audio.unregisterCancelOnGetInfoUnlockReceiver();
        audio.trackInfoTitle = item.getTitle();
        // A null info still shows the dialog, with artist, album and year blanked rather than left
        // over from the previous track.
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
        audio.trackInfoDescription = item.getDescription();
        audio.refreshAlbumArt();
        // Set before the info dialog shows; the cancel and click listeners clear it again.
        audio.showingTrackInfo = true;
        audio.setPlaybackActive();
        audio.showDialog(Audio95629.DIALOG_TRACK_INFO_ID);
    }
}
