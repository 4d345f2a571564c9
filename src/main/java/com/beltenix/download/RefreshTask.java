/*
 * Timer task that, each time it fires, makes the manager post its tick message.
 */
package com.beltenix.download;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
	private DownloadManager manager;
	
	RefreshTask(DownloadManager controller) {
		this.manager = controller;
	}
	
	@Override
	public final void run() {
		manager.sendTickMessage();
	}

}
