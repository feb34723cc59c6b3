/*
 * Opens dialog 2 with only what the audio item provides. Dialog 3 is dropped, the old info is
 * cleared and the loader reset, and then the title and description come from the item.
 */
package com.mivorio.dev450419.app527921;

final class AudioListStartRunnable
  implements Runnable
{

  final Audio96053 audio;
  final AudioItem item;

  AudioListStartRunnable(Audio96053 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    audio.removeDialog(3);
    audio.clearTrackInfo(audio);
    audio.resetTrackInfoLoader(audio);
    audio.trackInfoTitle = item.getTitle();
    // Artist, album, year and shoutcast are set empty so no values from an earlier track remain.
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    audio.refreshTrackInfo(audio);
    audio.showingTrackInfo = true;
    audio.showDialog(2);
  }
}
