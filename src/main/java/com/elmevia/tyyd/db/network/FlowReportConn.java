/*
 * Sends a traffic report with a GET request; onResult ignores the reply text and only tells the
 * stored listener whether the request timed out.
 */
package com.elmevia.tyyd.db.network;

import android.util.Log;

import com.elmevia.tyyd.db.net.HttpMethod;
import com.elmevia.tyyd.db.net.HttpTask;

import java.util.Map;

public final class FlowReportConn extends HttpTask {

	private FlowReportListener listener = null;

	public FlowReportConn() {

	}

	public final void request(String url, Map paramMap,
			FlowReportListener listener, boolean noProxy) {

		Log.e("myError", "MainPageConn getMainPage()");

		// Kept for onResult; a later request replaces it.
		this.listener = listener;

		connectAsync(url, paramMap, HttpMethod.GET, noProxy);
	}

	@Override
	public final void onResult(String result, boolean isTimeOut) {
		
		listener.onFlowReported(isTimeOut);
	}

}
