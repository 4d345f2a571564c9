package com.beltenix.adlib_android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The landing page's links: an .apk is downloaded; the first finished page is confirmed to the ad service.
 */
final class LandingPageClient extends WebViewClient {
	private AdActivity activity;
	private boolean confirmed;

	LandingPageClient(AdActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (AdParams.getFileName(url).toLowerCase().endsWith(".apk")) {
			activity.downloadApp(url);
			return true;
		}
		return false;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		if (!confirmed) {
			confirmed = true;
			activity.confirmToServer();
		}
	}
}
