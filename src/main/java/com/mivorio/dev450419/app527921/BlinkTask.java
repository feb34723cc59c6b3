/*
 * Toggles the player's blink view between visible (0) and invisible (4) each time it runs; without
 * a view it does nothing.
 */
package com.mivorio.dev450419.app527921;

final class BlinkTask
    implements Runnable
{

    final Audio96040 player;

    BlinkTask(Audio96040 audio96040)
    {
        player = audio96040;
    }

    @Override
    public final void run()
    {
        boolean flag = false;
        if(player.blinkView != null)
        {
            if(player.blinkVisible)
                player.blinkView.setVisibility(0);
            else
                player.blinkView.setVisibility(4);
            // Stores the opposite of the current state, so the next run shows the other one: true
            // only when the view was just hidden.
            Audio96040 audio96040 = player;
            if(!player.blinkVisible)
                flag = true;
            audio96040.blinkVisible = flag;
        }
    }
}
