/*
 * Holds process-wide settings as static fields whose defaults are set in a static initializer,
 * plus one lazily created instance that carries the database helpers. HttpTask reads the identity
 * fields for its request headers and adds to the byte counters.
 */
package com.elmevia.tyyd.db.model;

import com.elmevia.tyyd.db.helper.BaseDbHelper;
import com.elmevia.tyyd.db.helper.RecordStore;

public final class AppConfig {

    /**
     * These are instance fields, so they are reached through getInstance and stay null until
     * assigned.
     */
    public BaseDbHelper dbHelper;
    public RecordStore recordStore;

    public static String appName;
    public static String versionName;
    public static String buildDate;
    public static String pnoCode;

    public static String phoneNumber;
    public static String userId;
    public static String appKey;
    public static String deviceId;
    public static String token;
    public static String extra;
    public static String partnerId;

    public static boolean loggedIn;

    /**
     * Kept as a string, not a number.
     */
    public static String retryCount;
    //请求字节数
    public static int requestBytes;
    //接收字节数
    public static int responseBytes;
    public static int errorCount;
    public static boolean isOnline;
    public static boolean isBusy;

    private static AppConfig instance = null;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }


    static {
        appName = "TYYDYSB_A3_1.0.0";
        versionName = "1.0.0";
        buildDate = "2012年8月29日";
        pnoCode = "DB50";
        phoneNumber = "";
        userId = "0";
        appKey = "";
        deviceId = "";
        token = "";
        extra = "";
        partnerId = "37751";
        loggedIn = false;
        retryCount = "15";
        requestBytes = 0;
        responseBytes = 0;
        errorCount = 0;
        isOnline = false;
        isBusy = false;
    }
}
