/*
 * Playback callback bound to one item. A loaded track's metadata is applied to the activity for
 * that item. Error codes -3 and -1 store the failing path in the activity, and all other codes are
 * ignored.
 */
package com.mivorio.dev450419.app527921;

final class ItemErrorHandler implements PlaybackCallback {
    final PlayerActivity activity;
    final AudioItem item;

    ItemErrorHandler(PlayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    @Override
    public final void onTrackLoaded(final LoadedTrack info) {
        PlayerActivity.applyMetadata(activity, item, info);
    }
    @Override
    public final void onError(final String path, final int what) {
        switch (what) {
            case -3:
            case -1:
                // Remember the file that failed
                activity.lastErrorFile = path;
                break;
            default:
                break;
        }
    }
}
