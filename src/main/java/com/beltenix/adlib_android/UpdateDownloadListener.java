/*
 * Positive button of the update prompt. It dismisses the prompt, records the new library's url as
 * a download and wakes the download manager.
 */
package com.beltenix.adlib_android;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.beltenix.download.DownloadManager;

/**
 * "Download" on the update prompt: registers the new library's file with the download manager.
 */
final class UpdateDownloadListener implements DialogInterface.OnClickListener {
	private View view;
	private String url;

	UpdateDownloadListener(View view, String url) {
		this.view = view;
		this.url = url;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The application context outlives the view's activity, so the stored singletons do not
		// keep that activity alive.
		Context context = view.getContext().getApplicationContext();
		// The click time is the current time in milliseconds as a decimal string. The name is the
		// url's last path segment. The JSON is empty and the three report arguments are null, so
		// this download carries no reports.
		AdDatabase.getInstance(context, null).addDownloadList(url, Long.valueOf(System.currentTimeMillis()).toString(),
				AdParams.getFileName(url), "", null, null, null);
		DownloadManager.getInstance(context).showStartNotification();
	}
}
