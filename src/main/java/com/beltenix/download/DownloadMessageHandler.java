/*
 * Applies download events on the handler's thread. Message 110 is the tick from the timer or
 * showStartNotification and refreshes the installer. The other codes come from Downloader with the
 * package under "PKG" and update progress, finish a task, cancel it, or report a network error,
 * each by reading the message's Bundle and calling back into the manager or its installer.
 */
package com.beltenix.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class DownloadMessageHandler extends Handler {

	private DownloadManager manager;
	private Bundle bundle = null;
	
	DownloadMessageHandler(DownloadManager controller) {
		manager = controller;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		
		 	case 110:
		 		manager.installer.refresh();
		 		break;
		 		
			case 1110001:				
				bundle = msg.getData();
				manager.showProgress(bundle.getString("PKG"), bundle.getInt("PCT"));
				break;
				
			case 1110002:
				bundle = msg.getData();
				manager.onTaskFinished(bundle.getString("PKG"));
				break;
				
			case 1110003:
				bundle = msg.getData();
				manager.cancelTask(bundle.getString("PKG"));
				break;
			case 1110004:	
				bundle = msg.getData();
				String downloadingPkg =  bundle.getString("PKG");
				Toast.makeText(manager.context,"网络状况不佳，请稍候重试！", Toast.LENGTH_LONG).show();
				manager.installer.onDownloadError(downloadingPkg);
				// An error posted from the Downloader constructor arrives before onTaskAdded
				// registers an id, so the lookup is guarded.
				if (manager.taskIds.containsKey(downloadingPkg)) {
					int key = (Integer) manager.taskIds.get(downloadingPkg);
					manager.notificationManager.cancel(key);
				}
				break;
				
			default:
				break;
		}
	}
	
}
