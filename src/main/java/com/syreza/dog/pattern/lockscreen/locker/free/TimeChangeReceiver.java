/*
 * Refreshes the two clock views it was built with on each broadcast it gets; TIME_TICK comes once
 * a minute and only to receivers registered at runtime.
 */
package com.syreza.dog.pattern.lockscreen.locker.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

/**
 * Refreshes a lock screen's clock on every TIME_TICK.
 */
public class TimeChangeReceiver extends BroadcastReceiver {
    private final TimeAndDateSetter timeAndDateSetter;

    public TimeChangeReceiver(TextView tvTime, TextView tvDate) {
        timeAndDateSetter = new TimeAndDateSetter(tvTime, tvDate);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        timeAndDateSetter.setTimeAndDate();
    }
}
