// Stand-in for the AppsFlyer SDK (an ad-attribution service, not rebuilt): each event is written
// to the log with its values and the customer user id. No ad network exists here, so every install
// is organic; whether this is the first launch is kept in SharedPreferences.
package com.appsflyer;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static AppsFlyerLib instance;

    private final Application application = ActivityThread.currentApplication();
    private AppsFlyerConversionListener conversionListener;
    private String customerUserId;

    /** One per running application. */
    public static synchronized AppsFlyerLib getInstance() {
        // Once the current Application changes, a fresh instance replaces this one and the earlier
        // listener and customer user id are lost; the SDK keeps one instance for the whole
        // process.
        if (instance == null || instance.application != ActivityThread.currentApplication()) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        Log.i(TAG, "init " + devKey);
        return this;
    }

    public void startTracking(Application application) {
        SharedPreferences prefs = application.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
        Log.i(TAG, "startTracking firstLaunch=" + firstLaunch);

        final Map<String, String> conversionData = new HashMap<String, String>();
        conversionData.put("af_status", "Organic");
        conversionData.put("is_first_launch", String.valueOf(firstLaunch));
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInstallConversionDataLoaded(conversionData));
        }
    }

    public void sendDeepLinkData(Activity activity) {
        Uri link = activity.getIntent().getData();
        final AppsFlyerConversionListener listener = conversionListener;
        if (link != null && listener != null) {
            final Map<String, String> attributionData = new HashMap<String, String>();
            attributionData.put("link", link.toString());
            new Handler(Looper.getMainLooper()).post(() -> listener.onAppOpenAttribution(attributionData));
        }
    }

    /**
     * Only logs the flag; the SDK switches its own debug logging on or off.
     */
    public void setDebugLog(boolean enabled) {
        Log.i(TAG, "setDebugLog " + enabled);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues + " customerUserId=" + customerUserId);
    }
}
