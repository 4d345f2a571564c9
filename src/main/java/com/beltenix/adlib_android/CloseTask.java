/*
 * Runnable that ends the given FullActivity by calling finish when it runs, keeping the activity
 * reference until then.
 */
package com.beltenix.adlib_android;

/**
 * Closes the full-screen ad.
 */
final class CloseTask implements Runnable {
	private FullActivity activity;

	CloseTask(FullActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.finish();
	}
}
