/*
 * Keeps at most one interstitial, loading or loaded, and at most one launch held back behind it.
 * loadNext, show and onAdDismissed work together so that a closed ad runs its held launch and then
 * starts the next load.
 */
package com.mivorio.dev450419.app527921;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Owns the interstitial shown before a screen is launched. A launch made while it shows waits
 * until the ad is closed. No ad service is in this build, so no interstitial ever loads and every
 * launch goes ahead at once.
 */
final class InterstitialAdHolder {
    private final Context context;
    /**
     * The interstitial being loaded or ready to show; null once it failed or was closed.
     */
    InterstitialAd interstitial;
    private boolean loading;
    private IntentLaunchRequest pendingLaunch;

    InterstitialAdHolder(Context context) {
        // Only the application context is kept, so the holder does not tie itself to one activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Starts loading a new interstitial unless one is loading or loaded already.
     */
    void loadNext() {
        // While loading is still true, or while a loaded ad remains, this is a no-op; a new load
        // starts only once interstitial has been set back to null.
        if (loading || interstitial != null) {
            return;
        }
        loading = true;
        interstitial = new InterstitialAd(context);
        interstitial.setAdListener(new InterstitialAdListener(this));
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    void notifyLoadFinished() {
        // Clears only the loading flag; the interstitial object stays, so loadNext keeps doing
        // nothing until it is set back to null.
        loading = false;
    }

    /**
     * Shows the loaded interstitial and holds the launch back until it is closed. Returns false,
     * holding nothing, when no interstitial is loaded.
     */
    boolean show(IntentLaunchRequest request) {
        // A launch is held back only when an ad can really show; on false the caller is expected
        // to launch at once.
        if (interstitial == null || !interstitial.isLoaded()) {
            return false;
        }
        // Stored before show() so that the dismissal callback always finds it.
        pendingLaunch = request;
        interstitial.show();
        return true;
    }

    /**
     * Runs the launch the closed interstitial held back, then loads the next one.
     */
    void onAdDismissed() {
        // Cleared before run() so that the same launch cannot run twice, even if the next
        // dismissal comes in during the launch.
        IntentLaunchRequest request = pendingLaunch;
        pendingLaunch = null;
        if (request != null) {
            request.run();
        }
        loadNext();
    }
}
