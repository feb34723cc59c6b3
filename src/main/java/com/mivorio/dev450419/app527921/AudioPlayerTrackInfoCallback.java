/*
 * Applies a finished track-info lookup to the player activity. It removes dialog 3, clears the old
 * info, takes the title and description from the item and the artist, album and year from the
 * result, and then shows dialog 2.
 */
package com.mivorio.dev450419.app527921;

final class AudioPlayerTrackInfoCallback
  implements TrackInfoCallback4
{

  final Audio96068 audio;
  final AudioItem item;

  AudioPlayerTrackInfoCallback(Audio96068 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    audio.removeDialog(3);
    audio.clearTrackInfo(audio);
    audio.trackInfoTitle = item.getTitle();
    // When the lookup produced nothing, the dialog still opens with artist, album and year empty.
    if (trackInfo != null)
    {
      audio.trackInfoArtist = trackInfo.getArtist();
      audio.trackInfoAlbum = trackInfo.getAlbum();
      audio.trackInfoYear = trackInfo.getYear();
    } else
    {
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
    }
    // Shoutcast text is always blank here.
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    audio.refreshTrackInfo(audio);
    audio.showingTrackInfo = true;
    // The loader is cleared only once the fields are set, just before the dialog opens.
    audio.resetTrackInfoLoader(audio);
    audio.showDialog(2);
  }
}
