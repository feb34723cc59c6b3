/*
 * Static fields that all interstitial helpers share across instances, recording playback held back
 * while an ad shows.
 */
package com.mivorio.dev450419.app527921;

import android.content.Context;

/**
 * State the interstitial helpers share: playback held back while an interstitial shows, which
 * InterstitialAdListener lets go on when the ad closes.
 */
abstract class InterstitialHelperBase {
    /**
     * Context that held playback back for the interstitial; cleared on every close.
     */
    static Context context;
    /**
     * True when playback was due as the interstitial opened, so it must go on after the ad.
     */
    static boolean pendingPlay;
    /**
     * Item to play once the interstitial closes; sent to AudioService with PLAY_IF_PAUSED.
     */
    static AudioItem pendingItem;
    /**
     * True while playback is held back for an interstitial.
     */
    static boolean paused;

    /**
     * Marks the held-back play as done; InterstitialAdListener then sends the pending item or
     * clears the paused flag.
     */
    static void resumePlayback(Context context) {
        // Only pendingPlay is reset here; pendingItem, paused and context are left as they are for
        // InterstitialAdListener.
        pendingPlay = false;
    }
}
