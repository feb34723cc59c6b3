/*
 * Click listener that clears audio.showingTrackInfo for any button press, since the which argument
 * is never checked.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class ClearFlagOnClickListener95629 implements DialogInterface.OnClickListener {

    final Audio95629 audio;

    ClearFlagOnClickListener95629(final Audio95629 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        audio.showingTrackInfo = false;
    }
}
