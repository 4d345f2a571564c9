/*
 * Fetches a product's audio chapter list with a GET request and parses the XML reply into a
 * BookInfo for the listener. request stores the listener and clears the last result. onResult,
 * called when the response arrives, makes a new BookInfo and parses it only when the reply is
 * non-blank and did not time out. It calls the listener in every case, and after a logged parse
 * error that listener gets the partly filled object.
 */
package com.elmevia.tyyd.db.network;

import android.util.Log;

import com.elmevia.tyyd.db.net.HttpMethod;
import com.elmevia.tyyd.db.net.HttpTask;
import com.elmevia.tyyd.db.model.BookInfo;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class AudioListConn extends HttpTask {

	private static AudioListConn instance = null;
	private AudioListListener listener = null;
	private BookInfo audioList = null;

	public AudioListConn() {

	}

	/**
	 * Expects ProductAudioList, whose first five attributes go to BookInfo.parse by position, so
	 * their order in the reply matters. Each ProductAudio child then fills chapters[i]; any other
	 * element is read as text and dropped, which keeps the loop on tags.
	 */
	private void parseAudioList(XmlPullParser parser) throws IOException,
			XmlPullParserException {

		parser.require(XmlPullParser.START_TAG, null, "ProductAudioList");
		audioList.parse(parser.getAttributeValue(0),
				parser.getAttributeValue(1),
				parser.getAttributeValue(2),
				parser.getAttributeValue(3), parser.getAttributeValue(4));

		// i counts ProductAudio elements: the third one writes chapters[2], so chapters must
		// already hold an entry at each index reached.
		int i = 0;
		while (parser.nextTag() != XmlPullParser.END_TAG) {

			System.out.println("===i=======" + i);

			parser.require(XmlPullParser.START_TAG, null, "ProductAudio");
			while (parser.nextTag() != XmlPullParser.END_TAG) {
				String name = parser.getName();

				if (name.equals("ID")) {
					audioList.chapters[i].audioId = parser.nextText();
					Log.e("myError", "ID = " + audioList.chapters[i].audioId);
				} else if (name.equals("Title")) {
					audioList.chapters[i].title = parser.nextText();
					Log.e("myError", "Cover = " + audioList.chapters[i].title);
				} else if (name.equals("LinkUrl")) {
					audioList.chapters[i].linkUrl = parser.nextText();
					Log.e("myError",
							"Cover = " + audioList.chapters[i].linkUrl);
				} else if (name.equals("FileSize")) {
					audioList.chapters[i].fileSize = parser.nextText();
					Log.e("myError",
							"Brief = " + audioList.chapters[i].fileSize);
				} else if (name.equals("Length")) {
					audioList.chapters[i].length = parser.nextText();
					Log.e("myError",
							"Brief = " + audioList.chapters[i].length);
				} else if (name.equals("IsFee")) {
					audioList.chapters[i].isFee = parser.nextText();
				} else {
					parser.nextText();
				}

			}
			parser.require(XmlPullParser.END_TAG, null, "ProductAudio");

			i++;
		}
		parser.require(XmlPullParser.END_TAG, null, "ProductAudioList");

	}

	public final void request(String url, Map paramMap,
			AudioListListener listener, boolean noProxy) {

		this.listener = listener;
		// Cleared so that onResult builds a new BookInfo for this reply instead of filling the
		// previous one.
		audioList = null;
		connectAsync(url, paramMap, HttpMethod.GET, noProxy);
	}

	@Override
	public final void onResult(String result, boolean isTimeOut) {
		
		if (audioList == null) {
			audioList = new BookInfo();
		}
		
		if (result != null && !isTimeOut && !"".equals(result.trim())) {

			try {
				StringReader sr = new StringReader(result);
				Log.e("myError", "!!!!!");
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(sr);

				// The first next() moves from the document start onto the root tag that
				// parseAudioList requires; after parsing, the next event must be the document end
				// or the error is logged.
				parser.next();
				parseAudioList(parser);
				parser.next();
				parser.require(XmlPullParser.END_DOCUMENT, null, null);
			} catch (XmlPullParserException e) {
				Log.e("MainLogic", e.getMessage(), e);
			} catch (IOException e) {
				Log.e("MainLogic", e.getMessage(), e);
			}
			listener.onAudioList(audioList, isTimeOut);
		} else {
			listener.onAudioList(audioList, isTimeOut);
		}
	}
}
