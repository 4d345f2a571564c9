/*
 * Runs app downloads through one shared manager: it creates a Downloader for each added entry,
 * keeps one status-bar notification per package, and reacts to the messages each Downloader posts
 * to its handler. Package names map to notification ids in taskIds, and the later progress, finish
 * and cancel steps read that map, so a package must pass through onTaskAdded first. A timer and
 * showStartNotification both post a tick that makes the installer refresh. Finished downloads are
 * marked done in the store and handed to the installer, and their notification ids are queued so
 * they are cleared at the next install-count report.
 */
package com.beltenix.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.beltenix.adlib_android.AdActivity;
import com.beltenix.adlib_android.AdDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public final class DownloadManager
			implements DownloadListener{
	
	/**
	 * Shared instance; getInstance builds it from the first Context it receives and returns it
	 * unchanged for later Contexts.
	 */
	private static DownloadManager instance = null;
	private Notification notification;
	private Downloader task;
	private String downloadDir = "";
	HashMap taskIds = new HashMap();
	private ArrayList pendingIds = new ArrayList();
	Context context = null;
	private PendingIntent pendingIntent = null;
	private AdDatabase adStore = null;
	/**
	 * Last per-download notification id handed out; onTaskAdded increments it before use, so the
	 * first task gets 2 and the second gets 3.
	 */
	private int notifyId = 1;
	AdInstaller installer = null;
	/**
	 * Built while the manager is constructed, so messages from download threads are handled on
	 * that thread's looper.
	 */
	private Handler handler = new DownloadMessageHandler(this);
	NotificationManager notificationManager;	
	
	private DownloadManager(Context context){
		this.context = context;
		try {
			adStore = AdDatabase.getInstance(context, null);
			// The installer gets this manager as its listener and a still-empty directory, which
			// showStartNotification supplies later.
			installer = AdInstaller.getInstance(context, this, adStore, downloadDir);
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Timer timer = new Timer();			
			TimerTask task = new RefreshTask(this);
			//1秒后开始每20秒刷新下载信息
			timer.schedule(task, 1000, 20000); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		showStartNotification();
	}
	
	public static DownloadManager getInstance(Context cxt) {
		DownloadManager manager;
		
		if(instance != null) {
			manager = instance;
		} else {
			manager = new DownloadManager(cxt); 
			instance = manager;
		}
		
		return manager;
	}
	
	final void sendTickMessage() {
		Message msg = new Message();
		msg.what = 110;
		handler.sendMessage(msg);
	}
	
	public final void showStartNotification() {
		
		// The directory is looked up only while it is still empty, and it is passed to the
		// installer only once a non-empty value is found.
		if(downloadDir == "") {
			downloadDir = AdConfig.getDownloadDir();
		
			if(downloadDir != "") {
				installer.setDownloadDir(downloadDir);
			}
		}

		// The start notification stays up only while the store has pending pre-downloads;
		// otherwise any earlier one is cancelled.
		boolean needNotify = !adStore.isPredownloadEmpty();

		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification(android.R.drawable.stat_sys_download, "下载即将开始", System.currentTimeMillis());
		notification.setLatestEventInfo(context, "正在下载", "下载即将开始", pendingIntent);
		
		if(needNotify) {
			notificationManager.notify(11000, notification);
		} else {
			notificationManager.cancel(11000);
		}
		
		// Posts an immediate tick so the installer refreshes without waiting for the timer.
		sendTickMessage();
	}
	
	@Override
	public final void onNeedInstall(int count) {
  		 		
		//清除之前的installFinish
 		for(Object id : pendingIds) {
 			notificationManager.cancel((Integer)id);
 		}
   		 		
 		// A zero count removes the install prompt; otherwise the prompt shows the count, for
 		// example 3, and tapping it opens AdActivity.
 		if(count == 0) {
  			notificationManager.cancel(10000); 
  			
 		} else {
 			
 			Intent intent = new Intent(context, AdActivity.class);
 			intent.putExtra("INSTALL_MANAGER", true);
 			intent.putExtra("isWooboo", true);
 			intent.putExtra("SD_DB", false);
 			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
 			pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
 			notification = new Notification(android.R.drawable.stat_sys_download, "下载中心提示您", System.currentTimeMillis());
 			notification.setLatestEventInfo(context, "下载中心提示", "您有"+count+"款软件可以安装，点击查看", pendingIntent);
 			notificationManager.notify(10000, notification);
 		}
	}
	
	@Override
	public final void onTaskAdded(AdEntry entry) {
		// Entries are ignored until a download directory is known.
		if(downloadDir != "") {
			adStore.markDownloadFailed(entry.packageName);
			entry.savePath = downloadDir;
			task = new Downloader(context, entry, handler, adStore);
			// The id must be in taskIds before showProgressNotification runs, because that method
			// unboxes the lookup.
			notifyId++;
			taskIds.put(entry.packageName, notifyId);
			showProgressNotification(entry.packageName, 0);
			installer.putTask(entry.packageName, task);
			// The file name is known only after the Downloader constructor has resolved it.
			entry.fileName = task.getFileName();
			task.startThreads(); 	// 开始下载
		}
	}
	
	public final void onTaskFinished(String pkgName) {
		adStore.markDownloadDone(pkgName);
		// Needs the mapping made in onTaskAdded; if the package is missing, unboxing the lookup
		// throws.
		int key = (Integer) taskIds.get(pkgName);
		// Queued so the next onNeedInstall call cancels this package's progress notification.
		pendingIds.add(key);
		
		installer.install();
		installer.removeTask(pkgName);
	}
	
	public final void showProgress(String pkgName, int percent) {
		showProgressNotification(pkgName, percent);
	}
	
	@Override
	public final void onRefresh() {
		downloadDir = AdConfig.getDownloadDir();
	}


	public final void cancelTask(String packageName) {
		adStore.resetDownloadStatus(packageName);
		// The task slot is set to null rather than removed.
		installer.putTask(packageName, null);
		int key = (Integer) taskIds.get(packageName);
		notificationManager.cancel(key);
	}

	private void showProgressNotification(String pkgName, int percent) {
		int key = (Integer) taskIds.get(pkgName);
		AdEntry e = installer.getEntry(pkgName);
		
		// With no installer entry for the package, the notification is removed instead of updated.
		if (e == null) {
			notificationManager.cancel(key);
		} else {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification = new Notification(android.R.drawable.stat_sys_download, e.appName + "开始下载", System.currentTimeMillis());
			notification.setLatestEventInfo(context, "正在下载", e.appName + "已下载 " 
					+ Integer.valueOf(percent).toString() + "%", pendingIntent);
	    	notificationManager.notify(key, notification);
		}
	}
}
