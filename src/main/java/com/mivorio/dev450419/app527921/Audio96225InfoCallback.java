/*
 * Fills the activity's track info fields from a TrackInfo result and shows dialog 2 after removing
 * dialog 3. A null result leaves album, artist and genre empty; the comment is always blank, and
 * title and subtitle come from the item.
 */
package com.mivorio.dev450419.app527921;

final class Audio96225InfoCallback implements TrackInfoCallback4 {
    
    final Audio96225 audio;
    final AudioItem item;
    
    Audio96225InfoCallback(Audio96225 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        audio.clearTrackInfo();
        audio.itemTitle = item.getTitle();
        if (info != null) {
            audio.infoAlbum = info.getAlbum();
            audio.infoArtist = info.getArtist();
            audio.infoGenre = info.getGenre();
        } else {
            audio.infoAlbum = "";
            audio.infoArtist = "";
            audio.infoGenre = "";
        }
        audio.infoComment = "";
        audio.infoSubtitle = item.getSubtitle();
        audio.updateInfoViews();
        audio.infoDialogShowing = true;
        audio.resetInfoState();
        audio.showDialog(2);
    }
    
}
