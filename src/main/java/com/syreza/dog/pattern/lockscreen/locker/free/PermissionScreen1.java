/*
 * First onboarding screen, which asks for the overlay (system alert window) permission. Normally
 * it shows a button handled by FirstPermissionClickListener and watches the overlay op through
 * AppOpsManager. Once the op is allowed, the watcher stores "_first_Perm1" in
 * "PermissionPreference" and relaunches this screen with "ScreenNxt" set to true. In that mode the
 * screen only posts OpenSecondPermissionRunnable after 450 ms. onDestroy stops the watch and
 * removes the pending runnable.
 */
package com.syreza.dog.pattern.lockscreen.locker.free;

import android.app.AppOpsManager;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import listeners.FirstPermissionClickListener;
import listeners.OpenSecondPermissionRunnable;

public class PermissionScreen1 extends AppCompatActivity {

    public static final int PERMISSION_PLACEHOLDER = 0;

    /**
     * Assigned only when the screen is not in "ScreenNxt" mode, which is also the only case in
     * which the listener that writes to it is registered.
     */
    public SharedPreferences prefs;
    public AppOpsManager appOpsManager;
    public Handler handler;

    // Moves on once the overlay permission has been granted.
    public AppOpsManager.OnOpChangedListener opChangedListener = new AppOpsManager.OnOpChangedListener() {
        @Override
        public final void onOpChanged(String op, String pkg) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // Re-reads the mode for this app's own uid and package instead of trusting the
                    // op and package arguments. Any RuntimeException, such as a SecurityException
                    // from checkOp, is logged and the screen stays where it is.
                    int mode = appOpsManager.checkOp("android:system_alert_window", android.os.Process.myUid(), getApplicationContext().getPackageName());
                    // Watching stops first so later op changes do
                    // not relaunch the screen again.
                    if (mode == AppOpsManager.MODE_ALLOWED) {
                        appOpsManager.stopWatchingMode(this);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("_first_Perm1", true);
                        editor.apply();

                        Intent i = getIntent();
                        i.putExtra("ScreenNxt", true);

                        TaskStackBuilder builder = TaskStackBuilder.create(PermissionScreen1.this);
                        builder.addNextIntentWithParentStack(i);
                        builder.startActivities();
                    }
                } catch (RuntimeException e) {
                    Log.d("FirstPermissionScreen", e.toString());
                }
            }
        }
    };

    /**
     * Posted after 450 ms in "ScreenNxt" mode. onDestroy removes it so it cannot run after the
     * screen is gone.
     */
    public OpenSecondPermissionRunnable delayedNextRunnable = new OpenSecondPermissionRunnable(this, 1);

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.permission_view1);

        Bundle extras = getIntent().getExtras();
        boolean screenNext = false;
        // screenNext is true only when the extra is present and true.
        if (extras != null && extras.getBoolean("ScreenNxt")) {
            screenNext = extras.getBoolean("ScreenNxt", false);
        }
        if (screenNext) {
            // The no-argument Handler is bound to the looper of the thread running onCreate, which
            // is the main thread.
            handler = new Handler();
            handler.postDelayed(delayedNextRunnable, 450);
        } else {
            prefs = getSharedPreferences("PermissionPreference", MODE_PRIVATE);
            Button getStartedBtn = findViewById(R.id.getStartedBtn);

            appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // The listener is called for changes to this op and stays active until it stops
                // itself or onDestroy stops it.
                appOpsManager.startWatchingMode("android:system_alert_window", getPackageName(), opChangedListener);
            }

            getStartedBtn.setOnClickListener(new FirstPermissionClickListener(this));

        }

    }

    @Override
    public final void onDestroy() {
        // Clearing both fields keeps a second pass through this block from stopping the watch
        // twice.
        if (opChangedListener != null && appOpsManager != null) {
            appOpsManager.stopWatchingMode(opChangedListener);
            opChangedListener = null;
            appOpsManager = null;
        }

        if (handler != null) {
            handler.removeCallbacks(delayedNextRunnable);
        }
        super.onDestroy();
    }

}
