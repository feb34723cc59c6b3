/*
 * Turns a track info result for one item into the activity's info fields and shows them: dialog 3
 * is removed, the fields are cleared and refilled, the views are refreshed and dialog 2 is shown.
 */
package com.mivorio.dev450419.app527921;

final class TrackInfoCallback308 implements TrackInfoCallback4 {

    final Audio95308 activity;
    final AudioItem item;

    TrackInfoCallback308(Audio95308 a, AudioItem i)
    {
        activity = a;
        item = i;
    }
    public final void onTrackInfo(TrackInfo ti) {
        activity.removeDialog(3);
        Audio95308.clearTrackInfo(activity);
        activity.infoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings. The title and description
        // always come from the item, and the comment is always blank.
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
        Audio95308.refreshTrackViews(activity);
        activity.infoDialogShown = true;
        Audio95308.prepareDisplay(activity);
        activity.showDialog(2);
    }
}
