/*
 * Turns a battery broadcast into a percent for native code with integer arithmetic, level times
 * 100 divided by scale, so level 110 of scale 200 gives 55.
 */
package com.fenvilia.darkeden.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.fenvilia.darkeden.manager.ArcaneJniManager;

/**
 * Receives ACTION_BATTERY_CHANGED and hands the battery level, as a percent, to native code.
 */
public class BatteryLevelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A missing extra defaults to -1 and the broadcast is skipped, and a positive scale keeps
        // the division from dividing by zero.
        if (level >= 0 && scale > 0) {
            ArcaneJniManager.setBatteryInfo(level * 100 / scale);
        }
    }
}
