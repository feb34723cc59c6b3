/*
 * Handles a track info result for one item by removing dialog 3, resetting and refilling the
 * activity's info fields, refreshing the views and opening dialog 2.
 */
package com.mivorio.dev450419.app527921;

final class TrackInfoCallback375 implements TrackInfoCallback4 {

    final Audio95375 activity;
    final AudioItem item;

    TrackInfoCallback375(Audio95375 a, AudioItem i)
    {
        activity = a;
        item = i;
    }
    public final void onTrackInfo(TrackInfo ti) {
        activity.removeDialog(3);
        Audio95375.clearTrackInfo(activity);
        activity.infoTitle = item.getTitle();
        // Artist, album and year come from ti only when it is non-null and are empty otherwise;
        // the title and description always come from the item.
        if (ti != null) {
            activity.infoArtist = ti.getArtist();
            activity.infoAlbum = ti.getAlbum();
            activity.infoYear = ti.getYear();
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.getDescription();
        Audio95375.refreshTrackViews(activity);
        activity.infoDialogShown = true;
        Audio95375.prepareDisplay(activity);
        activity.showDialog(2);
    }
}
