/*
 * Has the single constant AUTOMATIC, which PlaylistExpander uses as its default.
 */
package com.mivorio.dev450419.app527921;

/**
 * How a playlist is kept up to date.
 */
enum PlaylistUpdateMode {
    AUTOMATIC;
}
