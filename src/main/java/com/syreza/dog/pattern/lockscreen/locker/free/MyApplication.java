package com.syreza.dog.pattern.lockscreen.locker.free;

import android.app.Application;

/**
 * Holds the lock screens' state for the receiver and the lock activities: whether a lock screen is
 * on screen, and whether the device still counts as locked.
 */
public class MyApplication extends Application {
    /**
     * This is true while a lock screen is resumed. A screen-off then shows no second lock screen.
     */
    private static boolean activityVisible;
    public static boolean isLocked;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    /**
     * Pausing leaves isLocked as it is, so a lock screen that is merely hidden still counts as
     * locked.
     */
    public static void activityPaused() {
        activityVisible = false;
    }

    /** The lock screen was closed by the right pattern. */
    public static void activityFinished() {
        activityVisible = false;
        isLocked = false;
    }
}
