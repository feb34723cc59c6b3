/*
 * Renaming a constant breaks reading names already stored in preferences.
 */
package com.mivorio.dev450419.app527921;

/**
 * Repeat mode of a playlist. Stored by name in the "REPEAT_MODE" preference.
 */
enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS;
}
