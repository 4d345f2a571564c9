/*
 * Fetches the chapters before and after an audio item and parses the XML reply into a ChapterPair,
 * with Previous filling first and Next filling second. request stores the listener and the
 * caller's index and clears the last result. onResult makes a new pair and parses it only when the
 * reply is non-blank and did not time out. It always passes the pair and that same index to the
 * listener, logging any parse error first.
 */
package com.elmevia.tyyd.db.network;

import android.util.Log;

import com.elmevia.tyyd.db.net.HttpMethod;
import com.elmevia.tyyd.db.net.HttpTask;
import com.elmevia.tyyd.db.model.ChapterPair;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class PlayInfoConn extends HttpTask {

	private static PlayInfoConn instance = null;
	private PlayInfoListener listener = null;
	private ChapterPair playInfo = null;
	/**
	 * Not interpreted here; it is only handed back with the reply so the caller can tell which
	 * request it answers. It is -1 until the first request.
	 */
	private int index = -1;

	public PlayInfoConn() {

	}

	/**
	 * Expects root, then PlayInfo, then Previous followed by Next, each holding Pre- or
	 * Next-prefixed text elements. Several PlayInfo elements would overwrite the same pair.
	 */
	private void parsePlayInfo(XmlPullParser parser) throws IOException,
			XmlPullParserException {

		parser.require(XmlPullParser.START_TAG, null, "root");
		while (parser.nextTag() != XmlPullParser.END_TAG) {
			parser.require(XmlPullParser.START_TAG, null, "PlayInfo");
			while (parser.nextTag() != XmlPullParser.END_TAG) {
				// Each pass of this loop must start on Previous, and after Next closes, the
				// following tag must end PlayInfo. Any other layout throws XmlPullParserException,
				// which onResult logs before calling the listener.
				parser.require(XmlPullParser.START_TAG, null, "Previous");
				String name = parser.getName();
				System.out.println("======name======" + name);
				while (parser.nextTag() != XmlPullParser.END_TAG) {
					name = parser.getName();
					System.out.println("======name11======" + name);

					if (name.equals("PreID")) {
						playInfo.first.audioId = parser.nextText();
						Log.e("myError", "PreID = " + playInfo.first.audioId);
					} else if (name.equals("PreTitle")) {
						playInfo.first.title = parser.nextText();
						Log.e("myError", "PreTitle = " + playInfo.first.title);
					} else if (name.equals("PreLinkUrl")) {
						playInfo.first.linkUrl = parser.nextText();
						Log.e("myError",
								"PreLinkUrl = " + playInfo.first.linkUrl);
					} else if (name.equals("PreFileSize")) {
						playInfo.first.fileSize = parser.nextText();
						Log.e("myError",
								"preFileSize = " + playInfo.first.fileSize);
					} else if (name.equals("PreLength")) {
						playInfo.first.length = parser.nextText();
						Log.e("myError",
								"PreLength = " + playInfo.first.length);
					} else if (name.equals("PreIsFee")) {
						playInfo.first.isFee = parser.nextText();
					} else {
						parser.nextText();
					}

				}
				parser.require(XmlPullParser.END_TAG, null, "Previous");

				// nextTag steps over whitespace between the end of Previous and the start of Next.
				parser.nextTag();
				parser.require(XmlPullParser.START_TAG, null, "Next");
				while (parser.nextTag() != XmlPullParser.END_TAG) {
					name = parser.getName();

					if (name.equals("NextID")) {
						playInfo.second.audioId = parser.nextText();
						Log.e("myError", "NextID = " + playInfo.second.audioId);
					} else if (name.equals("NextTitle")) {
						playInfo.second.title = parser.nextText();
						Log.e("myError",
								"NextTitle = " + playInfo.second.title);
					} else if (name.equals("NextLinkUrl")) {
						playInfo.second.linkUrl = parser.nextText();
						Log.e("myError",
								"NextLinkUrl = " + playInfo.second.linkUrl);
					} else if (name.equals("NextFileSize")) {
						playInfo.second.fileSize = parser.nextText();
						Log.e("myError",
								"NextFileSize = " + playInfo.second.fileSize);
					} else if (name.equals("NextLength")) {
						playInfo.second.length = parser.nextText();
						Log.e("myError",
								"NextLength = " + playInfo.second.length);
					} else if (name.equals("NextIsFee")) {
						playInfo.second.isFee = parser.nextText();
					} else {
						parser.nextText();
					}

				}
				parser.require(XmlPullParser.END_TAG, null, "Next");

			}
			parser.require(XmlPullParser.END_TAG, null, "PlayInfo");
		}
		parser.require(XmlPullParser.END_TAG, null, "root");
	}

	public final void request(String url, Map paramMap,
			PlayInfoListener listener, int index, boolean noProxy) {

		this.index = index;
		this.listener = listener;
		// Cleared so that the reply fills a new ChapterPair rather than the last one.
		playInfo = null;
		connectAsync(url, paramMap, HttpMethod.GET, noProxy);
	}

	@Override
	public final void onResult(String result, boolean isTimeOut) {
		
		if (playInfo == null) {
			playInfo = new ChapterPair();
		}
		
		if (result != null && !isTimeOut && !"".equals(result.trim())) {
			Log.e("myError", "execute");
			try {
				StringReader sr = new StringReader(result);
				Log.e("myError", "!!!!!");
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(sr);

				// The first next() lands on the root tag that parsePlayInfo requires; after
				// parsing, the next event must be the document end or the error is logged.
				parser.next();
				parsePlayInfo(parser);
				parser.next();
				parser.require(XmlPullParser.END_DOCUMENT, null, null);
			} catch (XmlPullParserException e) {
				Log.e("MainLogic", e.getMessage(), e);
			} catch (IOException e) {
				Log.e("MainLogic", e.getMessage(), e);
			}
			// The timeout flag is not passed on, so a timed-out request reaches the listener as an
			// unfilled pair with its index.
			listener.onPlayInfo(playInfo, index);
		} else {
			listener.onPlayInfo(playInfo, index);
		}
	}
}
