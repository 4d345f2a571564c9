package com.beltenix.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.beltenix.adlib_android.AdDatabase;
import com.beltenix.adlib_android.AdNetworkClient;
import com.beltenix.adlib_android.AdParams;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the running downloads, hands new ones to the listener, reports finished and installed
 * apps (scans) and opens or deletes the downloaded files.
 */
public final class AdInstaller {
	private static AdInstaller instance = null;
	private Context context;
	private DownloadListener listener;
	private AdDatabase adStore;
	private String downloadDir;
	private HashMap tasks = new HashMap();
	private HashMap entries = new HashMap();

	private AdInstaller(Context context, AdDatabase adStore) {
		this.context = context;
		this.adStore = adStore;
	}

	/**
	 * The one installer; a given listener or folder replaces the kept one (the install manager
	 * may build it, without a listener, before DownloadManager does).
	 */
	public static synchronized AdInstaller getInstance(Context context, DownloadListener listener, AdDatabase adStore, String dir) {
		if (instance == null) {
			instance = new AdInstaller(context, adStore);
		}
		if (listener != null) {
			instance.listener = listener;
		}
		if (dir != null && dir.length() > 0) {
			instance.downloadDir = dir;
		}
		return instance;
	}

	public final void setDownloadDir(String dir) {
		downloadDir = dir;
	}

	/**
	 * Hands each pending download to the listener once, then reports and counts as install() does.
	 */
	public final void refresh() {
		listener.onRefresh();
		List pending = adStore.getPendingDownloads();
		for (Iterator it = pending.iterator(); it.hasNext();) {
			AdEntry entry = (AdEntry) it.next();
			if (!tasks.containsKey(entry.downloaderName)) {
				entry.packageName = entry.downloaderName;
				entry.appName = entry.fileName;
				entries.put(entry.downloaderName, entry);
				listener.onTaskAdded(entry);
			}
		}
		install();
	}

	/**
	 * Reports the apps installed since and the downloads finished since (and starts watching for
	 * their install), then tells the listener how many finished downloads are not installed yet.
	 */
	public final void install() {
		long msgId = System.currentTimeMillis();
		long firstId = msgId;
		HashMap scans = adStore.getScanInfos();
		for (Iterator it = scans.entrySet().iterator(); it.hasNext();) {
			Map.Entry scan = (Map.Entry) it.next();
			HashMap info = (HashMap) scan.getValue();
			String pkg = (String) info.get("pkg");
			if ("1".equals(info.get("status")) && isInstalled(pkg)) {
				long scanId = Long.parseLong((String) info.get("scan"));
				adStore.deleteScan(scanId);
				adStore.saveScan(scanId, pkg, (String) scan.getKey(), false, (String) info.get("pam"), (String) info.get("sec"));
				saveReport(msgId++, (String) info.get("pam"), (String) info.get("sec"));
			}
		}
		HashMap done = adStore.getCompletedDownloads();
		int count = 0;
		for (Iterator it = done.values().iterator(); it.hasNext();) {
			AdEntry entry = (AdEntry) it.next();
			// the download that has just finished still holds its task (onTaskFinished removes it
			// after this call); the others were reported when they finished
			if (tasks.containsKey(entry.downloaderName)) {
				String common = AdNetworkClient.decrypt(entry.sec);
				adStore.saveScan(entry.index, entry.packageName, entry.downloaderName, !isInstalled(entry.packageName), AdNetworkClient.decrypt(entry.ci), common);
				saveReport(msgId++, AdNetworkClient.decrypt(entry.ca), common);
			}
			if (!isInstalled(entry.packageName)) {
				count++;
			}
		}
		if (msgId != firstId) {
			new ReportThread(context).start();
		}
		listener.onNeedInstall(count);
	}

	/**
	 * Keeps a report (its url, with the common parameters) as a message for sendCollectionData;
	 * a download without reports (a library update) has none.
	 */
	private void saveReport(long msgId, String url, String common) {
		if (url == null) {
			return;
		}
		HashMap report = new HashMap();
		report.put("msg", common);
		report.put("url", url);
		report.put("sec", AdParams.buildEncryptedParams(context, new HashMap()));
		adStore.saveMessage(Long.valueOf(msgId), report);
	}

	private boolean isInstalled(String pkg) {
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public final void putTask(String key, Downloader task) {
		tasks.put(key, task);
	}

	public final void removeTask(String key) {
		tasks.remove(key);
		entries.remove(key);
	}

	public final AdEntry getEntry(String key) {
		return (AdEntry) entries.get(key);
	}

	/**
	 * A download that could not start: the next refresh tries it again.
	 */
	public final void onDownloadError(String key) {
		removeTask(key);
	}

	public final void deleteDownload(String name) {
		AdEntry entry = adStore.getDownloadByName(name);
		if (entry != null) {
			new File(downloadDir, entry.saveFileName).delete();
			adStore.removeDownload(name);
		}
	}

	/**
	 * Opens the install of the downloaded file.
	 */
	public final void open(String name) {
		AdEntry entry = adStore.getDownloadByName(name);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(downloadDir, entry.saveFileName)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
