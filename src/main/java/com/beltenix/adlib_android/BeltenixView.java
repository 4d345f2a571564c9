/*
 * Banner ad container that sets the shared static AdParams state from constructor arguments or
 * layout attributes, then drives periodic ad refresh. Every public constructor runs the private
 * one, which records density, ad size, and device and app details. Unless built from a null
 * attribute set, each then calls setup, which stores colors, placement id, ad types and a user
 * agent, and schedules a RefreshTask one second later. initRefresh turns the requested interval
 * into refreshMillis and starts or cancels the repeating RefreshTimerTask through scheduleRefresh;
 * outside test mode it also starts key, preload and daily update threads. The attached flag,
 * updated from window attach, focus and visibility callbacks, decides whether showAd animates.
 */
package com.beltenix.adlib_android;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BeltenixView extends RelativeLayout { 

	/**
	 * Non-null only while a repeating refresh is scheduled; scheduleRefresh creates and cancels it
	 * under this view's monitor.
	 */
	private Timer refreshTimer;
    AdView currentAd;
    AdView nextAd;
    
    Handler handler = new BeltenixHandler(this);
    AdEventHandler adConfig;
    private CellLocator loader;
    Context context;
    
    private static double density;
    private static AdSize adSizeType;
    static int adHeight;
    /**
     * Static, so the last setup call on any instance sets the interval that every instance's
     * initRefresh uses.
     */
    static int refreshSeconds;
    /**
     * Derived in initRefresh; 0 means refresh is disabled.
     */
    static int refreshMillis;
    private int textColor;
    private int backgroundColor;
    public static boolean testing = false;

    /**
     * True means the view counts as on screen, so showAd animates. INVISIBLE still counts as
     * attached; GONE and loss of window focus do not.
     */
    boolean attached;

    public BeltenixView(Context context, AttributeSet attrs) {
        // The literal zeros select the four-argument int constructor below, which fixes the size
        // to BANNER.
        this(context, attrs, 0, 0);
    }

    /**
     * The last int is not read, and the size is always BANNER.
     */
    public BeltenixView(Context context, AttributeSet attrs, int defStyle, int ignored) {
        this(context, attrs, defStyle, AdSize.BANNER);

        // parse the attributes
        if (attrs != null) {
            // Attributes are read from the host app's own resource namespace, so they are custom
            // attributes of that package.
            String ns = "http://schemas.android.com/apk/res/" + context.getPackageName();

            // get attributes from layout
            boolean testing = attrs.getAttributeBooleanValue(ns,"testing",false);
            
        	AdParams.setTestMode(testing);
            
            int textColor = attrs.getAttributeUnsignedIntValue(ns, "textColor", Color.WHITE);
            int backgroundColor =
                    attrs.getAttributeUnsignedIntValue(ns, "backgroundColor", Color.TRANSPARENT);
            // Defaults to 10 seconds; initRefresh later raises any value below 40 to 40.
            int refreshInterval = attrs.getAttributeIntValue(ns, "refreshInterval", 10);
            String adType = attrs.getAttributeValue(ns, "adType");
            
            int[] types = FileUtil.parseAdTypes(adType);
            
            String pid = AdParams.getPidFromManifest(context);

            setup(context, pid, backgroundColor, textColor, testing, refreshInterval, types);
        }
    }

    public BeltenixView(Context context,String pid,int backgroundColor,int textColor,boolean testing,int refreshInterval, int[] types) { 
    	// Passing null attrs skips attribute parsing, so the settings come only from the
    	// arguments.
    	this(context, null, 0, AdSize.BANNER);

        setup(context, pid, backgroundColor, textColor, testing, refreshInterval, types);
    }

    protected BeltenixView(Context context,String pid,int backgroundColor,int textColor,boolean testing,int refreshInterval, int[] types, AdSize adSize) { 
    	this(context, null, 0, adSize);

        setup(context, pid, backgroundColor, textColor, testing, refreshInterval, types);
    }

    public BeltenixView(Context context,int backgroundColor,int textColor,boolean testing,int refreshInterval, int[] types) { 
    	this(context, null, 0, AdSize.BANNER);
        setup(context, AdParams.getPidFromManifest(context), backgroundColor, textColor, testing, refreshInterval, types);
    }

    protected BeltenixView(Context context,int backgroundColor,int textColor,boolean testing,int refreshInterval, int[] types, AdSize adSize) { 
    	this(context, null, 0, adSize);
        setup(context, AdParams.getPidFromManifest(context), backgroundColor, textColor, testing, refreshInterval, types);
    }

    /**
     * Stores both colors with their alpha forced to opaque and passes test mode, ad types and
     * placement id to AdParams. It then resolves a user agent and schedules a one-shot RefreshTask
     * after one second on a new Timer.
     */
    private void setup(Context context,String pid,int backgroundColor,int textColor,boolean testing,int refreshInterval, int[] types) { 
    	AdParams.setTestMode(testing);
    	
        // ORing with 0xff000000 makes the color fully opaque: Color.TRANSPARENT (0) becomes
        // 0xff000000, which is opaque black, and 0x80ffffff becomes 0xffffffff.
        this.textColor = 0xff000000|textColor;
        this.invalidate();  // force a redraw with the new text color
        this.backgroundColor = 0xff000000|backgroundColor;
        AdParams.setTypes(types);
        AdParams.setPid(context, pid);
        // A throwaway WebView supplies the platform's default user agent and is destroyed at once.
        WebView webView = new WebView(context);
        String userAgent = webView.getSettings().getUserAgentString();
        webView.destroy();
        // Fallbacks in order: the WebView agent, then the http.agent system property, then the
        // fixed string below.
        if(userAgent == null || userAgent.trim().length() == 0) {
        	userAgent = System.getProperty("http.agent");
        }
        if(userAgent == null || userAgent.trim().length() == 0) {
        	userAgent = "Mozilla/5.0 (Linux; U; Android 1.2.1.1-RT-20111111.194356; zh-cn; w700; CyanogenMod-7.2.0) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
        }
        AdParams.setUserAgent(userAgent);
        
        this.refreshSeconds = refreshInterval;
        Timer timer = new Timer();
        TimerTask task = new RefreshTask(this);
        // Runs once after 1000 ms. This timer is not kept in refreshTimer, so scheduleRefresh
        // cannot cancel it.
        timer.schedule(task, 1000);
    }

    /**
     * Shared initialization for all constructors.
     */
    private BeltenixView(Context context, AttributeSet attrs, int defStyle, AdSize adSize) {
        super(context, attrs, defStyle);
        this.context = context;
        this.attached = true;
        this.setFocusable(true);
	    this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	    this.setClickable(true);


        // These statics are overwritten by every instance created, so the density and size of the
        // last constructed view win.
        BeltenixView.density = getResources().getDisplayMetrics().density;
        BeltenixView.adSizeType = adSize;
        AdParams.setPit(adSizeType.getTypeCode());
        // For example, density 1.5 and an ad size height of 50 give 75 pixels; the cast truncates
        // any fraction.
        BeltenixView.adHeight = (int) (density * adSizeType.getHeight());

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
		// The device model is mapped to a type code through UserAgentProfiles, whose instance is
		// created on the line above before this static lookup.
		String miCode = String.valueOf(UserAgentProfiles.lookupType(Build.MODEL));
        AdParams.setMi(miCode);
        AdParams.setMid(AdParams.getMarketId(context));
    }

    /**
     * The trailing byte only distinguishes this signature. Unlike the attribute constructor above,
     * it keeps the caller's ad size, and test mode is applied only through setup.
     */
    protected BeltenixView(Context context, AttributeSet attrs, int defStyle, AdSize adSize, byte b) {
    	this(context, attrs, defStyle, adSize);

        // parse the attributes
        if (attrs != null) {
            String ns = "http://schemas.android.com/apk/res/" + context.getPackageName();

            // get attributes from layout
            boolean testing = attrs.getAttributeBooleanValue(ns,"testing",false);
            int textColor = attrs.getAttributeUnsignedIntValue(ns, "textColor", Color.WHITE);
            int backgroundColor =
                    attrs.getAttributeUnsignedIntValue(ns, "backgroundColor", Color.TRANSPARENT);
            int refreshInterval = attrs.getAttributeIntValue(ns, "refreshInterval", 10);
            String adType = attrs.getAttributeValue(ns, "adType");

            int[] types = FileUtil.parseAdTypes(adType);
        	
            String pid = AdParams.getPidFromManifest(context);

            setup(context, pid, backgroundColor, textColor, testing, refreshInterval, types);
        }
    }

    /**
     * Builds a view directly from existing collaborators without the shared constructor, so no
     * AdParams or static fields are touched and setup is not run.
     */
    protected BeltenixView(Context context, AdView adView, Timer refreshTimer, int backgroundColor, int textColor, AdEventHandler config, boolean attached, CellLocator loader, Context context2, AttributeSet attributeset, int width, Handler handler) {
        super(context);
        this.nextAd = adView;
        this.refreshTimer = refreshTimer;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.adConfig = config;
        this.attached = attached;
        this.loader = loader;
        this.handler = handler;
    }
    /**
     * Schedules the refresh timer.
     *
     * @param schedule Indicates whether to schedule (true) or unschedule (false).
     */
    final void scheduleRefresh(boolean schedule) {
        synchronized (this) {
            // A timer is created only when none exists, so repeated true calls never stack timers.
            // The task runs at once and then every refreshMillis; for example, 40000 gives a
            // refresh every 40 seconds.
            if(schedule && refreshMillis > 0) {
                if(refreshTimer == null) {
                    refreshTimer = new Timer();
                    refreshTimer.schedule(new RefreshTimerTask(this), 0, refreshMillis);
                }
            } else if(!schedule || refreshMillis == 0) {
                if(refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
            }
        }
    }

    /**
     * Makes the given ad the current one and fades it in while the view is attached.
     */
    void showAd(AdView ad) {
        this.currentAd = ad;
        if(this.attached) {
            // A 350 ms fade from transparent to opaque with accelerating speed; it is skipped
            // entirely when the view is not attached, so the ad simply appears.
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(350);
            animation.startNow();
            animation.setInterpolator(new AccelerateInterpolator());
            ad.startAnimation(animation);
        }
    }

    /**
     * Slides the given ad in from above.
     */
    void slideInAd(AdView ad) {
        AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.8f);
        fadeAnimation.setDuration(500);
        // Starts one parent height above (relative Y of -1.0) and slides into place over 700 ms.
        // SlideInListener is handed the 500 ms fade from alpha 1.0 to 0.8 together with the ad.
        TranslateAnimation slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        slideAnimation.setDuration(700);
        slideAnimation.setAnimationListener(new SlideInListener(this, fadeAnimation, ad));
        ad.startAnimation(slideAnimation);
    }

    /**
     * Get the device's display density.
     */
    protected static double getDensity() {
        return density;
    }

    /**
     * Sets up the refresh timer (interval clamped to 40..120 seconds, 0 disables it)
     * and runs the daily update check.
     */
    void initRefresh() {
        // 40 is both the default and the floor. For example, refreshSeconds 10 logs a warning and
        // keeps 40 (40000 ms), 150 is capped at 120 (120000 ms), 60 is used as is, and 0 or less
        // gives 0, which cancels refresh.
        int interval = 40;
        // && binds tighter than ||, so test mode alone suffices; otherwise a secret key must exist
        // and syncWid must return true. If neither holds, nothing below runs.
        if(AdParams.isTestMode() || AdParams.getSecKey(this.context) != null && AdParams.syncWid(this.context)) {
            int seconds = refreshSeconds;
            if(seconds <= 0) {
                interval = 0;
            } else if(seconds < 40) {
                Log.w("Sample SDK 2.2", "Fresh ads Interval(" + seconds + ") seconds must be >= 40");
            } else if(seconds > 120) {
                Log.w("Sample SDK 2.2", "Fresh ads Interval(" + seconds + ") seconds must be <= 120");
                interval = 120;
            } else {
                interval = seconds;
            }
            refreshMillis = interval * 1000;
            if(refreshMillis == 0) {
                scheduleRefresh(false);
            } else {
                scheduleRefresh(true);
            }
            if(!AdParams.isTestMode()) {
                new KeyFetchThread(this).start();
                new PreloadThread(this).start();
            }
            // The daily check stores today's date as yyyy-MM-dd under alertTime. The update thread
            // starts only when the stored value is missing or differs, so at most once per stored
            // day.
            if(!AdParams.isTestMode()) {
                AdDatabase adStore = AdDatabase.getInstance(this.context, null);
                String lastCheckDate = adStore.getSystemInfo("alertTime");
                Date currentDate = new Date();
                String text = new SimpleDateFormat("yyyy-MM-dd").format(currentDate);
                if(lastCheckDate == null || !text.equalsIgnoreCase(lastCheckDate)) {
                    adStore.saveSystemInfo("alertTime", text);
                    new UpdateCheckThread(this).start();
                }
            }
        }
    }

    /**
     * Hides and removes the current ad, if any.
     */
    void removeCurrentAd() {
        if(this.currentAd != null) {
            this.currentAd.setVisibility(View.GONE);
            // The ad is hidden first, then its loading is stopped, then it is detached from this
            // layout, and finally its resources are released.
            this.currentAd.stopLoadingAd();
            this.removeView(this.currentAd);
            this.currentAd.release();
        }
    }

    /**
     * Starts loading an ad if the view is visible.
     */
    protected final void loadAd() {
        // Checks the layout's own visibility; a view that is not VISIBLE only logs a warning and
        // loads nothing.
        if(super.getVisibility() != View.VISIBLE) {
            Log.w("Sample SDK 2.2", "You have set ads view invisible.  " +
                    "You must call ads view.setVisibility(View.VISIBLE).");
        } else {
        	// Loading runs on a background AdLoadThread, not on the caller's thread.
        	new AdLoadThread(this).start();
        }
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

    @Override
    protected void onAttachedToWindow() {
        this.attached = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.attached = false;
        // Detaching always cancels the repeating refresh; only a later scheduleRefresh(true)
        // brings it back.
        scheduleRefresh(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing window focus counts as detached, so ads shown in the meantime are not animated.
        this.attached = hasWindowFocus;
    }


    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility == View.GONE) {
            this.attached = false;
        } else if(visibility == View.VISIBLE) {
            this.attached = true;
            try {
            	// The CellLocator is created once, when the window first becomes visible. Any
            	// failure creating it is ignored and retried the next time the window becomes
            	// visible.
            	if(loader == null) loader = new CellLocator(this.getContext());
            } catch(Exception e) {
            	
            }
        } else if(visibility == View.INVISIBLE) {
            // INVISIBLE still counts as attached, unlike GONE.
            this.attached = true;
        }
    }
}
