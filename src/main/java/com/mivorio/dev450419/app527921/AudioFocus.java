/*
 * Enumerates three audio focus states, from no focus to focused.
 */
package com.mivorio.dev450419.app527921;

enum AudioFocus {
   NoFocusNoDuck,
   NoFocusCanDuck,
   Focused;
}
