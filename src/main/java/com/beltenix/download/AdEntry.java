package com.beltenix.download;

/**
 * One download: a row of downloadlists (url, names, reports) or one of its segments in
 * downloadinfos (index, startPos, endPos, amount).
 */
public final class AdEntry {
	public String url;
	public String fileName;
	public String packageName;
	public String downloaderName;
	public String saveFileName;
	public String savePath;
	public String appName;
	public String ca;
	public String ci;
	public String sec;
	public int index;
	public int startPos;
	public int endPos;
	public int amount;
	public int downloadedSize;
	public int threadId;
}
