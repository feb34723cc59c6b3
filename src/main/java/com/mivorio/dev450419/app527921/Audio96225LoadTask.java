package com.mivorio.dev450419.app527921;

/**
 * Shows the track info dialog for an item with its metadata.
 */
final class Audio96225LoadTask implements Runnable {
    
    final Audio96225 audio;
    final AudioItem item;
    final TrackMetadata metadata;
    
    Audio96225LoadTask(Audio96225 audio, AudioItem item, TrackMetadata metadata) {
        this.audio = audio;
        this.item = item;
        this.metadata = metadata;
    }
    
    @Override
    public void run() {
        // Show dialog with available info
        audio.removeDialog(3);

        // Fields are filled from the metadata before the views refresh and the dialog opens.
        audio.applyTrackInfo(item, metadata);
        audio.updateInfoViews();
        audio.infoDialogShowing = true;

        // Show the dialog, then load the item
        audio.showDialog(2);
        // The item is loaded by key only after showDialog has been called.
        audio.loadItem(item.getKey());
    }
    
}
