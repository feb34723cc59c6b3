/*
 * Turns user drags on the seek bar into seeks on the playback service and keeps the time label in
 * step with the thumb.
 */
package com.mivorio.dev450419.app527921;

import android.widget.SeekBar;

final class Audio96225SeekListener implements SeekBar.OnSeekBarChangeListener {
    
    final Audio96225 audio;
    
    Audio96225SeekListener(Audio96225 audio) {
        this.audio = audio;
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code arrive with fromUser false and are ignored; the label updates even
        // when isActive() blocks the seek.
        if (fromUser) {
            if (audio.audioService != null) {
                if (audio.isActive()) {
                    audio.audioService.seek(progress);
                }
                // Update the time label (short timer)
                audio.updateTimeLabel(Audio96225.formatTime(progress));
            }
        }
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
    
}
