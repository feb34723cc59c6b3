/*
 * Three track kinds with two predicates: only STREAM counts as live and only ASSET as local, so
 * REMOTE is neither.
 */
package com.mivorio.dev450419.app527921;

/**
 * Kind of a track, named in a screen's track types array. ASSET: a file shipped in the
 * playlist's asset folder. REMOTE: a sound outside the app, played from its URI (a file at a web
 * address, or a content URI of the device). STREAM: a live stream at a URL.
 */
enum TrackType {
    ASSET,
    REMOTE,
    STREAM;

    boolean isLiveStream() {
        return this == STREAM;
    }

    boolean isLocal() {
        return this == ASSET;
    }
}
