/*
 * Listener on the banner's slide-in animation. When the slide ends it starts the fade on the new
 * ad and hands the ad to showAd, so an ad becomes current only after its slide has finished.
 */
package com.beltenix.adlib_android;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * When the slide-in ends, fades the ad and makes it the current one.
 */
final class SlideInListener implements Animation.AnimationListener {
	private BeltenixView view;
	private AlphaAnimation fadeAnimation;
	private AdView ad;

	SlideInListener(BeltenixView view, AlphaAnimation fadeAnimation, AdView ad) {
		this.view = view;
		this.fadeAnimation = fadeAnimation;
		this.ad = ad;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The fade starts before showAd, so both begin in the same callback with no frame between
		// them.
		ad.startAnimation(fadeAnimation);
		view.showAd(ad);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
