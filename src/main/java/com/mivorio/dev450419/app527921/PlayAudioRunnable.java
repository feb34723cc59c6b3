package com.mivorio.dev450419.app527921;

/**
 * Applies a loaded track and updates the audio screen on the main thread.
 */
final class PlayAudioRunnable
		implements Runnable {
	/**
	 * Audio screen that owns the dialogs and playback controls.
	 */
	final Audio104050 audio;
	/**
	 * Selected audio item.
	 */
	final AudioItem item;
	/**
	 * Loaded track wrapper being played.
	 */
	final LoadedTrack target;

	PlayAudioRunnable(final Audio104050 audio, final AudioItem item, final LoadedTrack target) {
		this.audio = audio;
        this.item = item;
        this.target = target;
	}

	@Override
    public final void run() {
		// Order: dialog 3 is removed, the track is set before startPlayback, and
		// playbackDialogShown is set before dialog 2 is shown.
		audio.removeDialog(3);
		audio.setCurrentTrack(item, target);
		audio.startPlayback();
		audio.playbackDialogShown = true;
		audio.showDialog(2);
		audio.showTrackTitle(item.getTitle());
    }
}
