/*
 * Clears the activity's track-info visibility flag on any dialog button click, because the which
 * argument is ignored.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class DismissOkListener implements DialogInterface.OnClickListener {
    final PlayerActivity activity;

    DismissOkListener(PlayerActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.trackInfoVisible = false;
    }
}
