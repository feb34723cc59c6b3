/*
 * Passes loaded metadata, together with the item it was built for, to the activity, and records a
 * failing URL in errorFileName.
 */
package com.mivorio.dev450419.app527921;

final class Audio96112PlaybackListener implements PlaybackCallback {
    
    final Audio96112 audio;
    final AudioItem item;
    
    Audio96112PlaybackListener(Audio96112 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public void onMetadata(TrackMetadata data) {
        audio.onMetadataLoaded(item, data);
    }
    
    @Override
    public void onError(String url, int errorCode) {
        switch (errorCode) {
            // Only codes -3 and -1 record the URL; any other code is ignored.
            case -3:
            case -1:
                audio.errorFileName = url;
                break;
            default:
                break;
        }
    }
    
}
