package com.mivorio.dev450419.app527921;

/**
 * Swaps dialog 3 for the track-info dialog 2 for one item, then starts loading that item's track
 * by file name.
 */
final class TrackStartRunnable implements Runnable {
    final SecondaryAudioActivity activity;
    final AudioItem item;
    final LoadedTrack info;

    TrackStartRunnable(SecondaryAudioActivity activity, AudioItem item, LoadedTrack info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        SecondaryAudioActivity.showTrackInfo(activity, item, info);
        SecondaryAudioActivity.updateTrackInfoFields(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // The load starts only after the dialog is shown.
        SecondaryAudioActivity.startTrackLoad(activity, item.getFileName());
    }
}
