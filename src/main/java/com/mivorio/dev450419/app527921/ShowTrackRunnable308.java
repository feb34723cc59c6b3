/*
 * Fills the activity's track info from the item alone: title and description come from it, and
 * artist, album, year and comment are blanked. It then refreshes the views and shows dialog 2.
 */
package com.mivorio.dev450419.app527921;

final class ShowTrackRunnable308 implements Runnable {

    final Audio95308 activity;
    final AudioItem item;

    ShowTrackRunnable308(Audio95308 a, AudioItem i)
    {
        activity = a;
        item = i;
    }
    public final void run() {
        activity.removeDialog(3);
        Audio95308.clearTrackInfo(activity);
        Audio95308.prepareDisplay(activity);
        activity.infoTitle = item.getTitle();
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoDescription = item.getDescription();
        Audio95308.refreshTrackViews(activity);
        // The flag is raised before showDialog; the dismiss listeners clear it again.
        activity.infoDialogShown = true;
        activity.showDialog(2);
    }
}
