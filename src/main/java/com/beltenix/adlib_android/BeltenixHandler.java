/*
 * Runs on the thread of its looper and turns the loader's messages into changes of the banner.
 * Message 1 builds an AdView from the AdInfo and image bytes and swaps it in. Message 2 shows a
 * dialog builder made on another thread.
 */
package com.beltenix.adlib_android;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

/**
 * The banner's main-thread messages: 100 set up the refresh, 1 show the loaded ad, 2 show a dialog.
 */
final class BeltenixHandler extends Handler {
	private BeltenixView view;

	BeltenixHandler(BeltenixView beltenixView) {
		view = beltenixView;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 100) {
			view.initRefresh();
		} else if (msg.what == 2) {
			((AlertDialog.Builder) msg.obj).show();
		} else if (msg.what == 1 && msg.obj != null) {
			AdInfo adInfo = (AdInfo) msg.obj;
			// Message 1 without an AdInfo is ignored, so a failed load leaves the current ad in
			// place.
			AdView ad = new AdView(adInfo, view.context, BeltenixView.adHeight, BeltenixView.getDensity(),
					msg.getData().getByteArray("data"), adInfo.getDisplaySeconds(), view);
			ad.setBackgroundColor(view.getBackgroundColor());
			ad.setTextColor(view.getTextColor());
			ad.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, BeltenixView.adHeight));
			// This is read before removeCurrentAd, so only the banner's very first ad is shown at
			// once and every later one slides in.
			boolean first = view.currentAd == null;
			view.removeCurrentAd();
			view.addView(ad);
			if (first) {
				view.showAd(ad);
			} else {
				view.slideInAd(ad);
			}
		}
	}
}
