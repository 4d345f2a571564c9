/*
 * Streams one byte range of a shared file over HTTP and writes it at its own offset, carrying on
 * after the bytes the segment already holds. run() takes the start as startPos plus amount and
 * sends a Range header only when resumable. Each written slice is reported twice, once as the
 * segment's amount and once as overall progress. The end is reported as finished or failed, keyed
 * by the threadId string.
 */
package com.beltenix.download;

import com.beltenix.adlib_android.AdNetworkClient;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one segment (startPos..endPos) into its place in the file, on from the amount
 * already stored, and tells the observer each slice and the end.
 */
final class SegmentThread extends Thread {
	private AdEntry segment;
	private String savePath;
	private String url;
	private DownloadObserver observer;
	private boolean resumable;

	SegmentThread(AdEntry segment, String savePath, String url, DownloadObserver observer, boolean resumable) {
		this.segment = segment;
		this.savePath = savePath;
		this.url = url;
		this.observer = observer;
		this.resumable = resumable;
	}

	@Override
	public final void run() {
		HttpURLConnection conn = null;
		RandomAccessFile file = null;
		try {
			// e.g. startPos 1000, amount 300, endPos 1999: the thread resumes at 1300 and asks for
			// bytes=1300-1999; if amount already covers the range, pos passes endPos and the
			// thread reports finished without connecting.
			int pos = segment.startPos + segment.amount;
			file = new RandomAccessFile(savePath, "rw");
			if (pos <= segment.endPos) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("GET");
				conn.setRequestProperty("User-Agent", AdNetworkClient.getUserAgent());
				conn.setReadTimeout(30 * 1000);
				if (resumable) {
					conn.setRequestProperty("Range", "bytes=" + pos + "-" + segment.endPos);
				}
				InputStream in = conn.getInputStream();
				// The seek comes before the first write so this segment's bytes land at its own
				// offset of the file, which is opened "rw" by path.
				file.seek(pos);
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0) {
					file.write(buffer, 0, read);
					observer.addDownloadAmount(url, segment.index, read);
					observer.addProgress(read);
				}
				in.close();
			}
			file.close();
			observer.onThreadFinished(String.valueOf(segment.threadId));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (file != null) {
					file.close();
				}
			} catch (Exception ignored) {
			}
			observer.onThreadFailed(String.valueOf(segment.threadId));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
