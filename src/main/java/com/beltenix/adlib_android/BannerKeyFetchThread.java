package com.beltenix.adlib_android;

/**
 * The banner's key fetch.
 */
final class BannerKeyFetchThread extends KeyFetchThread {

	BannerKeyFetchThread(BeltenixView view) {
		super(view);
	}
}
