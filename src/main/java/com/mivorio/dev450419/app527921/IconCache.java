package com.mivorio.dev450419.app527921;

import android.graphics.drawable.Drawable;

/**
 * Small cache abstraction for storing decoded icons by logical array index.
 */
public interface IconCache {
	/**
	 * Retrieves a cached drawable for the given icon index.
	 *
	 * @param i Logical icon index.
	 * @return Cached drawable, or {@code null} when unavailable.
	 */
	Drawable getIcon(int i);
	/**
	 * Stores a decoded drawable for reuse.
	 *
	 * @param i        Logical icon index.
	 * @param drawable Decoded icon drawable.
	 */
	void putIcon(int i, Drawable drawable);
	/**
	 * Reports whether the cache contains an icon for the given index.
	 *
	 * @param i Logical icon index.
	 * @return {@code true} when cached, otherwise {@code false}.
	 */
	boolean hasIcon(int i);
}
