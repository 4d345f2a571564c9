package com.beltenix.adlib_android;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The landing page of an ad in AdActivity.
 */
final class AdWebView extends WebView {

	AdWebView(Activity context, AdActivity activity, String url) {
		super(context);
		activity.webView = this;
		setWebViewClient(new LandingPageClient(activity));
		loadUrl(url);
	}
}
