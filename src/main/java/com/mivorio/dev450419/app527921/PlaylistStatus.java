/*
 * Lists the phases a playlist manager reports while loading, expanding and saving, with their
 * outcomes, plus UNKNOWN.
 */
package com.mivorio.dev450419.app527921;

/**
 * Status of a playlist manager. The constant names are stored in preferences and sent in
 * broadcasts, so they are a storage format and must not be renamed.
 */
enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING;
}
