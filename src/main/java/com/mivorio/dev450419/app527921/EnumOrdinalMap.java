/*
 * Builds four int tables once, when the class initialises. Each table is indexed by enum ordinal
 * and gives every listed constant of PlayOrder, PlaylistStatus, PlaybackState and RepeatMode a
 * case number counting up from 1. Code can read table[value.ordinal()] and branch on that number,
 * which stays the same even if the constants are reordered, because the tables are filled from the
 * ordinals at run time. Slots for unlisted constants keep the array default of 0.
 */
package com.mivorio.dev450419.app527921;

// Lookup tables mapping enum ordinals to switch case labels.
final class EnumOrdinalMap
{

  /**
   * Indexed by PlayOrder ordinals: SEQUENTIAL gets 1 and SHUFFLE gets 2. This array is created at
   * declaration, while the other three are created inside the static block just before they are
   * filled.
   */
  static final int[] $SwitchMap$com$mivorio$dev450419$app527921$PlayMode = new int[PlayOrder.values().length];
  static final int[] $SwitchMap$com$mivorio$dev450419$app527921$PlaylistError;
  static final int[] $SwitchMap$com$mivorio$dev450419$app527921$PlaybackState;
  static final int[] $SwitchMap$com$mivorio$dev450419$app527921$RepeatMode;

  /**
   * Each store has its own try, so a constant missing at run time raises NoSuchFieldError, leaves
   * only its own slot at 0 and lets the remaining entries still be filled.
   */
  static
  {
    try
    {
      $SwitchMap$com$mivorio$dev450419$app527921$PlayMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev450419$app527921$PlayMode[PlayOrder.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError e)
    {
    }
    // Indexed by PlaylistStatus ordinals; ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get 1, 2
    // and 3.
    $SwitchMap$com$mivorio$dev450419$app527921$PlaylistError = new int[PlaylistStatus.values().length];
    try
    {
      $SwitchMap$com$mivorio$dev450419$app527921$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev450419$app527921$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev450419$app527921$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError e)
    {
    }
    // Preparing, Stopped, Playing and Paused get 1 through 4. If Paused had ordinal 0, for
    // example, slot 0 would hold 4.
    $SwitchMap$com$mivorio$dev450419$app527921$PlaybackState = new int[PlaybackState.values().length];
    try
    {
      $SwitchMap$com$mivorio$dev450419$app527921$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev450419$app527921$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev450419$app527921$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev450419$app527921$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError e)
    {
    }
    // RepeatMode ordinals map OFF, ONE_TRACK and ALL_TRACKS to 1, 2 and 3.
    $SwitchMap$com$mivorio$dev450419$app527921$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$mivorio$dev450419$app527921$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev450419$app527921$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev450419$app527921$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError e)
    {
    }
  }
}
