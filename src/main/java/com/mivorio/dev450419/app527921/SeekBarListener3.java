/*
 * Forwards user drags of the seek bar to the audio service as seeks and keeps the time text in
 * step.
 */
package com.mivorio.dev450419.app527921;

import android.widget.SeekBar;

final class SeekBarListener3
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    final Audio96040 player;

    SeekBarListener3(Audio96040 audio96040)
    {
        player = audio96040;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Changes made by code, such as ProgressUpdateTask's setProgress calls, have fromUser
        // false and are ignored, so they never trigger a seek.
        if(flag && player.audioService != null)
        {
            if(player.canSeek())
                player.audioService.seekTo(i);
            // The text follows the thumb even when canSeek is false and no seek is sent.
            player.setTimeText(Audio96040.access$3000(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
