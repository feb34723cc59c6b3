/*
 * Scrolls the given ScrollView to the vertical offset held in the activity's trackInfoScrollY,
 * with the horizontal offset set to zero.
 */
package com.mivorio.dev450419.app527921;

import android.widget.ScrollView;

final class AudioListScrollRunnable
  implements Runnable
{

  final Audio96053 audio;
  final ScrollView scrollView;

  AudioListScrollRunnable(Audio96053 audio, ScrollView scrollView)
  {
    this.audio = audio;
    this.scrollView = scrollView;
  }

  @Override
  public final void run()
  {
    scrollView.scrollTo(0, audio.trackInfoScrollY);
  }
}
