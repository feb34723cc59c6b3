/*
 * Shows track info for one item from the item alone: its title and path are filled in, and title,
 * album, artist and genre info stay empty. Here the dialog is prepared before the fields are
 * filled, and dialog 2 is shown last.
 */
package com.mivorio.dev450419.app527921;

final class TrackInfoRunnable implements Runnable {
    final PlayerActivity activity;
    final AudioItem item;

    TrackInfoRunnable(PlayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    @Override
    public final void run() {
        activity.removeDialog(3);
        PlayerActivity.resetTrackInfo(activity);
        PlayerActivity.prepareTrackInfoDialog(activity);
        
        // Fill display
        activity.itemTitle = item.getTitle();
        activity.infoTitle = "";
        activity.infoAlbum = "";
        activity.infoArtist = "";
        activity.infoGenre = "";
        activity.itemPath = item.getPath();
        
        // Update views and show dialog
        PlayerActivity.updateTrackInfoViews(activity);
        activity.trackInfoVisible = true;
        activity.showDialog(2);
    }
}
