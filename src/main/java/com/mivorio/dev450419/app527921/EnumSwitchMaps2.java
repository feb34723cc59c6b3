/*
 * Builds lookup tables that map enum ordinals to small case numbers starting at 1, with one array
 * per enum. Each array is sized from values().length, so every constant has a slot, and any
 * constant without an entry maps to 0. Every assignment sits in its own try, so a NoSuchFieldError
 * for one constant leaves the other entries filled.
 */
package com.mivorio.dev450419.app527921;

final class EnumSwitchMaps2 
{
	/**
	 * Example: SHUFFLE stores 2 at its ordinal, so switching on playOrderMap[order.ordinal()]
	 * reaches case 2 for SHUFFLE and case 1 for SEQUENTIAL.
	 */
	static final int[] playOrderMap = new int[PlayOrder.values().length];
	static final int[] fileErrorMap;
	static final int[] playbackStateMap;
	static final int[] repeatModeMap;
	
	static 
	{
		try {
			playOrderMap[PlayOrder.SEQUENTIAL.ordinal()] = 1;  
		} 
		catch(NoSuchFieldError e) {}
		
		try {
			playOrderMap[PlayOrder.SHUFFLE.ordinal()] = 2;
		} 
		catch(NoSuchFieldError e) {}
		
		fileErrorMap = new int[PlaylistStatus.values().length];
		
		try {
			fileErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} 
		catch(NoSuchFieldError e) {}
		
		try {
			fileErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} 
		catch(NoSuchFieldError e) {}
		
		try {
			fileErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} 
		catch(NoSuchFieldError e) {}
		
		playbackStateMap = new int[PlaybackState.values().length];
		
		try {
			 playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
		} 
		catch(NoSuchFieldError e) {}
		
		try {
			 playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
		} 
		catch(NoSuchFieldError e) {}
			
		try {
			 playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
		} 
		catch(NoSuchFieldError e) {}
		
		try {
			 playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
		} 
		catch(NoSuchFieldError e) {}
		
		repeatModeMap = new int[RepeatMode.values().length];
		
		try {
			 repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} 
		catch(NoSuchFieldError e) {}
		
		try {
			 repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} 
		catch(NoSuchFieldError e) {}
		
		try {
			 repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} 
		catch(NoSuchFieldError e) {}
	}
}
