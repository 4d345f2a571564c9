package com.elmevia.tyyd.db.network;

public interface FlowReportListener {

	/**
	 * 回执
	 * 
	 * @param isTimeOut
	 *            是否超时
	 */
	public void onFlowReported(boolean isTimeOut);
}
