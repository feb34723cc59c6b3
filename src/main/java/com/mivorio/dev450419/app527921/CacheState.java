/*
 * Every state a cache entry can take. The enum name is what CacheItem sends through a Parcel.
 */
package com.mivorio.dev450419.app527921;

/**
 * State of one cache entry: its download (QUEUED to DOWNLOADED, CANCELLED, ERROR) and its playback
 * as the cache-sync tasks mark it (PLAYING, STREAMING, PAUSED, STOPPED). NONE is an unknown entry.
 */
enum CacheState {
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED;
}
