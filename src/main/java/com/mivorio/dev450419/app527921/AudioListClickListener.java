/*
 * Clears the activity's showingTrackInfo flag when any button of the attached dialog is pressed;
 * the which argument is ignored.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class AudioListClickListener
  implements android.content.DialogInterface.OnClickListener
{

  final Audio96053 audio;

  AudioListClickListener(Audio96053 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    audio.showingTrackInfo = false;
  }
}
