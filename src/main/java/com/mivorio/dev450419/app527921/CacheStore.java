/*
 * Keyed store of audio cache entries that sets and queries each field of an entry separately and
 * reports state changes to one listener.
 */
package com.mivorio.dev450419.app527921;

/**
 * Entries of the audio cache, keyed by the item's URI. Each entry holds the download progress, its
 * state, whether it is cached and its target path; the cached file itself lives in getDirectory()
 * under getCacheName(key).
 */
interface CacheStore {
    CacheItem getItem(String key);
    String getDirectory();
    void setListener(CacheListener listener);
    /**
     * Changes only the progress and leaves the entry's state as it was.
     */
    void setProgress(String key, int progress);
    /**
     * Sets progress and state in one call, for a download that moves on.
     */
    void updateItem(String key, int progress, CacheState status);
    void setStatus(String key, CacheState status);
    /**
     * Records the path an entry's download goes to.
     */
    void setTargetPath(String key, String path);
    /**
     * Sets the flag that isCached and CacheItem.isCached report.
     */
    void setFlag(String key, boolean cached);
    boolean hasItem(String key);
    boolean isCached(String key);
    /** NONE for a key the store does not hold. */
    CacheState getStatus(String key);
    /** The final file of the entry: the directory plus its cache name. */
    String getFilePath(String key);
    String getCacheName(String key);
    /** The file a download is written to before it becomes the final file. */
    String getTempPath(String key);
}
