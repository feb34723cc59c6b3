package com.mivorio.dev450419.app527921;

/**
 * Shows the track info dialog without album, artist or genre details.
 */
final class Audio96225ShowInfoTask implements Runnable {
    
    final Audio96225 audio;
    final AudioItem item;
    
    Audio96225ShowInfoTask(Audio96225 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public void run() {
        // Show dialog with empty info
        audio.removeDialog(3);
        // Clearing and resetting happen before the fields are filled here; the info callback
        // resets only after updating the views.
        audio.clearTrackInfo();
        audio.resetInfoState();
        audio.itemTitle = item.getTitle();
        audio.infoAlbum = "";
        audio.infoArtist = "";
        audio.infoGenre = "";
        audio.infoComment = "";
        audio.infoSubtitle = item.getSubtitle();
        audio.updateInfoViews();
        // Cleared again by the cancel and click listeners.
        audio.infoDialogShowing = true;
        audio.showDialog(2);
    }
    
}
