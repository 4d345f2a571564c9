/*
 * Sends collected data through AdNetworkClient on its own thread, using the view's context.
 */
package com.beltenix.adlib_android;

/**
 * 预加载线程，发送收集的数据
 */
final class PreloadThread extends Thread {
	private BeltenixView view;

	PreloadThread(BeltenixView beltenixView) {
		view = beltenixView;
	}

	@Override
	public final void run() {
		AdNetworkClient.sendCollectionData(view.context);
	}
}
