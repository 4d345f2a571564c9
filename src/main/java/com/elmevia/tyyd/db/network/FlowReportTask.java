/*
 * Timer job that FlowReporter runs each minute. Its 60th run sends a report with isQuit "0",
 * AppConfig's byte counts and the minutes since start, then zeroes the counters and its run count,
 * so each report covers one period.
 */
package com.elmevia.tyyd.db.network;

import com.elmevia.tyyd.db.model.AppConfig;

import java.util.TimerTask;

final class FlowReportTask extends TimerTask {

	final FlowReporter owner;

	FlowReportTask(FlowReporter owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			if (++owner.idleMinutes >= 60) {
				long endTime = System.currentTimeMillis();

				owner.api.reportFlow("0", ""
						+ AppConfig.requestBytes, ""
						+ AppConfig.responseBytes, ""
						+ (int) ((endTime - owner.startTime) / 1000 / 60),
						owner, FlowReporter.noProxy);

				AppConfig.requestBytes = 0;
				AppConfig.responseBytes = 0;

				owner.idleMinutes = 0;
			}

		} catch (Exception e) {

		}
	}

}
