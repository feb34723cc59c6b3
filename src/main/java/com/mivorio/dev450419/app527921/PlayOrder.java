/*
 * The two orders a Playlist can play in; the enum name is the preference value.
 */
package com.mivorio.dev450419.app527921;

/**
 * Order in which a playlist is played. Stored by name in the "PLAYLIST_MODE" preference.
 */
enum PlayOrder {
    SEQUENTIAL,
    SHUFFLE;
}
