package com.mivorio.dev450419.app527921;

final class Audio96225ProgressUpdater implements Runnable {
    
    final Audio96225 audio;
    
    Audio96225ProgressUpdater(Audio96225 audio) {
        this.audio = audio;
    }
    
    @Override
    public void run() {
        // Without a bound service nothing is updated and the loop stops.
        if (audio.audioService == null) {
            return;
        }
        if (audio.progressBar != null) {
            // Update the progress bar (long timer) and the short timer
            int pos = audio.audioService.getPosition();
            // A position of -1 still reaches the bar unchanged; only the label is replaced.
            if (pos != -1) {
                audio.progressBar.setProgress(pos);
                // Update the time label (short timer)
                audio.updateTimeLabel(Audio96225.formatTime(pos));
            } else {
                // Update the progress bar and set the time label to "0:00"
                // to show we're not playing
                audio.progressBar.setProgress(pos);
                audio.updateTimeLabel("0:00");
            }
            // Not reposted when paused or stopped; progressUpdater must be posted again to resume.
            if (audio.audioService.isPlaying()) {
                // Call this method again in 1 second
                audio.progressBar.postDelayed(audio.progressUpdater, 1000L);
            }
        } else {
            // No bar yet: it is initialised instead, and nothing is reposted.
            Audio96225.initProgressBar();
            return;
        }
    }
    
}
