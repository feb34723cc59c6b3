/*
 * Opens the track-info dialog for one item without loaded metadata. It removes dialog 3, resets
 * and clears the activity's track-info state, takes the title and summary from the item, leaves
 * artist, album, year and the shoutcast field blank, updates the fields and shows dialog 2.
 */
package com.mivorio.dev450419.app527921;

final class ShowTrackInfoRunnable implements Runnable {
    final PrimaryAudioActivity activity;
    final AudioItem item;

    ShowTrackInfoRunnable(PrimaryAudioActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        PrimaryAudioActivity.resetTrackInfoState(activity);
        PrimaryAudioActivity.clearTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoSummary = item.getSummary();
        PrimaryAudioActivity.updateTrackInfoFields(activity);
        // Raised before showDialog; the OK and cancel listeners clear it.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
