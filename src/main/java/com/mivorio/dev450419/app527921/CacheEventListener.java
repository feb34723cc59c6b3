/*
 * Turns each state change of the service's own cache into a STATUS_CHANGE broadcast by handing the
 * key and state straight to the service.
 */
package com.mivorio.dev450419.app527921;

/**
 * Listener of the service's own cache: each state change goes out as a STATUS_CHANGE broadcast.
 */
final class CacheEventListener implements CacheListener {
    /**
     * Every change this listener receives is broadcast through this service.
     */
    final AudioCacheService service;

    CacheEventListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStatusChanged(String key, CacheState status) {
        service.broadcastStatusChange(key, status);
    }
}
