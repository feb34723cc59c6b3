/*
 * Routes the state changes of a cache that came from the loader to the service that the receiver
 * holds, as STATUS_CHANGE broadcasts.
 */
package com.mivorio.dev450419.app527921;

/**
 * Listener of a cache that came from AudioCacheLoader; it reaches the service through the loader
 * receiver and broadcasts each state change as STATUS_CHANGE.
 */
final class CacheLoadListener implements CacheListener {
    /**
     * Its service field is read on every change rather than stored here.
     */
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    CacheLoadListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onStatusChanged(String key, CacheState status) {
        // Follows receiver.service on each call, so the receiver's current service gets the
        // broadcast.
        receiver.service.broadcastStatusChange(key, status);
    }
}
