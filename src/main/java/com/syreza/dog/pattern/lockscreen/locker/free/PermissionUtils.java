/*
 * Small static helpers for runtime permission checks and a permission-denied dialog.
 */
package com.syreza.dog.pattern.lockscreen.locker.free;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

public class PermissionUtils {


    /**
     * Returns true below API 23, where permissions are granted at install.
     */
    public static boolean hasPermission(Context context, String permission) {

        // From API 23 on it asks the context whether the permission is granted right now.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context
                .checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void permissionGiven() {
    }

    /**
     * Despite the name it only shows a dialog with the denial message; OK just dismisses it and
     * the activity is not finished.
     */
    public static void alertAndFinish(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name).setMessage(activity.getString(R.string.permissions_denial));
        builder.setPositiveButton(android.R.string.ok, (dialog, id) -> {

        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Delegates to hasPermission for READ_PHONE_STATE, so it is true on any level below API 23.
     */
    public static Boolean canReadPhoneState(Activity context) {
        return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }
}
