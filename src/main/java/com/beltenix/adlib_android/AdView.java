/*
 * Builds one ad from its downloaded bytes and shows it in one of three ways. Bytes that decode as
 * an image become an ImageView. Other bytes are handed to AdInstallThread with a cache-file path.
 * No bytes at all give a TextView with the ad's signature. The view also registers itself as the
 * AdInfo's listener, and those callbacks set and clear the clicking flag that decides whether a
 * tap is passed on.
 */
package com.beltenix.adlib_android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

/**
 * One ad: its image (other media is written to a file and played, no image shows its text);
 * a tap runs the ad's click.
 */
public final class AdView extends RelativeLayout implements AdListener, View.OnClickListener {
	AdInfo adData;
	byte[] fileBytes;
	AdMediaView mediaView;
	private TextView textView;
	private volatile boolean clicking;

	AdView(AdInfo adInfo, Context context, int height, double density, byte[] data, int displaySeconds, RelativeLayout parent) {
		super(context);
		this.adData = adInfo;
		this.fileBytes = data;
		adInfo.setContext(context);
		adInfo.setListener(this);
		// decodeByteArray gives null for bytes that are no decodable image, and that null sends
		// non-null data to the media branch.
		Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null) {
			ImageView imageView = new ImageView(context);
			imageView.setImageBitmap(bitmap);
			addView(imageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height));
		} else if (data != null) {
			new AdInstallThread(this, context.getCacheDir() + File.separator + AdParams.getFileName(adInfo.getImageUrl()), this).start();
		} else {
			textView = new TextView(context);
			textView.setText(adInfo.getSignature());
			addView(textView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height));
		}
		setOnClickListener(this);
	}

	@Override
	public final void onClick(View v) {
		// The flag is volatile because the listener callbacks may come from other threads; while
		// it is set, further taps are dropped instead of starting a second click.
		if (!clicking) {
			adData.handleClick();
		}
	}

	/**
	 * Only the text-only ad has a TextView, so image and media ads ignore the color.
	 */
	final void setTextColor(int color) {
		if (textView != null) {
			textView.setTextColor(color);
		}
	}

	final void applyTextColor(int color) {
		// ORing in 0xFF000000 forces full opacity, so 0x336699 becomes 0xFF336699 and a color
		// given without alpha is not invisible.
		setTextColor(0xFF000000 | color);
	}

	final void stopLoadingAd() {
		if (mediaView != null) {
			mediaView.stopPlayback();
		}
	}

	/**
	 * Only drops the references; playback is stopped separately by stopLoadingAd.
	 */
	final void release() {
		fileBytes = null;
		mediaView = null;
	}

	@Override
	public final void onClickStart() {
		clicking = true;
	}

	@Override
	public final void onClickEnd() {
		clicking = false;
	}

	@Override
	public final void onClickFailed() {
		Log.w("Beltenix SDK 2.2", "click info request failed: " + adData.getDownloadUrl());
	}

	@Override
	public final void onAdReady() {
		clicking = true;
	}

	@Override
	public final void onAdClosed() {
		clicking = false;
	}

	@Override
	public final void onAdFailed() {
	}

	@Override
	public final void showAd(Context context, String urltype, String urlcontent, String clickcode, String mobclick,
			String spos, String fpos, String startime) {
	}

	/**
	 * Registers the download as AdActivity.downloadApp does; the download manager starts on the main thread.
	 */
	@Override
	public final void startDownload(Context context, String url, String clickTime, String name, String json,
			String reportStart, String reportFinish, String common) {
		AdDatabase.getInstance(context, null).addDownloadList(url, clickTime, name, json, reportStart, reportFinish, common);
		// The database row is written synchronously before the post, so it already exists when the
		// posted task runs.
		new Handler(Looper.getMainLooper()).post(new DownloadStartTask(context.getApplicationContext()));
	}
}
