/*
 * Copies the audio service's position to the seek bar and time text, then posts progressUpdater
 * again after 1000 ms while the service reports playing. Once playback stops or pauses, the loop
 * ends until something posts the task again.
 */
package com.mivorio.dev450419.app527921;

final class ProgressUpdateTask
    implements Runnable
{

    final Audio96040 player;

    ProgressUpdateTask(Audio96040 audio96040)
    {
        player = audio96040;
    }

    @Override
    public final void run()
    {
        int i;
        if(player.audioService != null)
        {
            if(player.seekBar != null)
            {
                i = player.audioService.getPosition();
                // -1 means there is no position: it is still passed to the bar, and the text is
                // reset to 0:00.
                if(i != -1)
                {
                    player.seekBar.setProgress(i);
                    player.setTimeText(Audio96040.access$3000(i));
                } else
                {
                    player.seekBar.setProgress(i);
                    player.setTimeText("0:00");
                }
                if(player.audioService.isPlaying())
                    player.seekBar.postDelayed(player.progressUpdater, 1000L);
            } else
            {
                Audio96040.access$4000();
            }
        }
    }
}
