/*
 * Shows track info built only from the item's title and description, with the other info fields
 * left empty, then refreshes the views and opens dialog 2.
 */
package com.mivorio.dev450419.app527921;

final class ShowTrackRunnable375 implements Runnable {

    final Audio95375 activity;
    final AudioItem item;

    ShowTrackRunnable375(Audio95375 a, AudioItem i)
    {
        activity = a;
        item = i;
    }
    public final void run() {
        activity.removeDialog(3);
        Audio95375.clearTrackInfo(activity);
        Audio95375.prepareDisplay(activity);
        activity.infoTitle = item.getTitle();
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoDescription = item.getDescription();
        Audio95375.refreshTrackViews(activity);
        // Set before the dialog is shown; either dismiss listener resets it.
        activity.infoDialogShown = true;
        activity.showDialog(2);
    }
}
