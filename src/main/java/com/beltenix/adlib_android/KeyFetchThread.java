package com.beltenix.adlib_android;

import android.view.View;

import java.util.HashMap;

/**
 * Asks the ad service for the current sec key and stores it.
 */
final class KeyFetchThread extends Thread {
	private View view;

	KeyFetchThread(View view) {
		this.view = view;
	}

	@Override
	public final void run() {
		String key = AdNetworkClient.request(AdParams.getPath(5) + "?"
				+ AdParams.buildParamString(view.getContext(), 5, new HashMap(), false), null);
		if (!FileUtil.isEmpty(key)) {
			AdDatabase.getInstance(view.getContext(), null).saveSystemInfo("seckey", key.trim());
		}
	}
}
