/*
 * Scrolls the ScrollView to x 0 and the player's infoScrollY, reading the offset at run time
 * rather than at construction.
 */
package com.mivorio.dev450419.app527921;

import android.widget.ScrollView;

final class ScrollToPositionTaskAlt
    implements Runnable
{

    final Audio96040 player;
    final ScrollView scrollView;

    ScrollToPositionTaskAlt(Audio96040 audio96040, ScrollView scrollview)
    {
        player = audio96040;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, player.infoScrollY);
    }
}
