package com.beltenix.download;

/**
 * What a SegmentThread tells its Downloader.
 */
public interface DownloadObserver {
	public void addProgress(int read);
	public void onThreadFinished(String thread);
	public void addDownloadAmount(String downLoadUrl, int index, int amount);
	public void onThreadFailed(String thread);
}
