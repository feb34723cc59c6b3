/*
 * A SlideInBanner with fixed results only: it is never available, fillView and show report false,
 * and the layout id is always 0.
 */
package com.mivorio.dev450419.app527921;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inert stand-in for the third disabled ad network.
 */
public final class DisabledNetworkThree extends SlideInBanner {
	@Override
	protected final boolean isAvailable() {
		return false;
	}

	@Override
	protected final boolean fillView(final Activity activity, final View view) {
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
