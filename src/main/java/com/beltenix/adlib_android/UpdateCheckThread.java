/*
 * Runs off the main thread. It asks the ad service for a newer library and, when a url comes back,
 * builds a two-button prompt and passes it to the banner's handler for display.
 */
package com.beltenix.adlib_android;

import android.app.AlertDialog;
import android.os.Message;

/**
 * The banner's daily check for a newer library: the prompt goes to the view's handler.
 */
final class UpdateCheckThread extends Thread {
	private BeltenixView view;

	UpdateCheckThread(BeltenixView beltenixView) {
		view = beltenixView;
	}

	@Override
	public final void run() {
		String updateUrl = AdParams.requestUpdate();
		if (!FileUtil.isEmpty(updateUrl)) {
			// The builder is only assembled here; the handler shows it as message 2 on its own
			// thread.
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle("\u63d0\u793a")
			.setMessage("\u53d1\u73b0\u65b0\u7248\u672c\u8f6f\u4ef6,\u4e3a\u907f\u514d\u5b89\u88c5\u5931\u8d25\uff0c\u8bf7\u5148\u5378\u8f7d\u8001\u7248\u672c\u518d\u5b89\u88c5")
			.setCancelable(false);
			// The listener takes the view and the url, so a later tap on the button can still
			// register the download after this thread has ended.
			builder.setPositiveButton("\u4e0b\u8f7d\u65b0\u7248", new UpdateDownloadListener(view, updateUrl));
			builder.setNegativeButton("\u4e0b\u6b21\u518d\u8bf4", new CancelListener());
			Message message = new Message();
			message.what = 2;
			message.obj = builder;
			view.handler.sendMessage(message);
		}
	}
}
