package com.mivorio.dev450419.app527921;

/**
 * Passes playback results for one item back to the player activity.
 */
final class AudioPlayerPlaybackListener
  implements PlaybackCallback
{

  final Audio96068 audio;
  final AudioItem item;

  AudioPlayerPlaybackListener(Audio96068 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onTrackLoaded(LoadedTrack track)
  {
    audio.showTrackInfo(audio, item, track);
  }

  @Override
  public final void onError(String html, int errorCode)
  {
    switch (errorCode)
    {
    default:
      return;
    // Only these two errors record the page. Any other code returns without changing state.
    case HtmlLoader.ERROR_NO_PAGE: 
    case HtmlLoader.ERROR_NO_STATUS: 
    }
    audio.lastBadHtml = html;
  }
}
