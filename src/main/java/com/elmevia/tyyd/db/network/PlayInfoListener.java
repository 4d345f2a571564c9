/*
 * Callback that receives the previous and next chapter pair and the index given with the request.
 */
package com.elmevia.tyyd.db.network;

import com.elmevia.tyyd.db.model.ChapterPair;

public interface PlayInfoListener {

	/**
	 * @param playInfo
	 *            网络返回数据
	 */
	public void onPlayInfo(
			ChapterPair playInfo, 
			int index);
}
