package com.beltenix.adlib_android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beltenix.download.Downloader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The library's requests to the ad service, and the encoding of the database's stored columns.
 */
public final class AdNetworkClient {
	// DES key of the stored columns
	private static final String COLUMN_KEY = "bx2db.col";

	private static String latLng;
	private static String location;

	/**
	 * Requests an ad; null when there is none or the request fails.
	 */
	static AdInfo requestAd(Context context) {
		String json = request(AdParams.getPath(1) + "?" + AdParams.buildParamString(context, 1, new HashMap(), true), null);
		if (json == null) {
			return null;
		}
		try {
			AdParams ad = new AdParams(json);
			AdInfo adInfo = new AdInfo(context);
			adInfo.setClickUrl(ad.getString("clickurl"));
			adInfo.setDownloadUrl(ad.getString("clickurl"));
			adInfo.setImageUrl(ad.optString("imgurl"));
			adInfo.setActionType(ad.getInt("at"));
			adInfo.setDisplaySeconds(ad.optInt("style"));
			adInfo.setSignature(ad.optString("text"));
			adInfo.setAppId(ad.optString("appid"));
			adInfo.setMediaId(ad.optString("mid"));
			adInfo.setAreaId(ad.optString("areaid"));
			AdInfo.setAdType(ad.getInt("aid"));
			return adInfo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Asks the ad's click url for its click info (url, at, name); null when the request fails.
	 */
	static AdParams requestClickInfo(Context context, String url) {
		String json = request(url + (url.indexOf('?') >= 0 ? "&" : "?")
				+ AdParams.buildParamString(context, 0, new HashMap(), false), null);
		try {
			return json == null ? null : new AdParams(json);
		} catch (SdkException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends the unread saved messages to their urls and marks the sent ones read.
	 */
	public static void sendCollectionData(Context context) {
		AdDatabase db = AdDatabase.getInstance(context, null);
		HashMap messages = db.getUnreadMessages();
		for (Iterator i = messages.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			HashMap message = (HashMap) e.getValue();
			if (request((String) message.get("url"), message.get("msg") + "&sec=" + message.get("sec")) != null) {
				db.markMessageRead((Long) e.getKey());
			}
		}
	}

	/**
	 * GET (body null) or POST; the answer's text, or null when it fails.
	 */
	static String request(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (getUserAgent() != null) {
				conn.setRequestProperty("User-Agent", getUserAgent());
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				data.write(buf, 0, n);
			}
			in.close();
			return new String(data.toByteArray(), "UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String getUserAgent() {
		return AdParams.userAgent;
	}

	/**
	 * 1 Wi-Fi, 2 mobile network.
	 */
	static int getNetworkType() {
		NetworkInfo info = null;
		if (AdParams.context != null) {
			info = ((ConnectivityManager) AdParams.context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
		}
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	static String getLatLng() {
		return latLng;
	}

	static void setLatLng(String value) {
		latLng = value;
	}

	static String getLocation() {
		return location;
	}

	static void setLocation(String value) {
		location = value;
	}

	/**
	 * The stored form of a column value (DES, hex); null stays null.
	 */
	public static String encrypt(String s) {
		try {
			return s == null ? null : Downloader.encrypt(s, Downloader.createKeySpec(COLUMN_KEY));
		} catch (InvalidKeyException e) {
			return null;
		}
	}

	/**
	 * A column value back from its stored form; null stays null.
	 */
	public static String decrypt(String s) {
		try {
			return s == null ? null : Downloader.decrypt(s, Downloader.createKeySpec(COLUMN_KEY));
		} catch (InvalidKeyException e) {
			return null;
		}
	}
}
