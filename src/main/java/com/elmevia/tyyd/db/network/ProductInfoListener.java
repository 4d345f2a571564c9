/*
 * Callback that receives the parsed product details and whether the request timed out.
 */
package com.elmevia.tyyd.db.network;

public interface ProductInfoListener {

	/**
	 * @param productInfo
	 *            网络返回数据
	 */
	public void onProductInfo(com.elmevia.tyyd.db.model.FileInfo productInfo,
			boolean isTimeOut);
}
