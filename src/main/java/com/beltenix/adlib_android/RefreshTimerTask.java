package com.beltenix.adlib_android;

import java.util.TimerTask;

/**
 * Loads the banner's next ad on each tick of the refresh timer.
 */
final class RefreshTimerTask extends TimerTask {
	private BeltenixView view;

	RefreshTimerTask(BeltenixView beltenixView) {
		view = beltenixView;
	}

	@Override
	public final void run() {
		view.loadAd();
	}
}
