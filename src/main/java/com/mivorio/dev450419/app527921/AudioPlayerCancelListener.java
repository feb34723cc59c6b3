/*
 * Clears the player activity's showingTrackInfo flag whenever the dialog this listener is attached
 * to gets cancelled.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class AudioPlayerCancelListener
  implements android.content.DialogInterface.OnCancelListener
{

  final Audio96068 audio;

  AudioPlayerCancelListener(Audio96068 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    audio.showingTrackInfo = false;
  }
}
