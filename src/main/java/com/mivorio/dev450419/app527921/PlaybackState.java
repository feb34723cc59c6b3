/*
 * Lists four playback states: stopped, preparing, playing and paused.
 */
package com.mivorio.dev450419.app527921;

enum PlaybackState {
   Stopped,
   Preparing,
   Playing,
   Paused;
}
