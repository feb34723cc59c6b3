/*
 * Runnable that swaps dialog 3 for dialog 2 for one item: it unregisters the receiver, marks
 * playback active and fills the track info fields from the item before showing.
 */
package com.mivorio.dev450419.app527921;

/**
 * Populates the track info fields before showing the track info dialog.
 *
 */
final class ApplyTrackInfoRunnable implements Runnable {

    final Audio95572 audio;
    final AudioItem item;

    ApplyTrackInfoRunnable(final Audio95572 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.unregisterCancelOnGetInfoUnlockReceiver();
        audio.setPlaybackActive();
        audio.trackInfoTitle = item.getTitle();
        // Blanked so values from an earlier track do not remain on screen.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDetail = item.getDetail();
        audio.refreshAlbumArt();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
