package com.mivorio.dev450419.app527921;

final class AudioPlayerPlayRunnable
  implements Runnable
{

  final Audio96068 audio;
  final LoadedTrack event;
  final AudioItem item;

  AudioPlayerPlayRunnable(Audio96068 audio, AudioItem item, LoadedTrack track)
  {
    this.audio = audio;
    this.item = item;
    this.event = track;
  }

  @Override
  public final void run()
  {
    // Shows the dialog with what the loaded track already provides, then remembers the stream's
    // URI so that its page is not fetched again.
    audio.removeDialog(3);
    audio.applyTrackInfo(audio, item, event);
    audio.refreshTrackInfo(audio);
    audio.showingTrackInfo = true;
    audio.showDialog(2);
    audio.loadTrackInfo(audio, item.getUri());
  }
}
