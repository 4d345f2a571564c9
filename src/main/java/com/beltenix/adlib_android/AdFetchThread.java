/*
 * Runs AdInfo.performClick for one ad on its own thread, keeping that work off the caller's
 * thread.
 */
package com.beltenix.adlib_android;

final class AdFetchThread extends Thread {

    private AdInfo ad;

	
    AdFetchThread(AdInfo adInfo) {
            this.ad = adInfo;
    }
    
    public final void run() {
            AdInfo.performClick(ad);
    }
}
