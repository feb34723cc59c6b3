/*
 * Pushes the service's playback position into the progress bar and the time label, and reposts
 * itself every second while playing, so the loop ends once playback stops.
 */
package com.mivorio.dev450419.app527921;

final class Audio96112ProgressUpdater implements Runnable {

    final Audio96112 audio;

    Audio96112ProgressUpdater(Audio96112 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        if (audio.audioService == null) {
            return;
        }
        if (audio.progressBar != null) {
            int pos = audio.audioService.getPosition();
            // A position of -1 is still written to the bar, but the label shows 0:00.
            if (pos != -1) {
                audio.progressBar.setProgress(pos);
                audio.updateTimeLabel(Audio96112.formatTime(pos));
            } else {
                audio.progressBar.setProgress(pos);
                audio.updateTimeLabel("0:00");
            }
            if (audio.audioService.isPlaying()) {
                audio.progressBar.postDelayed(audio.progressUpdater, 1000L);
            }
        } else {
            Audio96112.initProgressBar();
            return;
        }
    }

}
