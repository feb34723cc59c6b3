/*
 * Forwards a loaded track for one item to PrimaryAudioActivity.onTrackInfoLoaded. On error it
 * keeps the result string in lastMetadataHtml only for codes -3 and -1.
 */
package com.mivorio.dev450419.app527921;

final class TrackLoadListener implements TrackMetadataCallback {
    final PrimaryAudioActivity activity;
    final AudioItem item;

    TrackLoadListener(PrimaryAudioActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(LoadedTrack trackInfo) {
        PrimaryAudioActivity.onTrackInfoLoaded(activity, item, trackInfo);
    }

    @Override
    public final void onError(String result, int code) {
        // Any other code leaves lastMetadataHtml at its previous value.
        switch(code) {
            case -3:
            case -1:
                activity.lastMetadataHtml = result;
                break;

            default:
                break;
        }
    }
}
