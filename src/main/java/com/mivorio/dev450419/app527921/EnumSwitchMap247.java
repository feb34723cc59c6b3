/*
 * Holds lookup tables that turn enum constants into small case numbers. Each array is indexed by a
 * constant's ordinal() and holds 1, 2, 3 or 4 in the order of the entries below, with 0 for any
 * constant not listed. The static block fills them once, when the class is first used. Each entry
 * sits in its own try, so a constant missing at run time (NoSuchFieldError) leaves its slot at 0
 * instead of failing the whole class.
 */
package com.mivorio.dev450419.app527921;

final class EnumSwitchMap247 {

	/**
	 * Sized from PlayOrder.values(), so the array length always matches the enum's constant count;
	 * SEQUENTIAL maps to 1 and SHUFFLE to 2.
	 */
	static final int[] $SwitchMap$com$mivorio$dev450419$app527921$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$mivorio$dev450419$app527921$PlaylistResult;
	static final int[] $SwitchMap$com$mivorio$dev450419$app527921$PlaybackState;
	static final int[] $SwitchMap$com$mivorio$dev450419$app527921$RepeatMode;


	static {
		try {
			$SwitchMap$com$mivorio$dev450419$app527921$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}
		
		try {
			$SwitchMap$com$mivorio$dev450419$app527921$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
		}
		
		// This table is sized and indexed with PlaylistStatus constants: ERROR_SAVING maps to 1,
		// ERROR_LOADING to 2 and ERROR_EXPANDING to 3.
		$SwitchMap$com$mivorio$dev450419$app527921$PlaylistResult = new int[PlaylistStatus.values().length];
		
		try {
			$SwitchMap$com$mivorio$dev450419$app527921$PlaylistResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}
		
		try {
			$SwitchMap$com$mivorio$dev450419$app527921$PlaylistResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
		}
		
		try {
			$SwitchMap$com$mivorio$dev450419$app527921$PlaylistResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {
		}
		
		// For example, table[PlaybackState.Paused.ordinal()] ends up 4, wherever Paused sits in
		// the enum's declaration order.
		$SwitchMap$com$mivorio$dev450419$app527921$PlaybackState = new int[PlaybackState.values().length];
		
		try {
			$SwitchMap$com$mivorio$dev450419$app527921$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}
		
		try {
			$SwitchMap$com$mivorio$dev450419$app527921$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
		}
		
		try {
			$SwitchMap$com$mivorio$dev450419$app527921$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {
		}
		
		try {
			$SwitchMap$com$mivorio$dev450419$app527921$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e) {
		}
		
		// OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3; any other RepeatMode constant reads
		// 0.
		$SwitchMap$com$mivorio$dev450419$app527921$RepeatMode = new int[RepeatMode.values().length];
		
		try {
			$SwitchMap$com$mivorio$dev450419$app527921$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}
		
		try {
			$SwitchMap$com$mivorio$dev450419$app527921$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
		}
		
		try {
			$SwitchMap$com$mivorio$dev450419$app527921$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {
		}
	}
}
