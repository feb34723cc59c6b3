/*
 * An immutable value object for one status reading, with one field per value on the page and a
 * shared empty instance for "no status".
 */
package com.mivorio.dev450419.app527921;

/**
 * A live stream's status as its server's 7.html page reports it: status, listener counts, bitrate
 * and the song now playing.
 */
public final class LoadedTrack {
    /**
     * "No stream status". Callers compare with it by reference.
     */
    private static final LoadedTrack EMPTY = new LoadedTrack(0, 0, 0, 0, 0, 0, "");

    /**
     * Fields follow the page's value order; see the constructor.
     */
    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    /**
     * Arguments in the order of the page's comma-separated values.
     */
    LoadedTrack(final int currentListeners, final int status, final int peakListeners,
            final int maxListeners, final int uniqueListeners, final int bitrate, final String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * Always the same instance, which makes the reference comparison that callers use reliable.
     */
    public static LoadedTrack empty() {
        return EMPTY;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    /**
     * @return 0 when the stream is offline, anything else when it is online.
     */
    public int getStatus() {
        return status;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getBitrate() {
        return bitrate;
    }

    /**
     * @return the song title, "" when the page gives none; never null.
     */
    public String getSongTitle() {
        // HtmlLoader trims the title, so surrounding spaces from the page never reach here.
        return songTitle;
    }
}
