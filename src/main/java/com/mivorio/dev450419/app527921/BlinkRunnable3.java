/*
 * Flips the current-time view between visible and invisible on each run, with trackInfoLoading as
 * the toggle; a null view makes it a no-op.
 */
package com.mivorio.dev450419.app527921;

final class BlinkRunnable3
  implements Runnable
{

  final Audio96068 audio;

  BlinkRunnable3(Audio96068 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    if (audio.timeCurrentView != null)
    {
      if (audio.trackInfoLoading)
      {
        // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the view keeps its layout space while
        // hidden.
        audio.timeCurrentView.setVisibility(0);
      } else
      {
        audio.timeCurrentView.setVisibility(4);
      }
      audio.trackInfoLoading = !audio.trackInfoLoading;
    }
  }
}
