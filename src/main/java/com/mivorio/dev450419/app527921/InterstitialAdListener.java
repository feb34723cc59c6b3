/*
 * Relays interstitial ad events to an InterstitialAdHolder: any load outcome ends its loading
 * state, a failure drops the interstitial and requests another, and closing resumes audio held
 * back in InterstitialHelperBase's static state.
 */
package com.mivorio.dev450419.app527921;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final InterstitialAdHolder holder;

    InterstitialAdListener(InterstitialAdHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onAdLoaded() {
        this.holder.notifyLoadFinished();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        String prefix = "onAdFailedToLoad ";
        String code = String.valueOf(errorCode);
        String message = code.length() != 0 ? prefix.concat(code) : new String(prefix);
        this.holder.notifyLoadFinished();
        this.holder.interstitial = null;
        this.holder.loadNext();
    }

    @Override
    public final void onAdClosed() {
        this.holder.interstitial = null;
        // Playback resumes only when a context was recorded and play is pending; the context is
        // cleared afterwards either way.
        if (InterstitialHelperBase.context != null && InterstitialHelperBase.pendingPlay) {
            InterstitialHelperBase.resumePlayback(InterstitialHelperBase.context);
            // A queued item goes to AudioService and is then cleared so it is sent once; otherwise
            // only the paused flag resets.
            if (InterstitialHelperBase.pendingItem != null) {
                Intent playIfPaused = new Intent("com.mivorio.dev450419.app527921.audio.action.PLAY_IF_PAUSED", null, InterstitialHelperBase.context, AudioService.class);
                playIfPaused.putExtra("com.mivorio.dev450419.app527921.extra.AUDIO_ITEM", InterstitialHelperBase.pendingItem);
                InterstitialHelperBase.context.startService(playIfPaused);
                InterstitialHelperBase.pendingItem = null;
            } else {
                InterstitialHelperBase.paused = false;
            }
        }
        InterstitialHelperBase.context = null;
        this.holder.onAdDismissed();
    }
}
