package com.mivorio.dev450419.app527921;

/**
 * Receives what HtmlLoader reads from a live stream's status page.
 */
public interface PlaybackCallback {
    /**
     * @param track the stream's status, or LoadedTrack.empty() when it could not be read.
     */
    void onTrackLoaded(LoadedTrack track);

    /**
     * Called before onTrackLoaded(LoadedTrack.empty()) when the status page could not be read.
     *
     * @param url  the stream URI the load was given.
     * @param code one of HtmlLoader's ERROR_ codes.
     */
    void onError(String url, int code);
}
