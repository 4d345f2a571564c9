package com.beltenix.adlib_android;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

/**
 * This thread is responsible for following URL redirects and then starting the
 * new activity with the final destination.
 */
final class RedirectResolver extends Thread {

	private AdInfo ad;

	/**
	 * Constructor.
	 * 
	 * @param adInfo
	 *            The ad to resolve the redirect for.
	 */
	RedirectResolver(AdInfo adInfo) {
		this.ad = adInfo;
	}

	/**
	 * Actual method to do the following redirects in a separate thread. Uses
	 * java.net.URL to follow the redirects, reads the final destination URL
	 * from the response and then starts a new activity to handle it according
	 * to the ad's action type. If something goes wrong, no activity is started.
	 * 
	 * Note: any statement blocks within this method that call out are placed in
	 * try-finally blocks. Otherwise, if something goes wrong with the outlying
	 * method, the stream could be left open.
	 */
	public final void run() {
		InputStream is = null;
		HttpURLConnection con = null;
		String finalUrl = null;

		int netType;

		int actionType = ad.actionType;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte byteChunk[];

		netType = AdNetworkClient.getNetworkType();
		
		try {
			if (ad.listener != null) {
				ad.listener.onAdReady();
			}
			URL url = new URL(ad.downloadUrl);

			if (netType == 1 || netType == 2) {
				con = (HttpURLConnection) url.openConnection();
			} else if (netType == 3) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, 
						new InetSocketAddress("10.0.0.172",80));
				con = (HttpURLConnection) url.openConnection(proxy);
			}

			if (con != null) {
				HttpURLConnection.setFollowRedirects(true);
				con.setConnectTimeout(10000);
				con.setReadTimeout(10000);
			}
			con.setRequestProperty("User-Agent", AdNetworkClient
					.getUserAgent());
			con.connect();
			sleep(600);

			is = con.getInputStream();

			if (is != null) {
				byteChunk = new byte[1024];
				int n;

				while ((n = is.read(byteChunk)) != -1) {
					baos.write(byteChunk, 0, n);
				}

				finalUrl = new String(baos.toByteArray());
			}

		} catch (InterruptedException exc) {
			exc.printStackTrace();
			Log.w("Acme SDK 2.2", "The thread is wrong when get " +
					"inputstream from " +ad.downloadUrl);

		} catch (MalformedURLException mfue) {
			Log.w("Acme SDK 2.2",
					"Malformed click URL.  Will try to follow anyway."
							+ ad.downloadUrl);

		} catch (IOException ie) {
			Log
					.w(
							"Acme SDK 2.2",
							"Could not determine final click destination URL.  Will try to follow anyway.  "
									+ ad.downloadUrl);

		} finally {

			try {
				baos.close();

				if (is != null)
					is.close();

				if (con != null)
					con.disconnect();

			} catch (Exception e) {
				Log.w("Acme SDK 2.2", "Could not close stream" + finalUrl);
			}
		}
		
		if (finalUrl != null && !"".equals(finalUrl)) {
			ad.intent = new Intent();

			switch (actionType) {
			case 1:
			case 2:
				try {
					ad.intent = new Intent(ad.context, AdActivity.class);
					ad.intent.setData(Uri.parse(ad.downloadUrl));
					ad.intent.putExtra("realURL", finalUrl);
					ad.intent.putExtra("iswooboo", true);
				} catch (NullPointerException npe) {
				}
				break;
			case 3:
				try {
					ad.intent.setAction(Intent.ACTION_VIEW);
					ad.intent.setData(Uri.parse(finalUrl));
				} catch (NullPointerException npe) {
					npe.printStackTrace();
				}
				break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 10:
			case 11:
				try {
					ad.intent.setAction(Intent.ACTION_VIEW);
					ad.intent.setData(Uri.parse(finalUrl.trim()));
				} catch (NullPointerException npe) {
					npe.printStackTrace();
				}
				break;
			case 8:
				try {
					finalUrl = "tel:" + finalUrl;
					ad.intent.setAction(Intent.ACTION_DIAL);
					ad.intent.setData(Uri.parse(finalUrl));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 9:
				String location = finalUrl;
				String label = "I am here"; // Default; if we don't get it from the parse below
													// it is at least there
				try 
				{				
					if (finalUrl.contains("|")) 
					{
						int pipePos = finalUrl.indexOf("|");
						
						location = finalUrl.substring(0, pipePos);
						label = finalUrl.substring(pipePos + 1);
					}
	
					ad.intent.setAction(Intent.ACTION_VIEW);
					ad.intent.setData(Uri.parse("http://maps.google.com/maps?q="+ location + "(" + label + ")&z=16"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 12:
				String recipNum = finalUrl;
				String messageBody = null;
				if (finalUrl.contains("|")) {
					int pipePos = finalUrl.indexOf("|");
					recipNum = finalUrl.substring(0, pipePos);
					messageBody = finalUrl.substring(pipePos + 1);
				}

				try {
					ad.intent.setAction(Intent.ACTION_SENDTO);
					ad.intent.setData(Uri.parse("smsto:" + recipNum));
					ad.intent.putExtra("sms_body", messageBody); 
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 13:
				try {
					String to = finalUrl;
					String body = null;
					String subject = null;
					
					ad.intent.setAction(Intent.ACTION_SEND);
					
					if (finalUrl.contains("|")) {	
						String params[] = AdInfo.splitPipeFields(finalUrl);
						to = params[0];
						subject = params[1];
						body = params[2];
					}
					final String addresses[] = {to}; 
					ad.intent.setData(Uri.parse(to));
					ad.intent.putExtra(Intent.EXTRA_EMAIL, addresses);
					ad.intent.putExtra(Intent.EXTRA_TEXT, body);
					ad.intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					ad.intent.setType("message/rfc822");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			ad.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			try {
				ad.context.startActivity(ad.intent);
			} catch(Exception e) {
				e.printStackTrace();
				Log.w("Acme SDK 2.2", "Could not intent to " + finalUrl);
			}
		}
		if (ad.listener != null)
			ad.listener.onAdClosed();
	}
}
