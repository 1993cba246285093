/*
 * Runs as a foreground service whose lifetime brackets the screen-off receiver: onCreate registers
 * it, onDestroy unregisters it, and isScreenReceiverRegistered mirrors that for other code to
 * check.
 */
package com.syreza.dog.pattern.lockscreen.locker.free;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Foreground service that keeps ScreenStateReceiver registered for screen-off while it runs.
 */
public class LockScreenService extends Service {
    private static final String CHANNEL_ID = "lock_screen";

    /** True while the service runs with the screen receiver registered. */
    public static boolean isScreenReceiverRegistered;
    public static InterstitialAd lockSettingAd;

    private ScreenStateReceiver screenStateReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        screenStateReceiver = new ScreenStateReceiver();
        // Screen-off is only delivered to receivers registered at runtime, so the receiver lives
        // exactly as long as this service.
        registerReceiver(screenStateReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        isScreenReceiverRegistered = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        // Android 8 and later require a channel; creating it again with the same id on each start
        // leaves the existing one in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.mipmap.puppy_small)
                .build();
        // Runs on every start command; the notification id 1 is reused, so repeated starts keep a
        // single notification.
        startForeground(1, notification);
        // If the system kills the service, START_STICKY asks for it to be recreated, which
        // registers the receiver again in onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenStateReceiver);
        isScreenReceiverRegistered = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
