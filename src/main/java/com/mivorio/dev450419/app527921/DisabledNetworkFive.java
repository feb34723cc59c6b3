/*
 * A SlideInBanner whose every override returns false or 0: it is never available, fills no view,
 * shows nothing, and reports layout id 0.
 */
package com.mivorio.dev450419.app527921;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inert stand-in for the fifth disabled ad network.
 */
public final class DisabledNetworkFive extends SlideInBanner {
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
