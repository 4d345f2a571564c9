package com.beltenix.download;

import android.content.Context;

import com.beltenix.adlib_android.AdNetworkClient;

/**
 * Sends the saved reports to the ad service.
 */
final class ReportThread extends Thread {
	private Context context;

	ReportThread(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		AdNetworkClient.sendCollectionData(context);
	}
}
