package com.beltenix.adlib_android;

import android.content.DialogInterface;

/**
 * "Later" on the update prompt: loads the full-screen ad.
 */
final class UpdateLaterListener implements DialogInterface.OnClickListener {
	private FullAdView view;

	UpdateLaterListener(FullAdView view) {
		this.view = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		view.startLoading();
	}
}
