package com.mivorio.dev450419.app527921;

/**
 * Helper class that implements the PlaybackCallback interface to play the
 * resolved track of a given AudioItem and record the input of failed
 * resolves.
 */
final class PlaybackErrorHandler95629 implements PlaybackCallback {

    final Audio95629 audio;
    final AudioItem item;

    PlaybackErrorHandler95629(final Audio95629 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(final LoadedTrack track) {
        // Plays the item captured at construction with the resolved track.
        audio.play(item, track);
    }

    @Override
    public final void onError(final String s, final int error) {
        // Only these two errors record the input in lastBad7Html; any other code leaves it as it
        // was.
        switch (error) {
            case HtmlLoader.ERROR_NO_STATUS:
            case HtmlLoader.ERROR_NO_PAGE:
                audio.lastBad7Html = s;
                break;
        }
    }
}
