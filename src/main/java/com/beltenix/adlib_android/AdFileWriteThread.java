/*
 * Hands the view's fileBytes and the given path to FileUtil.getFileFromBytes on a separate thread,
 * logging a warning instead of rethrowing if that fails.
 */
package com.beltenix.adlib_android;

import android.util.Log;

final class AdFileWriteThread extends Thread {
	private AdView adView;
	private final String url;
	
	AdFileWriteThread(AdView adView, String url){
		this.adView = adView;
		this.url = url;
	}
	
	public final void run(){
		try {
			FileUtil.getFileFromBytes(adView.fileBytes, url);
		} catch (Exception e1) {
			Log.w("Acme SDK 2.2", "getFileFromBytes error!");
		}
	}

}
