/*
 * Finishes a cache delete: it updates the entry and broadcasts the outcome under the same key.
 */
package com.mivorio.dev450419.app527921;

/**
 * Outcome of the delete that AudioCacheService.deleteCached starts. A deleted file clears the
 * cached flag, makes the item READY again and is broadcast as DELETED; otherwise an ERROR names
 * the item.
 */
final class FileCheckCallback implements DeleteCallback {
    final AudioCacheService service;
    /**
     * Used as the cache key for the flag, the status and both broadcasts.
     */
    final String fileName;
    final String filePath;

    FileCheckCallback(AudioCacheService service, String fileName, String filePath) {
        this.service = service;
        this.fileName = fileName;
        this.filePath = filePath;
    }

    @Override
    public final void onResult(boolean success) {
        // The flag is cleared and the status set before the DELETED broadcast, so a receiver that
        // queries the entry sees it as no longer cached.
        if (success) {
            service.setFlag(fileName, false);
            service.setStatus(fileName, CacheState.READY);
            service.broadcastDeleted(fileName, filePath);
        } else {
            service.broadcastErrorMessage(fileName, "Could not delete " + filePath);
        }
    }
}
