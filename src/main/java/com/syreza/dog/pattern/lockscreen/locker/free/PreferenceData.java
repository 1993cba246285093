/*
 * Reads and writes the locker on/off flag in the app's default shared preferences.
 */
package com.syreza.dog.pattern.lockscreen.locker.free;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceData {

    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setLockerStatus(Context context, Boolean aBoolean) {
        @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(Constant.LOCK_STATUS, aBoolean);
        // apply writes in the background: a read right after sees the new value in memory while
        // the disk write may still be pending.
        editor.apply();
    }

    public static Boolean getLockerStatus(Context context) {
        // Defaults to false, so the locker counts as off until true has been stored.
        return getSharedPreferences(context).getBoolean(Constant.LOCK_STATUS, false);
    }
}
