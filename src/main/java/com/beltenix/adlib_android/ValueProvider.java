package com.beltenix.adlib_android;

/**
 * A ValueProvider has the responsibility of returning a String value.
 */
public interface ValueProvider {
	public String getValue();
}
