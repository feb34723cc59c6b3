/*
 * Clears the player activity's showingTrackInfo flag when any button of the attached dialog is
 * pressed, whichever one.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class AudioPlayerClickListener
  implements android.content.DialogInterface.OnClickListener
{

  final Audio96068 audio;

  AudioPlayerClickListener(Audio96068 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    audio.showingTrackInfo = false;
  }
}
