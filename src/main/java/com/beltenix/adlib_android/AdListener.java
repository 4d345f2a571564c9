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

	public void onClickStart();

	public void onClickEnd();

	public void onClickFailed();

	/**
	 * Registers the app download of a clicked download ad.
	 */
	public void startDownload(Context context, String url, String clickTime, String name, String json,
		String reportStart, String reportFinish, String common);
	
}
