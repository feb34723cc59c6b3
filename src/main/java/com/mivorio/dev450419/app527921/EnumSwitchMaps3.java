/*
 * Lookup tables that turn each listed constant of four enums into a fixed small number, indexed by
 * the constant's ordinal. For example, repeatMode[RepeatMode.ALL_TRACKS.ordinal()] is 3, and a
 * constant not listed stays at 0.
 */
package com.mivorio.dev450419.app527921;

final class EnumSwitchMaps3 {
	/**
	 * Every array is sized from values().length, so any ordinal of that enum is a valid index.
	 */
	static final int[] playOrder = new int[PlayOrder.values().length];
	static final int[] playlistError;
	static final int[] playbackState;
	static final int[] repeatMode;
	static {
		try {
			// Each entry has its own try so that a constant missing at run time leaves only that
			// entry at 0, and the remaining entries are still filled.
			playOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError localNoSuchFieldError) {
			;
		}
		try {
			playOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError localNoSuchFieldError) {
			;
		}
		playlistError = new int[PlaylistStatus.values().length];
		try {
			playlistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError localNoSuchFieldError) {
			;
		}
		try {
			playlistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError localNoSuchFieldError) {
			;
		}
		try {
			playlistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError localNoSuchFieldError) {
			;
		}
		playbackState = new int[PlaybackState.values().length];
		try {
			playbackState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError localNoSuchFieldError) {
			;
		}
		try {
			playbackState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError localNoSuchFieldError) {
			;
		}
		try {
			playbackState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError localNoSuchFieldError) {
			;
		}
		try {
			playbackState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError localNoSuchFieldError) {
			;
		}
		// Case numbers start at 1 in every table, so 0 always means a constant that has no case.
		repeatMode = new int[RepeatMode.values().length];
		try {
			repeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError localNoSuchFieldError) {
			;
		}
		try {
			repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError localNoSuchFieldError) {
			;
		}
		try {
			repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError localNoSuchFieldError) {
			;
		}
	}
}
