package com.mivorio.dev450419.app527921;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Runnable wrapper to asynchronously start animations on a specified view.
 */
final class AnimationStarter implements Runnable {
	/**
	 * Hosting view.
	 */
	private final WeakReference viewRef;
	/**
	 * The animation that is to be run.
	 */
	private final Animation animation;

	/**
	 * Constructor for the animation starter.
	 * @param view      View to run the animation.
	 * @param animation The animation to be run.
	 */
	public AnimationStarter(final View view, final Animation animation) {
		super();
		// A weak reference lets a posted starter run without keeping a detached view alive; if it
		// is collected, run does nothing.
		viewRef = new WeakReference(view);
		this.animation = animation;
	}

	@Override
    public final void run() {
		View view = (View) viewRef.get();
		Animation animation = this.animation;
		if (view != null && animation != null) {
			// Only GONE views are skipped; INVISIBLE views still start the animation.
			if (view.getVisibility() != View.GONE) {
				view.startAnimation(animation);
			}
		}
    }
}
