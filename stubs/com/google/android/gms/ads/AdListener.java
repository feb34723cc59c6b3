// Stand-in for Google Mobile Ads' AdListener, which no served package provides. No ad service is
// rebuilt: this is only the base class InterstitialAdListener extends, with the three callbacks it
// overrides doing nothing.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
