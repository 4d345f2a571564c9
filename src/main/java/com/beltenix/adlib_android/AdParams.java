package com.beltenix.adlib_android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A JSON object of the ad service's protocol, and the library's settings and request parameters.
 */
public final class AdParams extends JSONObject {
	static final String VERSION = "2.2";
	private static final String HOST = "http://ads.example/sdk/";
	// paths by parameter type: 1 ad, 2 downloaded report, 3 installed report, 4 confirm message, 5 key, 6 update check
	private static final String[] PATHS = { "", "ad", "downloaded", "installed", "confirm", "key", "update" };

	private static boolean testMode;
	static Context context;
	private static String pid;
	private static String uid;
	private static String cns;
	private static String ml;
	private static String apn;
	private static String mi;
	private static String mid;
	private static int pit;
	private static int[] types;
	static String userAgent;

	public AdParams() {
	}

	public AdParams(Map map) {
		super(map);
	}

	public AdParams(String json) throws SdkException {
		try {
			JSONObject source = new JSONObject(json);
			Iterator keys = source.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				Object value = source.get(key);
				put(key, value instanceof JSONObject ? new AdParams(value.toString()) : value);
			}
		} catch (JSONException e) {
			throw new SdkException(e);
		}
	}

	public final void putFlag(String key) throws JSONException {
		put(key, true);
	}

	public static void setTestMode(boolean testing) {
		testMode = testing;
	}

	public static boolean isTestMode() {
		return testMode;
	}

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	private static String getMetaData(Context ctx, String name) {
		try {
			Bundle data = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			if (data != null && data.get(name) != null) {
				return String.valueOf(data.get(name));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getPidFromManifest(Context ctx) {
		return getMetaData(ctx, "BELTENIX_PID");
	}

	public static void setPid(Context ctx, String value) {
		pid = value;
	}

	public static String getMarketId(Context ctx) {
		return getMetaData(ctx, "BELTENIX_MARKET_ID");
	}

	public static void setMid(String value) {
		mid = value;
	}

	/**
	 * The IMEI.
	 */
	public static String getDeviceId(Context ctx) {
		return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	public static void setUid(String value) {
		uid = value;
	}

	/**
	 * The carrier's network code (MCC+MNC).
	 */
	public static String getCns(Context ctx) {
		return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
	}

	public static void setCnsCache(String value) {
		cns = value;
	}

	public static String getLanguageCode(Context ctx) {
		return ctx.getResources().getConfiguration().locale.getLanguage();
	}

	public static void setMl(String value) {
		ml = value;
	}

	public static void setApn(String value) {
		apn = value;
	}

	public static void setMi(String value) {
		mi = value;
	}

	public static void setPit(int value) {
		pit = value;
	}

	public static void setTypes(int[] value) {
		types = value;
	}

	public static void setUserAgent(String value) {
		userAgent = value;
	}

	/**
	 * The key of "sec" values: the one the key fetch stored, else the manifest's.
	 */
	public static String getSecKey(Context ctx) {
		String key = AdDatabase.getInstance(ctx, null).getSystemInfo("seckey");
		return key != null ? key : getMetaData(ctx, "BELTENIX_KEY");
	}

	/**
	 * Records this device's id in the database once; true while the recorded id is this device's.
	 */
	public static boolean syncWid(Context ctx) {
		AdDatabase db = AdDatabase.getInstance(ctx, null);
		if (db.getSystemInfo("wid") == null) {
			db.saveSystemInfo("wid", uid);
		}
		return uid != null && uid.equals(db.getSystemInfo("wid"));
	}

	/**
	 * Asks the ad service for a newer library; returns its file's url, or null.
	 */
	public static String requestUpdate() {
		String url = AdNetworkClient.request(getPath(6) + "?" + buildParamString(context, 6, new HashMap(), false), null);
		return FileUtil.isEmpty(url) ? null : url.trim();
	}

	public static String getPath(int type) {
		return HOST + PATHS[type];
	}

	/**
	 * The query parameters of a url, values as they stand.
	 */
	public static HashMap parseQuery(String url) {
		HashMap params = new HashMap();
		int start = url.indexOf('?');
		if (start >= 0) {
			String[] pairs = url.substring(start + 1).split("&");
			for (int i = 0; i < pairs.length; i++) {
				int eq = pairs[i].indexOf('=');
				if (eq > 0) {
					params.put(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
				}
			}
		}
		return params;
	}

	/**
	 * Puts every value of json into params and returns params.
	 */
	public static HashMap copyParams(HashMap params, AdParams json) {
		Iterator keys = json.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			params.put(key, json.opt(key));
		}
		return params;
	}

	public static String getFileName(String url) {
		int end = url.indexOf('?');
		String path = end >= 0 ? url.substring(0, end) : url;
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * The query string of a request of the given type: the library's parameters, the given ones and,
	 * with withLocation, the device's position.
	 */
	public static String buildParamString(Context ctx, int type, HashMap params, boolean withLocation) {
		StringBuilder sb = new StringBuilder();
		sb.append("t=").append(type).append("&ver=").append(VERSION);
		append(sb, "pid", pid);
		append(sb, "uid", uid);
		append(sb, "mid", mid);
		append(sb, "mi", mi);
		append(sb, "ml", ml);
		append(sb, "apn", apn);
		append(sb, "cns", cns);
		append(sb, "pit", String.valueOf(pit));
		append(sb, "net", String.valueOf(AdNetworkClient.getNetworkType()));
		if (types != null) {
			StringBuilder list = new StringBuilder();
			for (int i = 0; i < types.length; i++) {
				list.append(i > 0 ? "," : "").append(types[i]);
			}
			append(sb, "types", list.toString());
		}
		if (testMode) {
			append(sb, "test", "1");
		}
		if (withLocation) {
			append(sb, "ll", AdNetworkClient.getLatLng());
			append(sb, "loc", AdNetworkClient.getLocation());
		}
		for (Iterator i = params.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			append(sb, String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
		}
		return sb.toString();
	}

	private static void append(StringBuilder sb, String key, String value) {
		if (value != null) {
			sb.append('&').append(key).append('=').append(Uri.encode(value));
		}
	}

	/**
	 * A report (type 2 downloaded, 3 installed) as the complete url to request.
	 */
	public static String buildReportString(Context ctx, int type, AdParams info) {
		return getPath(type) + "?" + buildParamString(ctx, type, copyParams(new HashMap(), info), false);
	}

	/**
	 * The common parameters and the given ones, DES-encrypted with the sec key (hex).
	 */
	public static String buildEncryptedParams(Context ctx, HashMap params) {
		return DesEncryptor.encryptDes(buildParamString(ctx, 0, params, false), getSecKey(ctx));
	}
}
