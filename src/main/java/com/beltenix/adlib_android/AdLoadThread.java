/*
 * Fetches an ad on a background thread and posts it to the view's handler with what 1. Outside
 * test mode the ad is saved to AdDatabase, and its image bytes go in the Bundle under data.
 */
package com.beltenix.adlib_android;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

/**
 * 广告加载线程，在请求广告时开启
 */
final class AdLoadThread extends Thread {
	private BeltenixView view;
	
	AdLoadThread(BeltenixView beltenixView) {
		view = beltenixView;
	}
	
	@Override
	public final void run() {
		try {
			Context context = view.getContext();
			AdInfo adInfo = AdNetworkClient.requestAd(context);
			
			if (adInfo == null || adInfo.equals("")) {
				// A null ad is still posted, with what 1 and no Bundle, so the handler must accept
				// a null obj.
				Message message = new Message();
				message.obj = adInfo;// 把adInfo包装在message里面
				message.what = 1;// 用来区分这个消息
				view.handler.sendMessage(message);// call handler,message加入消息队列后执行handler的handleMessage(Message)
				return;
			}
			if (!AdParams.isTestMode()) {
				AdDatabase.getInstance(context, null).saveAd(adInfo);
			}
			
			final byte[] data = adInfo.fetchImageData(adInfo.getImageUrl());
			Message message = new Message();
			message.obj = adInfo;
			Bundle b = new Bundle();
			b.putByteArray("data", data);
			message.setData(b);
			message.what = 1;
			view.handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
