/*
 * Hosts ad content in one of two modes, chosen by the INSTALL_MANAGER intent extra. One mode is a
 * list of completed downloads under a bitmap title bar, backed by AdDatabase and AdAdapter; the
 * other is an AdWebView built from the intent's data string and realURL extra. The static
 * jsonResult is set only in web mode, and downloadApp and confirmToServer read it later, so they
 * depend on a web-mode launch earlier in the same process. Downloads are recorded in AdDatabase,
 * opened through AdInstaller and announced by DownloadManager's notification. onResume reloads the
 * download list so the adapter reflects changes made while paused.
 */
package com.beltenix.adlib_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.beltenix.download.AdConfig;
import com.beltenix.download.AdEntry;
import com.beltenix.download.AdInstaller;
import com.beltenix.download.DownloadManager;

import java.net.URLDecoder;
import java.util.HashMap;

public class AdActivity extends Activity { 
	WebView webView;
	String url;
	/**
	 * Static, so it outlives this instance; holds the jsonRtn extra, or the empty string when that
	 * extra is absent.
	 */
	static String jsonResult = null;
	static boolean firstLaunch = true;
	Button closeButton;
	Bitmap closeBitmap;
	Bitmap backgroundBitmap;
	Bitmap actionBitmap;
	Bitmap logoBitmap;
	Button actionButton;
	Context appContext;
	/**
	 * Raw map of AdEntry values looked up by integer key; it is replaced as a whole by
	 * getCompletedDownloads on create and on every resume.
	 */
	HashMap adList = null;
	/**
	 * Set only in install-manager mode, which is how onResume tells the two modes apart.
	 */
	AdDatabase adStore = null;
	AdAdapter adapter = null;
	float density;

	/**
	 * Read by onKeyDown: when true, Back skips web history handling.
	 */
	private boolean installManagerMode = false;
	private RelativeLayout titleLayout = null;

	/**
	 * Opens the downloaded entry with the given adList key (its _id).
	 */
	void openDownload(int position) {
		AdEntry item = (AdEntry) adList.get(position);
		AdInstaller.getInstance(appContext, null, adStore, AdConfig.getDownloadPath()).open(item.downloaderName);
	}

	/**
	 * Registers a download for the given url and starts it; needs an SD card.
	 */
	void downloadApp(String downloadUrl) {
		// Without external storage nothing is recorded or started; the user only sees a short
		// toast.
		if(!FileUtil.hasSdCard()) {
			Toast.makeText(appContext, "\u60a8\u6ca1\u6709SD\u5361\uff0c\u64cd\u4f5c\u65e0\u6cd5\u8fdb\u884c\uff01",
					Toast.LENGTH_SHORT).show();
		} else {
			// The download url's query parameters form the base of the record, and values from
			// jsonResult fill in around them.
			HashMap params = AdParams.parseQuery(downloadUrl);
			try {
				AdParams result = new AdParams(jsonResult);
				// An aid in the url wins; otherwise the one from jsonResult is copied in. It is
				// then removed from the json-derived params so that result no longer carries its
				// own aid into the merge below.
				if(!params.containsKey("aid")) {
					params.put("aid", result.get("aid"));
				}
				result.remove("aid");
				// The display name is the URL-decoded name parameter when present, otherwise the
				// file name taken from the url.
				String appName = params.containsKey("name") ? URLDecoder.decode((String) params.get("name"), "UTF-8") : AdParams.getFileName(downloadUrl);
				HashMap merged = AdParams.copyParams(params, result);
				AdParams downloadInfo = new AdParams(merged);
				// Two report strings built from the same merged info, with codes 2 and 3, are
				// stored with the record, together with a base parameter string built from an
				// empty map.
				String downloadedParams = AdParams.buildReportString(appContext, 2, downloadInfo);
				String installedParams = AdParams.buildReportString(appContext, 3, downloadInfo);
				String baseParams = AdParams.buildParamString(appContext, 0, new HashMap(), false);
				AdDatabase database = AdDatabase.getInstance(appContext, null);
				// The current time in milliseconds, as a decimal string, is stored with the entry.
				// The installer is opened only when the row was added and its downloader name can
				// be read back by url.
				if(database.addDownloadList(downloadUrl, Long.valueOf(System.currentTimeMillis()).toString(), appName, downloadInfo.toString(), downloadedParams, installedParams, baseParams)) {
					String key = database.getDownloaderName(downloadUrl);
					if(key != null) {
						AdInstaller controller = AdInstaller.getInstance(appContext, null, database, AdConfig.getDownloadPath());
						if(controller != null) {
							controller.open(key);
						} else {
							// When no installer instance is available, the user is only told by
							// toast.
							Toast.makeText(appContext,
									"\u8f6f\u4ef6\u5df2\u7ecf\u4e0b\u8f7d\uff0c\u8bf7\u5230\u4e0b\u8f7d\u4e2d\u5fc3\u5b89\u88c5",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				// Runs whenever nothing above threw, including when addDownloadList returned
				// false; any exception skips it and is swallowed silently.
				DownloadManager.getInstance(appContext).showStartNotification();
			} catch(Exception e) {
			}
		}
	}

	/**
	 * Asks the user whether the entry with the given adList key (its _id) should be deleted.
	 */
	void confirmDelete(int position) {
		AdEntry item = (AdEntry) adList.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("\u63d0\u793a").setMessage("\u60a8\u786e\u5b9a\u8981\u5220\u9664" + item.fileName + "\u5417?")
				.setPositiveButton("\u662f", new DownloadDeleteListener(this, item)).setNegativeButton("\u5426", new CancelListener()).create();
		builder.show();
	}
	
	/**
	 * Queues a code-4 report built from the jsonResult fields. The message, its request path and
	 * an encrypted parameter block are packed into one map, saved in AdDatabase under the current
	 * time in milliseconds, and then the download notification is shown. Nothing is sent from this
	 * method itself, and an SdkException from building the parameters is only printed.
	 */
	public final void confirmToServer() {
		try {
			HashMap paramPackage = new HashMap();

			HashMap param =  new HashMap();
			// copyParams merges jsonResult's fields into the empty map, and its result replaces
			// the map created above.
			param = AdParams.copyParams(param, new AdParams(jsonResult));
			
			String msg = AdParams.buildParamString(this.appContext, 4, param, false);

			paramPackage.put("msg", msg);
			paramPackage.put("url", AdParams.getPath(4));
			paramPackage.put("sec", AdParams.buildEncryptedParams(this.appContext, new HashMap()));
		
			AdDatabase.getInstance(appContext, null).saveMessage(System.currentTimeMillis(),paramPackage);
			DownloadManager.getInstance(appContext).showStartNotification();
		} catch (SdkException e) {
			e.printStackTrace();
		}
	}
 
	@Override
	protected void onCreate(Bundle savedState) { 
		super.onCreate(savedState); 
		
		// Must come before any setContentView below, because Android rejects window features
		// requested after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		appContext = this.getApplicationContext();
		Intent intent = getIntent();

		// Scales asset pixels to screen pixels for the title images; for example, a 48-pixel-high
		// title background at density 1.5 is laid out 72 pixels high.
		density = getResources().getDisplayMetrics().density;
				
		if(intent.getBooleanExtra("INSTALL_MANAGER",false)) {
			try {
				// Any failure while reading or decoding the two asset images is swallowed, leaving
				// the title bar with whatever views were added before the failure.
				titleLayout = new RelativeLayout(appContext);
				titleLayout.setId(0);
				LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				titleLayout.setLayoutParams(lparam);
	
				Bitmap bmpbg = BitmapFactory.decodeStream(getResources().getAssets().open("beltenix_titlebg.png"));
			  	ImageView  imagebg= new ImageView(appContext);
			  	int theight = (int)(bmpbg.getHeight()*density);
				RelativeLayout.LayoutParams tlParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,theight);
				// Negative margins of 50 density units on both sides let the background image run
				// past the title bar's left and right edges.
				tlParam.leftMargin = (int)(-50*density);
				tlParam.rightMargin = (int)(-50*density);
			  	imagebg.setLayoutParams(tlParam);
			  	BitmapDrawable bmpd = new BitmapDrawable(bmpbg);
			  	imagebg.setBackgroundDrawable(bmpd);
			  	titleLayout.addView(imagebg);

				ImageView  imagelogo= new ImageView(appContext);
	  			imagelogo.setId(1);
				Bitmap bmplogo = BitmapFactory.decodeStream(getResources().getAssets().open("beltenix_titlelogo.png"));
				int width = (int)(bmplogo.getWidth()*density);
				int height = (int)(bmplogo.getHeight()*density);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);

				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				// Raw pixels, unlike the density-scaled sizes above.
				lp.leftMargin = 10;
				
				imagelogo.setLayoutParams(lp);
				BitmapDrawable bmplogod = new BitmapDrawable(bmplogo);
				imagelogo.setBackgroundDrawable(bmplogod);
				titleLayout.addView(imagelogo);
			} catch (Exception e) {
				
			}

			LinearLayout contentLayout = new LinearLayout(this);
			LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			contentLayout.setLayoutParams(clp);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			
			contentLayout.addView(titleLayout);

			installManagerMode = true;
			// SD_DB selects the database at the SD-card path instead of the default one.
			if(intent.getBooleanExtra("SD_DB",false)) {
				adStore = AdDatabase.getInstance(appContext,AdConfig.getSdCardDbPath());
			} else {
				adStore = AdDatabase.getInstance(appContext,null);
			}
			adList = adStore.getCompletedDownloads();
			
			ListView listView = new ListView(appContext);
			listView.setBackgroundColor(Color.GRAY);
			// A weight of 1.0 lets the list take all the height left below the title bar.
			contentLayout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			
			adapter = new AdAdapter(this, appContext);
			listView.setAdapter(adapter);

			this.setContentView(contentLayout);
		} else {
			String dataString = getIntent().getDataString();
			String realUrl = getIntent().getStringExtra("realURL");
			
			jsonResult = getIntent().getStringExtra("jsonRtn");
	
			// Keeps jsonResult non-null for the AdParams built from it later.
			if(jsonResult == null) jsonResult = "";
	
			// Everything after the first "url=" becomes the url, and then every ampersand becomes
			// a question mark; for example, data ending in url=A&b=1&c=2 yields A?b=1?c=2.
			url = dataString.substring(dataString.indexOf("url=")+4);
			url = url.replace("&", "?");
	
			this.setContentView(new AdWebView(this, this, realUrl)); 
		}

	} 

	
	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		// Any exception while stopping or destroying the web view is ignored.
		try {
			webView.stopLoading();
			webView.destroy();
			webView = null;
		} catch(Exception e) {
		}

	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean returnValue = false;
		
		if(installManagerMode) {
			returnValue = super.onKeyDown(keyCode, event);
		} else {
			// In web mode, Back first walks the web view's history and is reported as handled;
			// only when there is no history left does it fall through to the default handling.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			      webView.goBack();
			  	returnValue = true;
			} else {
				returnValue = super.onKeyDown(keyCode, event);
			}
		}
		
		return returnValue;
	} 
	
	@Override
	 protected void onResume(){ 
		super.onResume();
		// adStore is set only in install-manager mode, so web mode skips the reload.
		if(adStore != null) {
			adList = adStore.getCompletedDownloads();
			adapter.notifyDataSetChanged();
		}
	}

}
