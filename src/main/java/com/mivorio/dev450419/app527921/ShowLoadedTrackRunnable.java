package com.mivorio.dev450419.app527921;

/**
 * Shows the track info dialog for the resolved LoadedTrack.
 *
 */
final class ShowLoadedTrackRunnable implements Runnable {

    final Audio95629 audio;
    final AudioItem item;
    final LoadedTrack info;

    ShowLoadedTrackRunnable(final Audio95629 audio, final AudioItem item, final LoadedTrack info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        // Unlike the other track info paths, this one also records the item's URI as the stream
        // whose page was last fetched, after the dialog is shown.
        audio.removeDialog(Audio95629.DIALOG_FETCH_TRACK_INFO);
        audio.initTrackInfo(item, info);
        audio.refreshAlbumArt();
        audio.showingTrackInfo = true;
        audio.showDialog(Audio95629.DIALOG_TRACK_INFO_ID);
        audio.saveLastStationPlayed(item.getUri());
    }
}
