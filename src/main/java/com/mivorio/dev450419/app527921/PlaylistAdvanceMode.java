/*
 * Names the two causes a playlist advance can be requested with.
 */
package com.mivorio.dev450419.app527921;

/**
 * Why a playlist moves to its next track: MANUAL for the user's next button, AUTOMATIC when a
 * track ends. Repeating one track applies only to AUTOMATIC.
 */
enum PlaylistAdvanceMode {
    MANUAL,
    AUTOMATIC;
}
