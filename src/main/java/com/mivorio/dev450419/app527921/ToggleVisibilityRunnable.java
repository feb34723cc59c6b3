/*
 * Runnable that shows currentTimeView when dialogShowing is true and hides it otherwise, then
 * flips that flag, so successive runs alternate; a null view leaves the flag unchanged.
 */
package com.mivorio.dev450419.app527921;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {

    final Audio95629 audio;

    ToggleVisibilityRunnable(final Audio95629 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.dialogShowing) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.dialogShowing = !audio.dialogShowing;
        }
    }
}
