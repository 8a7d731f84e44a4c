// Stand-in for the cocos2d-x engine's helper (org.cocos2dx.lib): the running activity and the
// engine's key-value store, kept in the app's SharedPreferences file "Cocos2dxPrefsFile".
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static Activity sActivity = null;

    static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    private static SharedPreferences prefs() {
        return sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringForKey(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * This stub keeps a double as its raw bits in a long, so it reads back exactly, whereas
     * cocos2d-x stores it with putFloat and gives back only float precision.
     */
    public static double getDoubleForKey(String key, double defaultValue) {
        SharedPreferences settings = prefs();
        if (!settings.contains(key)) {
            return defaultValue;
        }
        return Double.longBitsToDouble(settings.getLong(key, 0));
    }

    public static void setDoubleForKey(String key, double value) {
        prefs().edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }
}
