/*
 * Removes the player's dialog 3 and shows a long toast saying the track info could not be loaded.
 */
package com.mivorio.dev450419.app527921;

import android.widget.Toast;

final class AudioPlayerToastRunnable
  implements Runnable
{

  final Audio96068 audio;

  AudioPlayerToastRunnable(Audio96068 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    audio.removeDialog(3);
    Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
  }
}
