/*
 * Runnable that copies the service's playback position to the seek bar and time label, then
 * reposts audio.progressUpdater one second later while playing.
 */
package com.mivorio.dev450419.app527921;

final class ProgressUpdateRunnable2 implements Runnable {

    final Audio95629 audio;

    ProgressUpdateRunnable2(final Audio95629 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int pos;
                pos = audio.audioService.getPosition();
                // A position of -1 still goes to setProgress, but the label shows 0:00 instead of
                // a formatted time.
                if (pos != -1) {
                    audio.seekBar.setProgress(pos);
                    final String timeStr = Audio95629.formatTime(pos);
                    audio.setCurrentTime(timeStr);
                } else {
                    audio.seekBar.setProgress(pos);
                    audio.setCurrentTime("0:00");
                }
                // Keep updating once a second while playing.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            } else {
                Audio95629.getLogTag();
            }
        }
    }
}
