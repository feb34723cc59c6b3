/*
 * An inert SlideInBanner: every override returns a constant, false for availability, filling and
 * showing, and 0 for the layout id.
 */
package com.mivorio.dev450419.app527921;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inert stand-in for the first disabled ad network.
 */
public final class DisabledNetworkOne extends SlideInBanner {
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
