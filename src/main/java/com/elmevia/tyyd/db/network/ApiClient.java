/*
 * Builds the query parameters for each server call and passes them to a per-endpoint connection
 * object, which runs the request asynchronously and answers through the caller's listener. The
 * single ApiClient comes from getInstance. Each connection is created on its first request and
 * reused afterwards, so a new request on an endpoint replaces the listener that connection holds.
 * The product key and version name are read from AppConfig, and noProxy is passed through
 * unchanged.
 */
package com.elmevia.tyyd.db.network;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.elmevia.tyyd.db.net.BaseRequest;
import com.elmevia.tyyd.db.model.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户端
 * 
 */
public final class ApiClient extends BaseRequest {

	private static ApiClient instance;

	private ProductInfoConn productInfoConn = null;
	private AudioListConn audioListConn = null;
	private PlayInfoConn playInfoConn = null;
	private FlowReportConn flowReportConn = null;
	private VersionCheckConn versionCheckConn = null;

	private ApiClient() {

	}

	/**
	 * synchronized so that two threads calling this for the first time at once cannot each create
	 * an instance.
	 */
	public static synchronized ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	/**
	 * pageIndex and pageSize are sent as the strings given; no range check is made here.
	 */
	public final void requestAudioList(AudioListListener listener,String pageIndex,String pageSize, boolean noProxy) {
		if (audioListConn == null) {
			audioListConn = new AudioListConn();
		}
		Map paramMap = new HashMap();
		paramMap.put("PID", AppConfig.appKey);
		paramMap.put("pageIndex", pageIndex);
		paramMap.put("pageSize", pageSize);
		audioListConn.request("http://service.example/ProductAudioInfo_dbs.aspx", 
				 paramMap,
				 listener,
				 noProxy);
	}


	public final void requestProductInfo(ProductInfoListener listener, boolean noProxy) {
		if (productInfoConn == null) {
			productInfoConn = new ProductInfoConn();
		}
		Map paramMap = new HashMap();
		paramMap.put("PID", AppConfig.appKey);
		productInfoConn.request("http://service.example/ProductInfo_dbs.aspx", 
				 paramMap,
				 listener,
				 noProxy);
	}

	/**
	 * index is not sent to the server; PlayInfoConn keeps it and returns it with the reply. This
	 * request uses the key "pid" in lowercase where the others use "PID".
	 */
	public final void requestPlayInfo( PlayInfoListener listener, String paid, int index, boolean noProxy) {
		if (playInfoConn == null) {
			playInfoConn = new PlayInfoConn();
		}
		Map paramMap = new HashMap();
		paramMap.put("pid", AppConfig.appKey);
		paramMap.put("paid", paid);
		playInfoConn.request("http://service.example/PlayInfo_dbs.aspx",
				paramMap,
				listener,
				index,
				noProxy);
	}
	
	public final void requestVersionCheck(VersionCheckListener listener,
			Context context, boolean noProxy) {

		if (versionCheckConn == null) {
			versionCheckConn = new VersionCheckConn();
		}
		Map paramMap = new HashMap();
		// Both IDs come from TelephonyManager and may be null; the checks below turn each null
		// into an empty string, so every map value is a string.
		String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			String software = android.os.Build.VERSION.RELEASE;
			
			String user_agent = android.os.Build.MODEL;
			System.out.println("software =" + software);
			System.out.println("user_agent =" + user_agent);

			if (imsi == null)
				imsi = "";
			if (software == null)
				software = "";
			if (user_agent == null)
				user_agent = "";
			if (imei == null)
				imei = "";
		
		paramMap.put("IMEI", imei);
		paramMap.put("IMSI", imsi);
		paramMap.put("UA", user_agent);
		paramMap.put("systeminfo", software);
		paramMap.put("V", AppConfig.versionName);
		versionCheckConn.request("http://service.example/Versioncheck.aspx",
				paramMap,
				listener,
				noProxy);
	}

	/**
	 * FlowReporter.reportFlow passes "1" for isQuit and FlowReportTask passes "0"; the byte counts
	 * and online minutes arrive already turned into strings.
	 */
	public final void reportFlow(String isQuit, String upFlow, String downFlow,
			String onlineTime, FlowReportListener listener,
			boolean noProxy) {

		if (flowReportConn == null) {
			flowReportConn = new FlowReportConn();
		}
		Map paramMap = new HashMap();
		paramMap.put("isquit", isQuit);
		paramMap.put("upflow", upFlow);
		paramMap.put("downflow", downFlow);
		paramMap.put("onlinetime", onlineTime);
		flowReportConn.request("http://service.example/flowReportrec.aspx",
				paramMap, listener, noProxy);
	}

}
