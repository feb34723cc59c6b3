/*
 * Turns user drags on the seek bar into seeks on the playback service and updates the current-time
 * label; touch start and stop need no handling.
 */
package com.mivorio.dev450419.app527921;

import android.widget.SeekBar;

final class SeekBarListener5
  implements android.widget.SeekBar.OnSeekBarChangeListener
{

  final Audio96068 audio;

  SeekBarListener5(Audio96068 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Progress set in code arrives with fromUser false, so the timed seek bar updates never
    // trigger a seek.
    if (fromUser && audio.audioService != null)
    {
      // When the shown playlist is not the one playing, only the label moves and the service
      // position is unchanged.
      if (audio.isPlayingPlaylist())
      {
        audio.audioService.seekTo(progress);
      }
      audio.setTimeCurrent(audio.formatTime(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
