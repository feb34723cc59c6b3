/*
 * Receives looked-up track info for one item. It removes dialog 3 and resets the activity's info
 * fields, then fills them from the item and the result. Finally it refreshes the views, marks the
 * info visible, prepares the dialog and shows dialog 2.
 */
package com.mivorio.dev450419.app527921;

final class TrackInfoHandler implements TrackInfoCallback4 {
    final PlayerActivity activity;
    final AudioItem item;

    TrackInfoHandler(PlayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    @Override
    public final void onTrackInfo(final TrackInfo info) {
        activity.removeDialog(3);
        PlayerActivity.resetTrackInfo(activity);
        
        // Fill display
        activity.itemTitle = item.getTitle();
        // A null result leaves title, album and artist as empty strings; genre is empty in both
        // cases.
        if (info != null) {
            activity.infoTitle = info.getTitle();
            activity.infoAlbum = info.getAlbum();
            activity.infoArtist = info.getArtist();
        } else {
            activity.infoTitle = "";
            activity.infoAlbum = "";
            activity.infoArtist = "";
        }
        activity.infoGenre = "";
        activity.itemPath = item.getPath();
        
        // Show track info dialog
        PlayerActivity.updateTrackInfoViews(activity);
        activity.trackInfoVisible = true;
        PlayerActivity.prepareTrackInfoDialog(activity);
        activity.showDialog(2);
    }
}
