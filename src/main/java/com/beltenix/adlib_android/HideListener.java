package com.beltenix.adlib_android;

/**
 * Listener used to hide an ad view.
 */
public interface HideListener {
	
	/**
	 * Called when the view should be hidden.
	 */
	void onHide();
	
}
