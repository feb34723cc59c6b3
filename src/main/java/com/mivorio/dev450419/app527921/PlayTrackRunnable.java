/*
 * Shows track info for one item in the secondary activity. It removes dialog 3, fills the fields
 * from the item and the loaded track, and refreshes the views. It then marks the info visible,
 * opens dialog 2 and starts loading item info by the item's key.
 */
package com.mivorio.dev450419.app527921;

final class PlayTrackRunnable implements Runnable {
    final PlayerActivity2 activity;
    final AudioItem item;
    final LoadedTrack info;

    PlayTrackRunnable(PlayerActivity2 activity, AudioItem item, LoadedTrack info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }
    @Override
    public final void run() {
        activity.removeDialog(3);
        
        // Fill display
        PlayerActivity2.applyTrackInfo(activity, item, info);
        
        // Show track info dialog
        PlayerActivity2.updateTrackInfoViews(activity);
        activity.trackInfoVisible = true;
        activity.showDialog(2);
        PlayerActivity2.loadItemInfo(activity, item.getKey());
    }
}
