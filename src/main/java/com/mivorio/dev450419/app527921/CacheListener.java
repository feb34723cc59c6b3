/*
 * Callback through which a CacheStore reports each state change of an entry.
 */
package com.mivorio.dev450419.app527921;

/**
 * Told by a CacheStore when the state of one of its entries changes.
 */
interface CacheListener {
    void onStatusChanged(String key, CacheState status);
}
