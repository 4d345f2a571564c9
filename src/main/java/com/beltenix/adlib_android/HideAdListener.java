/*
 * Hides the AdInstallThread's view when the media view reports a hide: it removes focus from the
 * view and sets it GONE.
 */
package com.beltenix.adlib_android;

import android.view.View;

final class HideAdListener implements HideListener {
	private AdInstallThread thread;
	
	HideAdListener(AdInstallThread thread) {
		this.thread = thread;
	}

	@Override
	public final void onHide() {
		thread.adView.setFocusable(false);
		thread.adView.setVisibility(View.GONE);
	}
}
