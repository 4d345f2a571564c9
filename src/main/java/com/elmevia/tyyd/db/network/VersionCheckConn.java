/*
 * Sends the version check with a GET request and parses the XML reply into a LoadingResult. The
 * result holds user details plus the current and new version, update prompt, status and file URL.
 * request clears the last result and stores the listener; onResult parses only a non-blank reply
 * that did not time out, and it always calls the listener. No empty result is made ahead of time:
 * the LoadingResult exists only once root has a child element, so the listener can receive null.
 */
package com.elmevia.tyyd.db.network;

import android.util.Log;

import com.elmevia.tyyd.db.net.HttpMethod;
import com.elmevia.tyyd.db.net.HttpTask;
import com.elmevia.tyyd.db.model.LoadingResult;
import com.elmevia.tyyd.db.model.UserInfo;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class VersionCheckConn extends HttpTask {

	private static VersionCheckConn instance = null;
	private VersionCheckListener listener = null;
	private LoadingResult versionInfo = null;

	public VersionCheckConn() {

	}

	/**
	 * Replaces every occurrence of strFrom with strTo, matching the text literally so "$$" is not
	 * read as a regular expression; returns null if any argument is null. Example: from "$$", to
	 * "\n", source "a$$b$$c". The first match at index 1 appends "a\n" and leaves "b$$c", the next
	 * appends "b\n" and leaves "c", then "c" is appended, giving "a\nb\nc".
	 */
	private static String replaceAll(String strFrom, String strTo,
			String strSource) {
		if (strSource == null || strFrom == null || strTo == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		int index = -1;
		while ((index = strSource.indexOf(strFrom)) != -1) {
			sb.append(strSource.substring(0, index) + strTo);
			strSource = strSource.substring(index + strFrom.length());
		}
		sb.append(strSource);
		return sb.toString();
	}

	private void parseVersionInfo(XmlPullParser parser) throws IOException,
			XmlPullParserException {

		parser.require(XmlPullParser.START_TAG, null, "root");
		while (parser.nextTag() != XmlPullParser.END_TAG) {
			// Created on the first child of root and reused for any later Info elements.
			if (versionInfo == null) {
				versionInfo = new LoadingResult();
			}
			// Each Info gets a fresh UserInfo linked to versionInfo, so user details from an
			// earlier Info are dropped.
			versionInfo.userInfo = new UserInfo(versionInfo);
			parser.require(XmlPullParser.START_TAG, null, "Info");
			while (parser.nextTag() != XmlPullParser.END_TAG) {
				String name = parser.getName();

				if (name.equals("UserInfo")) {
					// Reads UserInfo's children up to its end tag, after which the outer loop
					// moves on to the next element under Info; unknown children are read and
					// dropped.
					while (parser.nextTag() != XmlPullParser.END_TAG) {
						name = parser.getName();

						if (name.equals("Result")) {
							versionInfo.userInfo.result = parser.nextText();
							Log.e("myError",
									"Result = " + versionInfo.userInfo.result);
						} else if (name.equals("UserID")) {
							versionInfo.userInfo.userId = parser.nextText();
							Log.e("myError",
									"UserID = " + versionInfo.userInfo.userId);
						} else if (name.equals("TEL")) {
							versionInfo.userInfo.tel = parser.nextText();
							Log.e("myError", "Tel = " + versionInfo.userInfo.tel);
						} else if (name.equals("NickName")) {
							versionInfo.userInfo.nickName = parser.nextText();
							Log.e("myError", "NickName = "
									+ versionInfo.userInfo.nickName);
						} else if (name.equals("sex")) {
							versionInfo.userInfo.sex = parser.nextText();
							Log.e("myError", "sex = " + versionInfo.userInfo.sex);
						} else if (name.equals("age")) {
							versionInfo.userInfo.age = parser.nextText();
							Log.e("myError", "age = " + versionInfo.userInfo.age);
						} else if (name.equals("Province")) {
							versionInfo.userInfo.province = parser.nextText();
							Log.e("myError", "Province = "
									+ versionInfo.userInfo.province);
						} else {
							parser.nextText();
						}
					}
				} else if (name.equals("NowVersion")) {
					versionInfo.nowVersion = parser.nextText();
					Log.e("myError", "NowVersion = " + versionInfo.nowVersion);
				} else if (name.equals("NewVersion")) {
					versionInfo.newVersion = parser.nextText();
					Log.e("myError", "NewVersion = " + versionInfo.newVersion);
				} else if (name.equals("UpdateVersionPrompt")) {
					versionInfo.updatePrompt = parser.nextText();

					// The prompt marks line breaks with "$$", which become newlines here.
					versionInfo.updatePrompt = replaceAll("$$", "\n",
							versionInfo.updatePrompt);
					Log.e("myError", "UpdateVersionPrompt = "
							+ versionInfo.updatePrompt);
				} else if (name.equals("UpdateStatus")) {
					versionInfo.updateStatus = parser.nextText();
					Log.e("myError",
							"UpdateStatus = " + versionInfo.updateStatus);
				} else if (name.equals("VersionFileUrl")) {
					versionInfo.versionFileUrl = parser.nextText();
					Log.e("myError", "VersionFileUrl = "
							+ versionInfo.versionFileUrl);
				} else {
					parser.nextText();
				}

			}
			parser.require(XmlPullParser.END_TAG, null, "Info");
		}
		parser.require(XmlPullParser.END_TAG, null, "root");
	}

	public final void request(String url, Map paramMap,
			VersionCheckListener listener, boolean noProxy) {
		// Cleared so that a timed-out, blank or Info-less reply gives the listener null rather
		// than a stale result.
		versionInfo = null;
		this.listener = listener;
		
		connectAsync(url, paramMap, HttpMethod.GET, noProxy);
	}

	@Override
	public final void onResult(String result, boolean isTimeOut) {
		System.out.println("versioncheckconn execute");
		if (result != null && !isTimeOut && !"".equals(result.trim())) {

			try {
				StringReader sr = new StringReader(result);
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(sr);

				parser.next();
				parseVersionInfo(parser);
				parser.next();
				parser.require(XmlPullParser.END_DOCUMENT, null, null);
			} catch (XmlPullParserException e) {
				Log.e("mainLogic", e.getMessage(), e);
			} catch (IOException e) {
				Log.e("mainLogic", e.getMessage(), e);
			}
			// versionInfo may be null here, or partly filled if parsing failed midway.
			listener.onVersionCheck(versionInfo, isTimeOut);
		} else {
			listener.onVersionCheck(versionInfo, isTimeOut);
		}
	}
}
