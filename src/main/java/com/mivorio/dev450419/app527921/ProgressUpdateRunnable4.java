/*
 * Copies the playback position from the service into the seek bar and the current-time label.
 * While the service is playing, it posts audio.progressUpdater to run again one second later on
 * the seek bar.
 */
package com.mivorio.dev450419.app527921;

final class ProgressUpdateRunnable4
  implements Runnable
{

  final Audio96068 audio;

  ProgressUpdateRunnable4(Audio96068 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    if (audio.audioService != null)
    {
      if (audio.seekBar != null)
      {
        int i = audio.audioService.getPosition();
        // A position of -1 shows 0:00, and setProgress clamps the -1 to the bar's minimum of 0.
        if (i != -1)
        {
          audio.seekBar.setProgress(i);
          audio.setTimeCurrent(audio.formatTime(i));
        } else
        {
          audio.seekBar.setProgress(i);
          audio.setTimeCurrent("0:00");
        }
        // Once playback stops or pauses no further post is made, so the updates end until
        // progressUpdater is posted again.
        if (audio.audioService.isPlaying())
        {
          audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
        }
      } else
      {
        // Without a seek bar the loop ends and does not repost.
        audio.refreshStatus();
      }
    }
  }
}
