/*
 * On cancel of its dialog, stops the player's running track-info load, then resets the loader,
 * clears the info and removes dialog 3.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class AudioPlayerTaskCancelListener
  implements android.content.DialogInterface.OnCancelListener
{

  final Audio96068 audio;

  AudioPlayerTaskCancelListener(Audio96068 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    // If no loader is running, nothing happens and dialog 3 stays.
    if (audio.trackInfoLoader != null)
    {
      audio.trackInfoLoader.cancel(true);
      audio.resetTrackInfoLoader(audio);
      audio.clearTrackInfo(audio);
      audio.removeDialog(3);
    }
  }
}
