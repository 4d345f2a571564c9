package com.beltenix.adlib_android;

import android.content.Context;

import com.beltenix.download.DownloadManager;

/**
 * Wakes the download manager on the main thread after a download was registered.
 */
final class DownloadStartTask implements Runnable {
	private Context context;

	DownloadStartTask(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		DownloadManager.getInstance(context).showStartNotification();
	}
}
