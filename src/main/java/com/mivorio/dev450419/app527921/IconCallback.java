package com.mivorio.dev450419.app527921;

import android.graphics.drawable.Drawable;

/**
 * Callback receiving a drawable after an asynchronous icon load completes.
 */
public interface IconCallback {
	/**
	 * Delivery for the requested icon.
	 *
	 * @param icon Decoded icon.
	 */
	void onIconLoaded(Drawable icon);
}
