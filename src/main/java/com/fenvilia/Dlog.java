package com.fenvilia;

import android.util.Log;

/**
 * The app's debug log, written to android.util.Log.
 */
public class Dlog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
