/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, such as by back press.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class AudioListCancelListener
  implements android.content.DialogInterface.OnCancelListener
{

  final Audio96053 audio;

  AudioListCancelListener(Audio96053 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    audio.showingTrackInfo = false;
  }
}
