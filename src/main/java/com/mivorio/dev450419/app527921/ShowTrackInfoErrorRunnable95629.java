package com.mivorio.dev450419.app527921;

import android.widget.Toast;

/**
 * Shows an error message that we could not get the track info.
 *
 */
final class ShowTrackInfoErrorRunnable95629 implements Runnable {

    final Audio95629 audio;

    ShowTrackInfoErrorRunnable95629(final Audio95629 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Only dialog 3 is removed; the track info fields and showingTrackInfo are left untouched.
        audio.removeDialog(Audio95629.DIALOG_FETCH_TRACK_INFO);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
