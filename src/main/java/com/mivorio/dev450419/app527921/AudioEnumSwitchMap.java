/*
 * Builds four static lookup tables that turn enum constants into fixed case numbers starting at 1.
 * Each table is sized to an enum's values() count and indexed by constant ordinal. The static
 * initializer fills them once, in source order, the first time the class is used, and after that
 * they are only read. Each assignment has its own try block that swallows NoSuchFieldError, so a
 * constant missing at run time leaves its slot at 0 and the remaining entries are still filled. A
 * lookup that returns 0 therefore matches no case.
 */
package com.mivorio.dev450419.app527921;

final class AudioEnumSwitchMap
{

    /**
     * Sized and indexed by PlayOrder: SEQUENTIAL maps to 1, SHUFFLE to 2, and any other constant
     * reads 0.
     */
    static final int $SwitchMap$com$mivorio$dev450419$app527921$ShuffleMode[] = new int[PlayOrder.values().length];
    /**
     * Blank finals like this one get their array in the static block, just before their entries
     * are written.
     */
    static final int $SwitchMap$com$mivorio$dev450419$app527921$StorageError[];
    static final int $SwitchMap$com$mivorio$dev450419$app527921$PlayerState[];
    static final int $SwitchMap$com$mivorio$dev450419$app527921$RepeatMode[];

    static 
    {
        try
        {
            $SwitchMap$com$mivorio$dev450419$app527921$ShuffleMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev450419$app527921$ShuffleMode[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        // Sized from PlaylistStatus, so every one of its ordinals is a valid index; ERROR_SAVING,
        // ERROR_LOADING and ERROR_EXPANDING get 1, 2 and 3.
        $SwitchMap$com$mivorio$dev450419$app527921$StorageError = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev450419$app527921$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev450419$app527921$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev450419$app527921$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        // Preparing, Stopped, Playing and Paused get 1 to 4 in that order, whatever their ordinals
        // are.
        $SwitchMap$com$mivorio$dev450419$app527921$PlayerState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev450419$app527921$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev450419$app527921$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev450419$app527921$PlayerState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev450419$app527921$PlayerState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        // OFF, ONE_TRACK and ALL_TRACKS get 1, 2 and 3.
        $SwitchMap$com$mivorio$dev450419$app527921$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev450419$app527921$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev450419$app527921$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev450419$app527921$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
    }
}
