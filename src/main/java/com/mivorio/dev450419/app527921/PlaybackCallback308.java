/*
 * Receives playback results for one item. A loaded track goes to the activity's applyLoadedTrack
 * together with that item, and some error codes record the failing URL.
 */
package com.mivorio.dev450419.app527921;

final class PlaybackCallback308 implements PlaybackCallback {
    final Audio95308 activity;
    final AudioItem item;

    PlaybackCallback308(Audio95308 a, AudioItem i)
    {
        activity = a;
        item = i;
    }

    public final void onTrackLoaded(LoadedTrack t) {
        Audio95308.applyLoadedTrack(activity, item, t);
    }

    public final void onError(String m, int r) {
        String m2 = "onError: "+r+" for: "+m;
        // Only codes -3 and -1 store m in lastErrorUrl; every other code leaves it untouched.
        switch (r) {
            case -3:
            case -1: {
                activity.lastErrorUrl = m;
            }
        }
    }
}
