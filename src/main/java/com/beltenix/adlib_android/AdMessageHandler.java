/*
 * Handles messages on the looper it was created on. Message 2 shows the dialog builder in obj; any
 * other message carries an AdInfo in obj and bytes under "data", from which it builds the static
 * FullAdView.pendingView at FullAdView.adHeight with this view's colors. A positive display time
 * schedules an AdDelayTask, and a visible pending view opens FullActivity, otherwise the view is
 * set GONE. Any exception, such as a ClassCastException from an unexpected obj, is caught and
 * printed.
 */
package com.beltenix.adlib_android;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

final class AdMessageHandler extends Handler {
	final FullAdView adView;

	AdMessageHandler(FullAdView adView) {
		this.adView = adView;
	}

	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		// Message 2 carries a dialog to show
		if (msg.what == 2) {
			((AlertDialog.Builder)msg.obj).show();
		} else {

			try{
				AdInfo adInfo =(AdInfo) msg.obj;

				if (adInfo != null && !adInfo.equals("")) {
					byte[] adData = msg.getData().getByteArray("data");
					FullAdView.pendingView = null;    
					FullAdView.pendingView = new AdView(adInfo, adView
							.getContext(), FullAdView.adHeight,
							FullAdView.getDensity(), adData, 1, adView);
					FullAdView.pendingView.setBackgroundColor(adView.getBackgroundColor());
					FullAdView.pendingView.setTextColor(adView.getTextColor());
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, FullAdView.adHeight);

					layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					FullAdView.pendingView.setLayoutParams(layoutParams);
					if (adView.refreshPanel != null) {
						try {
							AdEventHandler panel = adView.refreshPanel;
							FullAdView view = adView;
						} catch (Exception ax) {
							Log.w("Acme SDK 2.2", ax.toString());
						}
					}
					// Display time is in seconds and postDelayed takes milliseconds, so 5 seconds
					// posts the task 5000 ms later.
					if (adInfo.getDisplaySeconds() > 0) {
						// new Handler() binds to the current thread's looper, which is the one
						// running handleMessage, so AdDelayTask runs there too.
						new Handler().postDelayed(
								new AdDelayTask(this),adInfo
								.getDisplaySeconds() * 1000);
					}
					if (FullAdView.pendingView.getVisibility() == View.VISIBLE) {
						Intent intent = new Intent(this.adView.getContext(), FullActivity.class);
						this.adView.getContext().startActivity(intent);
					} else {
						FullAdView.pendingView.setVisibility(View.GONE);
					}  
				} else {
					if (adView.refreshPanel != null) {
						try {
							AdEventHandler panel = adView.refreshPanel;
							FullAdView view = adView;
						} catch (Exception ax2) {
							Log.w("Acme SDK 2.2", ax2.getMessage());
						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
