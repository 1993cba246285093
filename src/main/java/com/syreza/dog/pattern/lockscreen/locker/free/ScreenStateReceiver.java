/*
 * Opens the pattern lock screen when the device finishes booting or the screen turns off, but only
 * while the locker flag is on or the service reports this receiver registered. From API 31 the
 * activity is started directly; below that an exact RTC_WAKEUP alarm set for the current time
 * fires it at once. Boot also starts LockScreenService, as a foreground service from API 26.
 * Screen-off launches only when MyApplication reports the lock activity not visible, so no second
 * copy is opened.
 */
package com.syreza.dog.pattern.lockscreen.locker.free;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Calendar;
import java.util.Objects;

public class ScreenStateReceiver extends BroadcastReceiver {

    /**
     * Holds the launch intent built by the most recent broadcast.
     */
    public static Intent LockIntent;

    SharedPreferences sharedPreferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception in handling is swallowed so a broadcast never crashes the app.
        try {
            sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            if (PreferenceData.getLockerStatus(context) || LockScreenService.isScreenReceiverRegistered) {
                if (Objects.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {

                    try {
                        LockIntent = new Intent(context, PatternActiveActivity.class);
                        // NEW_TASK is required to start an activity from a receiver's context;
                        // CLEAR_TOP reuses an existing lock activity in that task.
                        LockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        if (Build.VERSION.SDK_INT >= 31) {
                            context.startActivity(LockIntent);
                        } else {
                            PendingIntent pending = PendingIntent.getActivity(context, 0, LockIntent, 0);
                            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                            long alarmStartTime = Calendar.getInstance().getTimeInMillis();
                            if (Build.VERSION.SDK_INT >= 19) {
                                // setExact is used from API 19 because plain set may be deferred
                                // and batched there, which would delay the lock screen.
                                alarm.setExact(AlarmManager.RTC_WAKEUP, alarmStartTime, pending);
                            } else {
                                alarm.set(AlarmManager.RTC_WAKEUP, alarmStartTime, pending);

                            }
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(new Intent(context, LockScreenService.class));
                        } else {
                            context.startService(new Intent(context, LockScreenService.class));
                        }
                    } catch (IllegalStateException ignored) {
                    }


                } else if (Objects.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
                    try {
                        // Skips the launch while the lock activity is already showing.
                        if (!MyApplication.isActivityVisible()) {
                            LockIntent = new Intent(context, PatternActiveActivity.class);
                            LockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            if (Build.VERSION.SDK_INT >= 31) {
                                context.startActivity(LockIntent);
                            } else {
                                PendingIntent pending = PendingIntent.getActivity(context, 0, LockIntent, 0);
                                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                long alarmStartTime = Calendar.getInstance().getTimeInMillis();
                                if (Build.VERSION.SDK_INT >= 19) {
                                    alarm.setExact(AlarmManager.RTC_WAKEUP, alarmStartTime, pending);
                                } else {
                                    alarm.set(AlarmManager.RTC_WAKEUP, alarmStartTime, pending);

                                }
                            }

                        }
                    } catch (IllegalStateException ignored) {
                    }

                }
            }
        } catch (Exception ignored) {
        }
    }
}
