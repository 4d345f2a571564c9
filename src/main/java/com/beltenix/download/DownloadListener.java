/*
 * Callbacks reporting the count of installable apps, newly added download tasks and refresh
 * requests.
 */
package com.beltenix.download;

public interface DownloadListener {
	public void onNeedInstall(int count);
	public void onTaskAdded(AdEntry entry);
	public void onRefresh();
}
