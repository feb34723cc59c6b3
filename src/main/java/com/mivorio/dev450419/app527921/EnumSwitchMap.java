/*
 * Holds lookup tables that map enum ordinals to case numbers starting at 1, so a switch can branch
 * on a table entry instead of on the enum constant itself. Each table is sized by its enum's
 * values() and filled in the static initializer; slots that are not set stay 0. Each assignment
 * has its own try that swallows NoSuchFieldError, so a constant missing at run time leaves only
 * that slot at 0 rather than failing class initialization.
 */
package com.mivorio.dev450419.app527921;

final class EnumSwitchMap {
	/**
	 * Example: the SEQUENTIAL slot holds 1 and the SHUFFLE slot holds 2; any other PlayOrder
	 * constant reads 0.
	 */
	static final int $SwitchMap$com$mivorio$dev450419$app527921$PlayOrder[] = new int[PlayOrder.values().length];
	static final int $SwitchMap$com$mivorio$dev450419$app527921$ErrorType[];
	static final int $SwitchMap$com$mivorio$dev450419$app527921$PlaybackState[];
	static final int $SwitchMap$com$mivorio$dev450419$app527921$RepeatMode[];

	static {
		try {
			$SwitchMap$com$mivorio$dev450419$app527921$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			$SwitchMap$com$mivorio$dev450419$app527921$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}

		// The ErrorType table is indexed by PlaylistStatus ordinals, with ERROR_SAVING as 1,
		// ERROR_LOADING as 2 and ERROR_EXPANDING as 3.
		$SwitchMap$com$mivorio$dev450419$app527921$ErrorType = new int[PlaylistStatus.values().length];

		try {
			$SwitchMap$com$mivorio$dev450419$app527921$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			$SwitchMap$com$mivorio$dev450419$app527921$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			$SwitchMap$com$mivorio$dev450419$app527921$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}

		// Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4.
		$SwitchMap$com$mivorio$dev450419$app527921$PlaybackState = new int[PlaybackState.values().length];

		try {
			$SwitchMap$com$mivorio$dev450419$app527921$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			$SwitchMap$com$mivorio$dev450419$app527921$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			$SwitchMap$com$mivorio$dev450419$app527921$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			$SwitchMap$com$mivorio$dev450419$app527921$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {
		}

		$SwitchMap$com$mivorio$dev450419$app527921$RepeatMode = new int[RepeatMode.values().length];

		try {
			$SwitchMap$com$mivorio$dev450419$app527921$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			$SwitchMap$com$mivorio$dev450419$app527921$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			$SwitchMap$com$mivorio$dev450419$app527921$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}

	}
}
