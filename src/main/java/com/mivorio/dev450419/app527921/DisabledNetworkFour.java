/*
 * A SlideInBanner that does nothing: availability, fillView and show all return false, and
 * getLayoutId gives 0, so it never supplies a layout.
 */
package com.mivorio.dev450419.app527921;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inert stand-in for the fourth disabled ad network.
 */
public final class DisabledNetworkFour extends SlideInBanner {
	@Override
	protected final boolean isAvailable() {
		return false;
	}

	@Override
	protected final boolean fillView(Activity activity, View view) {
		return false;
	}

	@Override
	public final boolean show(final Activity activity, final ViewGroup parent, final SwipeDirection direction) {
		return false;
	}

	@Override
	protected final int getLayoutId() {
		return 0;
	}
}
