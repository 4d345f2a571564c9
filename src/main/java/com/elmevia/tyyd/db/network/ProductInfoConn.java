/*
 * Fetches product details with a GET request and parses the XML reply into a FileInfo, storing
 * Title in fileName, Cover in fileUrl and Brief in fileKey. request stores the listener and clears
 * the last result. onResult makes a new FileInfo and parses it only when the reply is non-blank
 * and did not time out. It always calls the listener, logging any parse error first.
 */
package com.elmevia.tyyd.db.network;

import android.util.Log;

import com.elmevia.tyyd.db.net.HttpMethod;
import com.elmevia.tyyd.db.net.HttpTask;
import com.elmevia.tyyd.db.model.FileInfo;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class ProductInfoConn extends HttpTask {

	private static ProductInfoConn instance = null;
	private ProductInfoListener listener = null;
	private FileInfo productInfo = null;

	public ProductInfoConn() {

	}

	/**
	 * Each ProductInfo under root writes the same FileInfo, so with several of them the last one
	 * wins; other children are read and dropped.
	 */
	private void parseProductInfo(XmlPullParser parser) throws IOException,
			XmlPullParserException {

		parser.require(XmlPullParser.START_TAG, null, "root");
		while (parser.nextTag() != XmlPullParser.END_TAG) {
			parser.require(XmlPullParser.START_TAG, null, "ProductInfo");
			while (parser.nextTag() != XmlPullParser.END_TAG) {
				String name = parser.getName();

				if (name.equals("Title")) {
					productInfo.fileName = parser.nextText();
					Log.e("myError", "Title = " + productInfo.fileName);
				} else if (name.equals("Cover")) {
					productInfo.fileUrl = parser.nextText();
					Log.e("myError", "Cover = " + productInfo.fileUrl);
				} else if (name.equals("Brief")) {
					productInfo.fileKey = parser.nextText();
					Log.e("myError", "Brief = " + productInfo.fileKey);
				} else {
					parser.nextText();
				}

			}
			parser.require(XmlPullParser.END_TAG, null, "ProductInfo");
		}
		parser.require(XmlPullParser.END_TAG, null, "root");
	}

	public final void request(String url, Map paramMap,
			ProductInfoListener listener, boolean noProxy) {

		this.listener = listener;
		productInfo = null;
		connectAsync(url, paramMap, HttpMethod.GET, noProxy);
	}

	@Override
	public final void onResult(String result, boolean isTimeOut) {
		
		if (productInfo == null) {
			productInfo = new FileInfo();
		}
		
		if (result != null && !isTimeOut && !"".equals(result.trim())) {

			try {
				StringReader sr = new StringReader(result);
				Log.e("myError", "!!!!!");
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(sr);

				// The first next() lands on the root start tag; after parsing, the next event must
				// be the document end or an exception is logged.
				parser.next();
				parseProductInfo(parser);
				parser.next();
				parser.require(XmlPullParser.END_DOCUMENT, null, null);
			} catch (XmlPullParserException e) {
				Log.e("MainLogic", e.getMessage(), e);
			} catch (IOException e) {
				Log.e("MainLogic", e.getMessage(), e);
			}
			// Reached after a logged parse error too, so the listener may get a partly filled
			// FileInfo.
			listener.onProductInfo(productInfo, isTimeOut);
		} else {
			listener.onProductInfo(productInfo, isTimeOut);
		}
	}
}
