// Stand-in for Google Mobile Ads' AdRequest, which no served package provides. No ad service is
// rebuilt: the request carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            // The real builder also has setters for what a request carries; here none exist, so
            // only a bare build() compiles.
            return new AdRequest();
        }
    }
}
