/*
 * Receives the loaded metadata for one item, writes the activity's track-info fields, and shows
 * dialog 2. With null metadata, artist, album and year become empty strings, so the dialog still
 * opens with the title and summary.
 */
package com.mivorio.dev450419.app527921;

final class MetadataCallback implements TrackInfoCallback4 {
    final PrimaryAudioActivity activity;
    final AudioItem item;

    MetadataCallback(PrimaryAudioActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackInfo metadata) {
        activity.removeDialog(3);
        PrimaryAudioActivity.resetTrackInfoState(activity);
        // Title and summary always come from the item, never from the metadata; the shoutcast
        // field is always blank on this path.
        activity.trackInfoTitle = item.getTitle();
        if (metadata != null) {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        activity.trackInfoShoutcast = "";
        activity.trackInfoSummary = item.getSummary();
        PrimaryAudioActivity.updateTrackInfoFields(activity);
        // The flag is raised before showDialog; PrimaryOkListener and PrimaryCancelListener clear
        // it again.
        activity.showingTrackInfo = true;
        PrimaryAudioActivity.clearTrackInfo(activity);
        activity.showDialog(2);
    }
}
