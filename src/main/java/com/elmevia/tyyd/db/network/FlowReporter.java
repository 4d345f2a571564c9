/*
 * Reports session traffic. The single instance starts a timer that runs FlowReportTask each minute
 * after a one-second delay, and reportFlow sends a report marked "1". Both send AppConfig's byte
 * counts and the whole minutes since construction through ApiClient, with this object as listener.
 * When a report completes while AppConfig.isOnline is set, the process is killed.
 */
package com.elmevia.tyyd.db.network;

import com.elmevia.tyyd.db.model.AppConfig;

import java.util.Timer;

public final class FlowReporter implements FlowReportListener {
	private static FlowReporter instance = null;
	ApiClient api = ApiClient.getInstance();

	public static boolean noProxy = false;
	int idleMinutes = 0;
	// the app's start: the online time reported is counted from here
	final long startTime = System.currentTimeMillis();

	private FlowReporter() {
		new Timer().schedule(new FlowReportTask(this), 1000, 60 * 1000);
	}

	/**
	 * noProxy takes effect only on the first call; later calls return the existing instance and
	 * ignore it.
	 */
	static public FlowReporter getInstance(Boolean noProxy) {
		if (instance == null) {
			FlowReporter.noProxy = noProxy;
			instance = new FlowReporter();
		}
		return instance;
	}

	public final void reportFlow() {
		long endTime = System.currentTimeMillis();

		api.reportFlow(
				"1",
				"" + AppConfig.requestBytes,
				"" + AppConfig.responseBytes,
				""
						+ (int) ((endTime - startTime) / 1000 / 60),
				this, noProxy);
		System.out
				.println("===flowRpt==(int)((endTime - TData.getInstance().startTime) / 1000 / 60)======"
						+ (endTime - startTime) / 1000 / 60);
	}

	@Override
	public final void onFlowReported(boolean isTimeOut) {
		if (AppConfig.isOnline) {
			System.out.println("===流量返回=退出===isTimeOut==" + isTimeOut);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
