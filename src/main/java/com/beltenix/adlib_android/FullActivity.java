/*
 * Shows FullAdView.pendingView full screen in portrait, and closes after the ad's display time or
 * as soon as the window loses focus.
 */
package com.beltenix.adlib_android;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class FullActivity extends Activity {
	AdView adView;
	
	 @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        this.adView = FullAdView.pendingView;
        
        try {
        	this.setContentView(adView);
        	Handler handler = new Handler();  
        	// For example, getDisplaySeconds() of 5 posts CloseTask 5000 ms later. A missing
        	// pending view throws here, and the activity finishes at once.
        	handler.postDelayed(new CloseTask(this), adView.adData.getDisplaySeconds()*1000);  
        } catch (Exception e ) {
        	this.finish();
        }
        
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Clearing pendingView also makes getVisibility of any FullAdView with visibleOverride set
		// report GONE.
		if(!hasFocus && this.adView != null) {
	        this.adView.setVisibility(View.GONE);
	        FullAdView.pendingView = null;
	    	this.finish();
		}
	}

}
