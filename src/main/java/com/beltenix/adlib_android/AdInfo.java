/*
 * Holds one ad's fields and turns a click on it into an action. handleClick checks the download
 * address and SD card, then starts a worker thread. performClick, which is static, asks
 * AdNetworkClient for click information and records the click in AdDatabase. Then, by actionType,
 * it either builds and starts an Intent or hands a download to the listener. The ad type and the
 * last click response are static, so every instance and every click shares them. fetchImageData
 * reads an ad image from the database cache or over HTTP, while equals and hashCode both go
 * through toString, which returns clickUrl.
 */
package com.beltenix.adlib_android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 广告信息Bean。
 */
@SuppressWarnings("rawtypes")
final class AdInfo {
	/**
	 * 详见{@link #getActionType()}的说明。
	 */
	protected int actionType;
	/**
	 * 详见{@link #getDisplaySeconds()}的说明。
	 */
	protected int displaySeconds;
	/**
	 * 媒体Id
	 */
	String mediaId;

	/**
	 * 区域Id
	 */
	String areaId;
	/**
	 * 点击地址，同时作为{@link #toString()}的结果
	 */
	protected String clickUrl = null;
	
	/**
	 * 广告签名
	 */
	private String signature;
	
	// ------------------------------------------------------------------------------------------------------------
	Context context;
	AdListener listener;
	Intent intent;
	/**
	 * 应用下载地址
	 */
	protected String downloadUrl = null;
	/**
	 * 图片地址
	 */
	protected String imageUrl = null;
	/**
	 * 应用Id
	 */
	String appId = null;
	// ------------------------------------------------------------------------------------------------------------
	/**
	 * 广告类型
	 */
	static int adType;
	
	/**
	 * Replaced at the start of each performClick call and shared by every instance.
	 */
	static AdParams jsonParams;

	public AdInfo(Context c) {
		context = c;
	}

	/**
	 * This constructor leaves context null, so setContext must be called before handleClick or
	 * fetchImageData, which pass the context to Toast, AdDatabase and startActivity.
	 */
	public AdInfo() {
	}

	public static int getAdType() {
		return adType;
	}

	public static void setAdType(int type) {
		adType = type;
	}

	/**
	 * 处理广告点击：请求点击信息，并根据点击行为打开相应界面或开始下载。
	 * 
	 * @param adInfo
	 *            被点击的广告
	 */
	static void performClick(AdInfo adInfo) {
		// actionType is read before any network work; it selects the branch of the switch below.
		int type = adInfo.actionType;
		jsonParams = new AdParams();
		String url;
		// With adType 0 no request is made: url is fixed, jsonParams stays empty and onClickStart
		// is not called, though onClickEnd still is at the end.
		if (adType == 0) {
			url = "http://ads.example/push/verify.html";
		} else {
			if (adInfo.listener != null) {
				adInfo.listener.onClickStart();
			}
			// The click info request uses downloadUrl as its address; a null result ends the click
			// with onClickEnd, then onClickFailed, and nothing is launched.
			if ((jsonParams = AdNetworkClient.requestClickInfo(adInfo.context, adInfo.downloadUrl)) == null) {
				if (adInfo.listener != null) {
					adInfo.listener.onClickEnd();
				}
				if (adInfo.listener != null) {
					adInfo.listener.onClickFailed();
				}
				return;
			}
			// A response holding an error key ends the click with onClickEnd only, not
			// onClickFailed.
			if (jsonParams.has("error")) {
				if (adInfo.listener != null) {
					adInfo.listener.onClickEnd();
				}
				return;
			}
			url = null;
			if (jsonParams != null) {
				try {
					// The click is saved before url is read, so it is recorded even when
					// getString("url") throws; a missing "at" is stored as an empty string.
					AdDatabase db = AdDatabase.getInstance(adInfo.context, null);
					if (jsonParams.has("at")) {
						db.saveClickAd(adInfo, jsonParams.getString("at"));
					} else {
						db.saveClickAd(adInfo, "");
					}
					url = jsonParams.getString("url");
					try {
						// The response url is URL-encoded; for example %7C decodes to "|", which
						// the pipe-splitting cases below depend on.
						url = URLDecoder.decode(url, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// These keys are added after url is read so they travel in the jsonRtn extra
					// or the download payload; if getString throws, they are skipped and url stays
					// null, so nothing is launched.
					jsonParams.put("appid", adInfo.appId);
					jsonParams.put("aid", Integer.valueOf(adType).toString());
					jsonParams.put("mid", adInfo.mediaId);
					jsonParams.put("areaid", adInfo.areaId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// A null or empty url skips the switch entirely, but the listener still gets onClickEnd
		// below.
		if (url != null && !"".equals(url)) {
			adInfo.intent = new Intent();
			// Each case fills adInfo.intent from url; an unlisted type reaches startActivity with
			// a bare Intent, whose failure is caught and logged.
			switch (type) {
				case 1:
				case 2:
					try {
						// url is taken out of the payload because it goes as its own realURL
						// extra, while the intent data is downloadUrl rather than the decoded url.
						jsonParams.remove("url");
						adInfo.intent = new Intent(adInfo.context, AdActivity.class);
						adInfo.intent.setData(Uri.parse(adInfo.downloadUrl));
						adInfo.intent.putExtra("realURL", url);
						adInfo.intent.putExtra("iswooboo", true);
						adInfo.intent.putExtra("jsonRtn", jsonParams.toString());
					} catch (NullPointerException e) {
						// ignored
					}
					break;
				case 3:
					try {
						// The file name comes from the response, URL-decoded, and defaults to
						// application.apk when absent or blank.
						String name = "";
						if (jsonParams.has("name")) {
							name = jsonParams.getString("name");
							try {
								name = URLDecoder.decode(name, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						if (name == null || name.trim().length() == 0) {
							name = "application.apk";
						}
						// url and name are removed so both report strings and the payload carry
						// only the remaining keys; clickTime is passed as milliseconds in text.
						jsonParams.put("aid", Integer.valueOf(adType).toString());
						jsonParams.remove("url");
						jsonParams.remove("name");
						long clickTime = System.currentTimeMillis();
						String reportStart = AdParams.buildReportString(adInfo.context, 2, jsonParams);
						String reportFinish = AdParams.buildReportString(adInfo.context, 3, jsonParams);
						String commonParams = AdParams.buildParamString(adInfo.context, 0, new HashMap(), false);
						if (adInfo.listener != null) {
							adInfo.listener.startDownload(adInfo.context, url, Long.valueOf(clickTime).toString(), name,
									jsonParams.toString(), reportStart, reportFinish, commonParams);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 4:
				case 5:
				case 6:
				case 7:
				case 10:
				case 11:
					try {
						// Types 4 to 7, 10 and 11 open the trimmed url with ACTION_VIEW.
						String target = url.trim();
						adInfo.intent.setAction(Intent.ACTION_VIEW);
						adInfo.intent.setData(Uri.parse(target));
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					break;
				case 8:
					try {
						// For example, url 12345 becomes tel:12345, which ACTION_DIAL shows in the
						// dialer without placing the call.
						url = "tel:" + url;
						adInfo.intent.setAction(Intent.ACTION_DIAL);
						adInfo.intent.setData(Uri.parse(url));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 9: {
					String location;
					String label;
					// Splits at the first "|": "a,b|Shop" gives location a,b and label Shop; with
					// no "|", the label is fixed text.
					if (url.contains("|")) {
						int index = url.indexOf("|");
						location = url.substring(0, index);
						label = url.substring(index + 1);
					} else {
						label = "I am here";
						location = url;
					}
					try {
						adInfo.intent.setAction(Intent.ACTION_VIEW);
						adInfo.intent.setData(Uri.parse("http://maps.google.com/maps?q=" + location + "(" + label + ")&z=16"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				case 12: {
					String number;
					String body = null;
					// Same first-"|" split: "100|hi" targets smsto:100 with body hi; without "|",
					// the body extra stays null.
					if (url.contains("|")) {
						int index = url.indexOf("|");
						number = url.substring(0, index);
						body = url.substring(index + 1);
					} else {
						number = url;
					}
					try {
						adInfo.intent.setAction(Intent.ACTION_SENDTO);
						adInfo.intent.setData(Uri.parse("smsto:" + number));
						adInfo.intent.putExtra("sms_body", body);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				// Expects address|subject|text; with no "|", only the address is set and the
				// subject and text extras are null.
				case 13: {
					String address = url;
					try {
						adInfo.intent.setAction(Intent.ACTION_SEND);
						String subject;
						String text;
						if (url.contains("|")) {
							String[] fields = splitPipeFields(url);
							address = fields[0];
							subject = fields[1];
							text = fields[2];
						} else {
							subject = null;
							text = null;
						}
						adInfo.intent.setData(Uri.parse(address));
						// EXTRA_EMAIL takes a String array, so the single address is wrapped.
						String[] addresses = {address};
						adInfo.intent.putExtra(Intent.EXTRA_EMAIL, addresses);
						adInfo.intent.putExtra(Intent.EXTRA_TEXT, text);
						adInfo.intent.putExtra(Intent.EXTRA_SUBJECT, subject);
						adInfo.intent.setType("message/rfc822");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				default:
					break;
			}
			// Type 3 only hands the download to the listener, so no activity starts;
			// FLAG_ACTIVITY_NEW_TASK is required because context need not be an Activity.
			if (type != 3) {
				adInfo.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					adInfo.context.startActivity(adInfo.intent);
				} catch (Exception e) {
					e.printStackTrace();
					Log.w("AdLib SDK 2.2", "Could not intent to " + url);
				}
			}
		}
		// Reached on every path except the two early returns, which call onClickEnd themselves.
		if (adInfo.listener != null) {
			adInfo.listener.onClickEnd();
		}
	}

	/**
	 * 将以"|"分隔的字符串拆分为三段
	 * @param value
	 */
	static String[] splitPipeFields( String value )
	{
		// Cuts at the first two "|" only: "a|b|c|d" gives a, b and c|d. With a single "|", the
		// second indexOf is -1 and substring throws StringIndexOutOfBoundsException.
		int n;
		String[] ret = new String[3];
		n = value.indexOf("|");
		ret[0] = value.substring(0,n);
		value = value.substring(n+1);
		n = value.indexOf("|");
		ret[1] = value.substring(0,n);
		value = value.substring(n+1);
		ret[2] = value;
		return ret;
	}

	/**
	 * 如果广告需要跳转，传递context参数。
	 * 
	 * @param c
	 * @see #getActionType()
	 * @see #getClickUrl()
	 */
	public final void setContext(Context c) {
		context = c;
	}

	public final void setListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * 
	 * @param areaId
	 *            区域Id
	 */
	public final void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	/**
	 * @return 区域Id
	 */
	public final String getAreaId() {
		return areaId;
	}

	public final void setActionType(int actionType) {
		this.actionType = actionType;
	}

	/**
	 * 
	 * @param mediaId
	 *            媒体Id
	 */
	public final void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	/**
	 * @return 媒体Id
	 */
	public final String getMediaId() {
		return mediaId;
	}

	public final void setDisplaySeconds(int displaySeconds) {
		this.displaySeconds = displaySeconds;
	}

	/**
	 * @param appId
	 *            应用Id
	 */
	public final void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * @return 应用Id
	 */
	public final String getAppId() {
		return appId;
	}

	/**
	 * @param inClickUrl
	 */
	protected final void setClickUrl(String inClickUrl) {
		clickUrl = inClickUrl;
	}

	/**
	 * @return 签名
	 */
	protected final String getSignature() {
		return signature;
	}

	/**
	 * @param signature
	 */
	protected final void setSignature(String signature) {
		this.signature = signature;
	}

	@Override
	public final boolean equals(Object o) {
		boolean b = false;
		if (o instanceof AdInfo) {
			// String.valueOf turns a null clickUrl into the text "null", so two ads without a
			// clickUrl compare equal; hashCode follows the same rule.
			if (String.valueOf(this.toString()).equals(String.valueOf(o.toString()))) {
				b = true;
			}
		}
		return b;
	}

	public final String getClickUrl() {
		return clickUrl;
	}

	/**
	 * 设置应用下载地址
	 * @param downloadUrl
	 */
	public final void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	/**
	 * @return 图片地址
	 */
	public final String getImageUrl() {
		return this.imageUrl;
	}
	
	public final void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	/**
	 * 
	 * @return 应用下载地址
	 */
	public final String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * 获取图片数据，数据库有缓存
	 * 
	 * @return 图片数据，获取失败时为null
	 */
	protected final synchronized byte[] fetchImageData(String imageUrl) {
		System.out.println("getImgData_StartTime:"+System.currentTimeMillis());
		byte[] retval = null;

		// Runs under this ad's lock, so two calls on one AdInfo never download at once; the cache
		// is checked first, and a null or empty URL returns null only after a cache miss.
		AdDatabase db = AdDatabase.getInstance(context, null);
		if (db.hasAdImage(imageUrl)) {
			retval = db.getAdImage(imageUrl);
		} else {
			if (imageUrl == null || imageUrl.length() == 0) {
				return(retval);
			}

			URL url = null;
			HttpURLConnection conn = null;
			InputStream urlStream = null;

			try {
				url = new URL(imageUrl);
			} catch (MalformedURLException e2) {
				e2.printStackTrace();
				return(retval);
			}

			try {
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("User-Agent", AdNetworkClient.getUserAgent());
				// Zero means no connect or read timeout, so the call can block its thread
				// indefinitely; AdLoadThread calls it from its own thread.
				conn.setConnectTimeout(0);
				conn.setReadTimeout(0);
				conn.setUseCaches(true);
				conn.setDoInput(true);
				urlStream = conn.getInputStream();
				
				try {
					// getContentLength returns -1 when the length is unknown, leaving retval null.
					// Reads take at most 512 bytes and never pass contentLength; for example, 1300
					// bytes are read as 512, 512 and 276.
					int contentLength = conn.getContentLength();
					if (contentLength >= 0) {
						retval = new byte[contentLength];
						byte[] temp = new byte[512];
						int readLen = 0;
						int destPos = 0;
						while (destPos < contentLength
								&& (readLen = urlStream.read(temp, 0, Math.min(temp.length, contentLength - destPos))) > 0) {
							System.arraycopy(temp, 0, retval, destPos, readLen);
							destPos += readLen;
						}
						// A stream that ends early discards the partial bytes, so nothing
						// truncated reaches the cache.
						if (destPos < contentLength) {
							retval = null;
						}
					}
				} catch (Error e) {
					// An Error here, such as OutOfMemoryError from allocating contentLength bytes,
					// drops the result.
					retval = null;
				}
				
				// save the image to database
				if (retval != null) {
					db.saveAdImage(imageUrl, retval);
				}
			} catch (IOException e) {
				retval = null;
			} catch (Error e) {
				// Do nothing
			} finally {
				if (urlStream != null) {
					try {
						urlStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return retval;
	}

	@Override
	public final int hashCode() {
		return String.valueOf(this.toString()).hashCode();
	}

	/**
	 * @return 广告点击行为
	 */
	public final int getActionType() {
		return actionType;
	}

	/**
	 * @return 广告展示秒数
	 */
	public final int getDisplaySeconds() {
		return displaySeconds;
	}
	
	/**
	 * 处理广告点击，在新线程中执行点击行为。<br />
	 * 非测试模式下，下载类广告在没有SD卡时弹出Toast提示。
	 */
	public final void handleClick() {
		// Nothing happens without a downloadUrl, since performClick uses it as the click request
		// address.
		if(downloadUrl != null && !"".equals(downloadUrl)) {
			if(!AdParams.isTestMode()) {
				// The SD card check applies only to action type 3 and only outside test mode; test
				// mode uses RedirectResolver instead of AdFetchThread.
				if(actionType == 3 && !FileUtil.hasSdCard()) {
					Toast.makeText(context, "您没有SD卡，操作无法进行！", Toast.LENGTH_SHORT).show();
				} else {
					new AdFetchThread(this).start();// call run();
				}
			} else {
				new RedirectResolver(this).start();
			}
		}

		return;
	}

	/**
	 * @return clickUrl
	 */
	@Override
	public final String toString() {
		// Returns null when no clickUrl was set.
		return clickUrl;
	}
}
