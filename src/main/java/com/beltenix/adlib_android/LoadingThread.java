/*
 * Runs off the main thread to request a full-screen ad and fetch its image bytes. The result goes
 * to the view's handler as message 1, with the AdInfo in obj and the bytes under "data".
 */
package com.beltenix.adlib_android;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

/**
 * Loads the full-screen ad and its image, then hands them to the view's handler.
 */
final class LoadingThread extends Thread {
	private FullAdView view;

	LoadingThread(FullAdView fullAdView) {
		view = fullAdView;
	}

	@Override
	public final void run() {
		try {
			Context context = view.getContext();
			AdInfo adInfo = AdNetworkClient.requestAd(context);
			// Message 1 is sent even when no ad came back, with a null obj, so the handler also
			// hears of a failed load.
			Message message = new Message();
			message.obj = adInfo;
			message.what = 1;
			if (adInfo != null) {
				// In test mode the ad is shown but not stored in the database.
				if (!AdParams.isTestMode()) {
					AdDatabase.getInstance(context, null).saveAd(adInfo);
				}
				Bundle b = new Bundle();
				b.putByteArray("data", adInfo.fetchImageData(adInfo.getImageUrl()));
				message.setData(b);
			}
			view.handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
