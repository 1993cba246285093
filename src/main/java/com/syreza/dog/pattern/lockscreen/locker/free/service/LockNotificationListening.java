package com.syreza.dog.pattern.lockscreen.locker.free.service;

import android.service.notification.NotificationListenerService;

/**
 * The notification listener that PermissionScreen2 asks the user to enable.
 */
public class LockNotificationListening extends NotificationListenerService {
    /** While true, SimpleLockScreen lets its task go to the background. */
    public static boolean allowBackground;
}
