/*
 * Once a loaded track is ready, removes dialog 3, applies the track and refreshes the views, then
 * shows dialog 2 and sets the title from the item's URL.
 */
package com.mivorio.dev450419.app527921;

final class ApplyTrackRunnable534 implements Runnable {

    final Audio95534 activity;
    final AudioItem item;
    final LoadedTrack track;

    ApplyTrackRunnable534(Audio95534 a1, AudioItem item, LoadedTrack track) {
        activity = a1;
        this.item = item;
        this.track = track;
    }

    public final void run() {
        activity.removeDialog(3);
        Audio95534.applyTrack(activity, item, track);
        Audio95534.refreshTrackViews(activity);
        // Set before dialog 2 opens; the dismiss listeners clear it again when that dialog goes
        // away.
        activity.infoDialogShown = true;
        activity.showDialog(2);
        Audio95534.setTitle(activity, item.getUrl());
    }
}
