/*
 * Callback that receives the version check result, which may be null, and the timeout flag.
 */
package com.elmevia.tyyd.db.network;

import com.elmevia.tyyd.db.model.LoadingResult;

public interface VersionCheckListener {

	/** 网络返回数据 */
	public void onVersionCheck(LoadingResult versionCheck, boolean isTimeOut);
}
