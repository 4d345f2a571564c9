/*
 * Timer task that, on each run, posts a message with what 100 to the view's handler, so the
 * refresh runs on the handler's thread rather than the timer thread.
 */
package com.beltenix.adlib_android;

import android.os.Message;

import java.util.TimerTask;

/**
 * 广告定时刷新任务
 */
final class RefreshTask extends TimerTask {
	private BeltenixView view;
	
	RefreshTask(BeltenixView beltenixView) {
		view = beltenixView;
	}
	
	@Override
	public final void run() {
		Message message = new Message();
		message.what = 100;
		view.handler.sendMessage(message);
	}
}
