package com.beltenix.adlib_android;

import android.util.Log;
import android.widget.RelativeLayout;

/**
 * Writes the ad's media file and adds a view showing it to the given layout.
 */
final class AdInstallThread extends Thread {

	final AdView adView;
	private final String url;
	private final RelativeLayout relLayout;

	AdInstallThread(AdView adView, String url, RelativeLayout relLayout) {
		this.adView = adView;
		this.url = url;
		this.relLayout = relLayout;
	}

	public final void run() {
		try {
			FileUtil.getFileFromBytes(adView.fileBytes, url);
			adView.mediaView = new AdMediaView(adView.getContext(), new HideAdListener(this), url);
			relLayout.addView(adView.mediaView);
		} catch (Exception e) {
			Log.w("Acme SDK 2.2", "getFileFromBytes error!");
		}// end of try-catch
	}// end of method

}
