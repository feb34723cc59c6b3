package com.mivorio.dev450419.app527921;

/**
 * Swaps dialog 3 for the track-info dialog 2 for one item, then records the item's URI as the
 * last one whose statistics were asked for.
 */
final class TrackStartRunnable implements Runnable {
    final Audio94265 activity;
    final AudioItem item;
    final LoadedTrack info;

    TrackStartRunnable(Audio94265 activity, AudioItem item, LoadedTrack info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio94265.showTrackInfo(activity, item, info);
        activity.prepareTrackInfoView();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // The URI is recorded only after the dialog is shown.
        Audio94265.startTrackLoad(activity, item.getUri());
    }
}
