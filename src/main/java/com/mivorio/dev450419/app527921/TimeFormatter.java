/*
 * Converts a millisecond count into a minutes-and-seconds label.
 */
package com.mivorio.dev450419.app527921;

/**
 * Formats playback times for the time labels.
 */
public final class TimeFormatter {
    /**
     * Formats milliseconds as "m:ss". The minutes are not wrapped into hours: 61 minutes and
     * 5 seconds give "61:05".
     */
    public static String format(int ms) {
        // Integer division drops the leftover milliseconds: 125999 ms gives 125 seconds, that is 2
        // minutes 5 seconds, shown as "2:05".
        int totalSeconds = ms / 1000;
        int seconds = totalSeconds % 60;
        return (totalSeconds / 60) + (seconds < 10 ? ":0" : ":") + seconds;
    }
}
