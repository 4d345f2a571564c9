/*
 * Full-screen ad view that, when inflated from layout attributes, sets the shared AdParams state
 * and resolves a user agent. It then either starts loading at once or first asks the user about an
 * update. The update prompt appears at most once per stored calendar day: its AlertDialog builder
 * goes to the AdMessageHandler as message 2, with its buttons wired to UpdateDownloadListener and
 * UpdateLaterListener. Loading runs on a LoadingThread, and the static pendingView is read and
 * cleared by FullActivity. Visibility reads and writes are overridden, so the view reports GONE
 * while no ad is pending and passes visibility down to its children.
 */
package com.beltenix.adlib_android;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FullAdView extends RelativeLayout implements AdViewInterface {
	AdEventHandler refreshPanel;
    Handler handler = new AdMessageHandler(this);
    
    private static double density;
    private static AdSize adSize;
    static int adHeight;
    /**
     * Shared with FullActivity, which shows it and sets it back to null when its window loses
     * focus.
     */
    protected static AdView pendingView;
    private int textColor;
    private int backgroundColor;
    /**
     * Set only by the attribute constructor; while it is set, getVisibility reports GONE whenever
     * pendingView is null.
     */
    private boolean visibleOverride;

    static {
        // Creating a Handler needs a Looper on the thread that initializes this class, so the
        // class must first be loaded on such a thread or the constructor throws.
        new Handler();
    }

    public FullAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor method for XML declared ads view.
     */
    public FullAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setFocusable(true);
	    this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	    this.setClickable(true);

        // Everything below runs only for views inflated from layout; with null attrs the view is
        // left unconfigured.
        if (attrs != null) {
            String ns = "http://schemas.android.com/apk/res/" + context.getPackageName();
            adSize = AdSize.SPREAD;

            // get attributes from layout
            boolean testing = attrs.getAttributeBooleanValue(ns, "testing", false);
            // The attribute can only switch test mode on; false leaves any earlier setting
            // unchanged.
            if(testing) AdParams.setTestMode(testing);
            int textColorAttr = attrs.getAttributeUnsignedIntValue(ns, "textColor", Color.WHITE);
            int backgroundColorAttr = attrs.getAttributeUnsignedIntValue(ns, "backgroundColor", Color.TRANSPARENT);
            this.visibleOverride = true;  // used in getVisibility

            this.textColor = 0xFF000000 | textColorAttr;
            if(this.pendingView != null) this.pendingView.applyTextColor(textColorAttr);
            this.invalidate();  // force a redraw with the new text color
            // Through the override below, this only stores the color with its alpha forced to
            // opaque.
            this.setBackgroundColor(backgroundColorAttr);

            String pid = AdParams.getPidFromManifest(context);
            AdParams.setPid(context, pid);

            FullAdView.density = getResources().getDisplayMetrics().density;
            AdParams.setPit(adSize.getTypeCode());
            // For example, density 2.0 times the SPREAD height gives the pixel height, with any
            // fraction truncated by the cast.
            FullAdView.adHeight = (int) (FullAdView.density * adSize.getHeight());

            AdParams.init(context);
            String uid = AdParams.getDeviceId(context);
            AdParams.setUid(uid);
            String cns = AdParams.getCns(context);
            AdParams.setCnsCache(cns);

            String ml = AdParams.getLanguageCode(context);
            AdParams.setMl(ml);
            String pn = context.getPackageName();
            AdParams.setApn(pn);

    		UserAgentProfiles.getInstance(context);
    		String miCode = String.valueOf(UserAgentProfiles.lookupType(Build.MODEL));
            AdParams.setMi(miCode);
            AdParams.setMid(AdParams.getMarketId(context));
            
            WebView webView = new WebView(context);
            String userAgent = webView.getSettings().getUserAgentString();
            webView.destroy();
            if(userAgent == null || userAgent.trim().length() == 0) {
            	userAgent = System.getProperty("http.agent");
            }
            if(userAgent == null || userAgent.trim().length() == 0) {
            	userAgent = "Mozilla/5.0 (Linux; U; Android 1.2.1.1-RT-20111111.194356; zh-cn; w700; CyanogenMod-7.2.0) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
            }
            AdParams.setUserAgent(userAgent);
            
            // Outside test mode, if there is no secret key or syncWid fails, nothing is loaded and
            // no key thread starts.
            if(!AdParams.isTestMode() && (AdParams.getSecKey(context) == null || !AdParams.syncWid(context))) {
            	return;
            }
            
       	 	if(!AdParams.isTestMode()) {
       	 		new KeyFetchThread(this).start();
       	 	}

            // super.getVisibility bypasses the override, so visibleOverride has no effect on this
            // check.
            if(super.getVisibility() != View.VISIBLE) {
                Log.w("Sample SDK 2.2", "You have set ads view invisible.  " +
                        "You must call ads view.setVisibility(View.VISIBLE).");
            } else {
            	// Any exception from the database, the update request or the dialog setup is
            	// swallowed.
            	try {
                	if(AdParams.isTestMode()) {
                    	startLoading(); 
                	} else {
                        AdDatabase adStore = AdDatabase.getInstance(this.getContext(),null);
                    	String lastCheckDate = adStore.getSystemInfo("alertTime");
                    	Date currentDate = new Date();
                    	
                        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
                        String text = dateFormater.format(currentDate);
                        
                        boolean showCheck = false;
                        if(lastCheckDate == null || !text.equalsIgnoreCase(lastCheckDate)) {
                        	showCheck = true;
                        }
                        
                        if(showCheck) {
                        	adStore.saveSystemInfo("alertTime", text);
                        	// requestUpdate is called on this constructor's thread; an empty
                        	// result means no update, and loading starts directly.
                        	String updateUrl = AdParams.requestUpdate();
                            if(!FileUtil.isEmpty(updateUrl)) {
                                Log.w("Sample SDK 2.2", "updateUrl:" + updateUrl);
                        		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                        		builder.setTitle("\u63d0\u793a")
                        		.setMessage("\u53d1\u73b0\u65b0\u7248\u672c\u8f6f\u4ef6,\u4e3a\u907f\u514d\u5b89\u88c5\u5931\u8d25\uff0c\u8bf7\u5148\u5378\u8f7d\u8001\u7248\u672c\u518d\u5b89\u88c5")
                        		.setCancelable(false);
                        		
                        		UpdateDownloadListener downloadListener = new UpdateDownloadListener(this,updateUrl);
                        		builder.setPositiveButton("\u4e0b\u8f7d\u65b0\u7248", downloadListener);                		

                        		UpdateLaterListener laterListener = new UpdateLaterListener(this);
                        		builder.setNegativeButton("\u4e0b\u6b21\u518d\u8bf4", laterListener);

                            	// The dialog is not shown here: the builder travels to the handler
                            	// as message 2, and startLoading is not called on this branch.
                            	Message dialogMessage = new Message();
                            	dialogMessage.what = 2;
                            	dialogMessage.obj = builder;
                            	this.handler.sendMessage(dialogMessage);
                        	} else {
                        		startLoading();
                        	}
                        } else {
                        	startLoading(); 
                        }
                	}
            	} catch (Exception e ) {
            		
            	}
            }
        }
    }
    /**
     * Get the device's display density.
     */
    protected static double getDensity() {
        return density;
    }

    /**
     * Starts loading the ad on a background thread.
     */
    final void startLoading() {
    	new LoadingThread(this).start();
    }

    /**
     * Returns the text color in ARGB format.
     */
    protected final int getTextColor() {
        return textColor;
    }

    /**
     * Returns the background color in ARGB format.
     */
    protected final int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Hides the ads.
     */
	@Override
	public final void hide() {
		this.setVisibility(View.GONE);
	}

	@Override
	public int getVisibility() {
	    // While visibleOverride is set, the view claims GONE until pendingView is set, so callers
	    // see it hidden.
	    if(visibleOverride && pendingView == null) {
	        return View.GONE;
	    }
	    return super.getVisibility();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	@Override
	public void setBackgroundColor(int color) {
		// Only records the color with its alpha forced to opaque; the superclass setter is not
		// called.
		backgroundColor = 0xff000000 | color;
	}

	@Override
	public void setVisibility(int visibility)
	{
		// Compares against the real stored visibility and returns early when it is unchanged, so
		// children are not updated twice.
		if(super.getVisibility() != visibility) {
			synchronized(this) {
				int count = this.getChildCount();
				// Every child gets the same visibility before the layout itself does.
				for(int i = 0; i < count; i++) {
					this.getChildAt(i).setVisibility(visibility);
				}
				super.setVisibility(visibility);
			}
		}
	}
}
