/*
 * Handles the result of loading a track for one audio item: a loaded track goes to showTrackInfo
 * with that item, and certain errors record the page text.
 */
package com.mivorio.dev450419.app527921;

final class AudioListPlaybackListener
  implements PlaybackCallback
{

  final Audio96053 audio;
  final AudioItem item;

  AudioListPlaybackListener(Audio96053 audio, AudioItem item)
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
    // Only codes -1 and -3 fall out of the switch and store the page in lastBadHtml; every other
    // code returns first.
    switch (errorCode)
    {
    default:
      return;
    case -1: 
    case -3: 
    }
    audio.lastBadHtml = html;
  }
}
