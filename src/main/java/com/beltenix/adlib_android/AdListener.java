package com.beltenix.adlib_android;

import android.content.Context;

/**
 * Listener for ad events.
 */
public interface AdListener {
	
	public void onAdClosed();

    public void onAdReady();

    public void onAdFailed();
    
	abstract public void showAd(Context context, String urltype, String urlcontent,
		String clickcode, String mobclick, String spos, String fpos, String startime);
	
}
