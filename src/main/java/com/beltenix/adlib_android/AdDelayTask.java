/*
 * Run through Handler.postDelayed rather than started, so run executes on the looper thread once
 * the ad's display seconds have passed.
 */
package com.beltenix.adlib_android;

// Delayed callback posted by AdMessageHandler
final class AdDelayTask extends Thread {

	private AdMessageHandler handler;

	AdDelayTask(AdMessageHandler adMessageHandler) {
		handler = adMessageHandler;
	}

	public final void run() {
		if (handler.adView.refreshPanel != null) {
			AdEventHandler panel = handler.adView.refreshPanel;
		}
	}
}
