/*
 * Animation listener that sets its view to GONE in onAnimationEnd and ignores start and repeat
 * events. It keeps only a weak reference, so a pending animation does not keep a discarded view
 * alive.
 */
package com.mivorio.dev450419.app527921;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Hides a banner once its slide-out animation has ended.
 */
final class ViewAnimationListener implements Animation.AnimationListener {
	/**
	 * The animated view, held weakly like AnimationStarter's.
	 */
	private final WeakReference viewRef;

	public ViewAnimationListener(final View view) {
		viewRef = new WeakReference(view);
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The view may already have been collected, and then nothing is hidden.
		View view = (View) viewRef.get();
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}
