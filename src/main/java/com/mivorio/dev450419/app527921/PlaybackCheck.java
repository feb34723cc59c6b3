/*
 * Single-method contract that lets callers ask whether playback is ready.
 */
package com.mivorio.dev450419.app527921;

public interface PlaybackCheck {
	
	boolean isReady();
}
