/*
 * Swipe values: NONE, plus the vertical directions DOWN and UP.
 */
package com.mivorio.dev450419.app527921;

public enum SwipeDirection {NONE, DOWN, UP}
