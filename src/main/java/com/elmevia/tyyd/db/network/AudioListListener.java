/*
 * Callback that receives the parsed chapter list and whether the request timed out.
 */
package com.elmevia.tyyd.db.network;

public interface AudioListListener {
	
	/**
	 * @param bookInfo
	 *            网络返回数据
	 */
	public void onAudioList(com.elmevia.tyyd.db.model.BookInfo bookInfo,
			boolean isTimeOut);
}
