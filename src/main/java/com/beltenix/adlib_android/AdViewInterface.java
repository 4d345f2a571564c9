package com.beltenix.adlib_android;

/**
 * An ad view that can be hidden.
 */
public interface AdViewInterface {

	void hide();
}
