// Stand-in for Google Mobile Ads' InterstitialAd, which no served package provides. No ad service is
// rebuilt: this ad never loads, so isLoaded stays false and nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * The real class requests an ad and reports through onAdLoaded or onAdFailedToLoad; here the
     * listener is never called.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
