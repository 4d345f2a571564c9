package com.beltenix.adlib_android;

import org.json.JSONArray;

/**
 * A JSON array of the protocol; add appends and gives the array back.
 */
public final class ClickAdCollection extends JSONArray {

	public final ClickAdCollection add(Object value) {
		put(value);
		return this;
	}
}
