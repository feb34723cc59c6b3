/*
 * Scrolls the ScrollView to x 0 and the player's infoScrollY; the offset is read when the task
 * runs, not when it is built.
 */
package com.mivorio.dev450419.app527921;

import android.widget.ScrollView;

final class ScrollToPositionTask
    implements Runnable
{

    final Audio96018 player;
    final ScrollView scrollView;

    ScrollToPositionTask(Audio96018 audio96018, ScrollView scrollview)
    {
        player = audio96018;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, player.infoScrollY);
    }
}
