/*
 * Runs the lock screen's settings screen, which turns the locker on or off, starts or stops
 * LockScreenService and links to pattern, wallpaper, store, share and policy pages. It keeps its
 * state in the "SettingPreference" file: "LockScreen" and "finishActivity" decide which lock icon
 * shows and whether the service starts. Turning the lock on goes through InsertPatternActivity,
 * started with a result launcher. The launcher's callback reads the preferences again and, when
 * "finishActivity" is 2, checks the overlay permission before it starts the service. Back presses
 * open an exit dialog instead of closing the screen straight away.
 */
package com.syreza.dog.pattern.lockscreen.locker.free;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * onCreate must run before any click handler, because prefs, lockoffon and the result launcher the
 * handlers use are all set up there.
 */
public class SettingActivity extends AppCompatActivity {


    /**
     * Shows the lock state: R.drawable.on when enabled, R.drawable.of when disabled.
     */
    ImageView lockoffon;

    /**
     * The same "SettingPreference" file that WallpaperActivity writes its theme choice to.
     */
    SharedPreferences prefs;
    RelativeLayout defaultlock, shareapp, offdefaultlock, rateapp, background, privacy, moreapp;
    RelativeLayout changekey;

    private static final int PERMISSION_REQUEST = 100;

    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
    /**
     * Copy of the stored "finishActivity" value, default 1; 2 is the value that starts the lock
     * service, and this class only ever writes 1.
     */
    int finishActivity;
    Context cn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cn = this;

        // The layout must be set before InitAdmobBanner and the findViewById calls below, since
        // they look up views in it.
        setContentView(R.layout.activity_lock_setting);

        // On API 23 and up this may show the system prompt for reading phone state; the answer
        // comes back through onRequestPermissionsResult.
        checkPhoneStatePermission();

        InitAdmobBanner();

       prefs = getSharedPreferences("SettingPreference", MODE_PRIVATE);
        finishActivity = prefs.getInt("finishActivity", 1);
        lockoffon = (ImageView) findViewById(R.id.lock_off_on);

        defaultlock = (RelativeLayout) findViewById(R.id.screenlock);
        changekey = (RelativeLayout) findViewById(R.id.changekey);
        background = (RelativeLayout) findViewById(R.id.background);
        offdefaultlock = (RelativeLayout) findViewById(R.id.default_lock);
        rateapp = (RelativeLayout) findViewById(R.id.rateapp);
        moreapp = (RelativeLayout) findViewById(R.id.moreapp);
        shareapp = (RelativeLayout) findViewById(R.id.shareapp);
        privacy = (RelativeLayout) findViewById(R.id.privacy);

        // AndroidX requires registerForActivityResult during creation, before the activity is
        // started, so the launcher is built here rather than inside the click handler that uses
        // it.
        ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // A cancelled or failed pattern screen leaves all state alone; only RESULT_OK goes on.
            if (result.getResultCode() == Activity.RESULT_OK)
            {
                // Here a missing "LockScreen" key counts as true, while the click handler below
                // treats a missing key as false.
                if(prefs.getBoolean("LockScreen", true))
                {
                    lockoffon.setImageResource(R.drawable.on);
                }

                // Read again because the value may have changed in the preferences while the
                // pattern screen was open.
                finishActivity = prefs.getInt("finishActivity", 1);
                if(finishActivity==2)
                {
                    // From API 25 (N_MR1) the service is only started when the app may draw over
                    // other apps.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        if (!Settings.canDrawOverlays(SettingActivity.this)) {

                            // Without the overlay permission the lock is fully rolled back: flag
                            // false, icon off, "finishActivity" back to 1 and the locker status
                            // false.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("LockScreen", false);
                            editor.apply();

                            lockoffon.setImageResource(R.drawable.of);

                            editor = prefs.edit();
                            editor.putInt("finishActivity", 1);
                            editor.apply();

                            PreferenceData.setLockerStatus(SettingActivity.this, false);
                            // Restarting runs onCreate again, and with "finishActivity" now 1 the
                            // new instance shows the off icon and does not start the service.
                            restartActivity(SettingActivity.this);
                            Toast.makeText(getApplicationContext(), "Allow Permission to Enable Lock Screen", Toast.LENGTH_LONG).show();


                        } else {
                            PreferenceData.setLockerStatus(SettingActivity.this, true);

                            // From API 26 (O) a service started from the app must be started as a
                            // foreground service, so the call depends on the version.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(new Intent(SettingActivity.this, LockScreenService.class));
                            } else {
                                startService(new Intent(SettingActivity.this, LockScreenService.class));
                            }
                        }
                    } else {
                        PreferenceData.setLockerStatus(SettingActivity.this, true);
                        startService(new Intent(SettingActivity.this, LockScreenService.class));
                    }
                }

            }

        });
        try {

            defaultlock.setOnClickListener(v -> {

                // A missing "LockScreen" key counts as off, so the first tap goes to pattern
                // setup; the result callback above then enables the lock.
                if(!prefs.getBoolean("LockScreen", false)) {
                    Intent intent = new Intent(SettingActivity.this, InsertPatternActivity.class);
                    activityResultLauncher.launch(intent);
                }else{

                    // Turning off writes the flag and "finishActivity" with two separate apply
                    // calls, then clears the locker status and stops the service.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("LockScreen", false);
                    editor.apply();

                    lockoffon.setImageResource(R.drawable.of);

                    editor = prefs.edit();
                    editor.putInt("finishActivity", 1);
                    editor.apply();

                    PreferenceData.setLockerStatus(SettingActivity.this, false);
                    stopService(new Intent(SettingActivity.this, LockScreenService.class));

                }

            });

            changekey.setOnClickListener(v -> {


                // Uses plain startActivity, so the result callback does not run and the lock state
                // is not touched when the pattern is changed.
                Intent intent = new Intent(SettingActivity.this,
                        InsertPatternActivity.class);
                startActivity(intent);


            });

            background.setOnClickListener(v -> {
                Intent intent = new Intent(SettingActivity.this,
                        WallpaperActivity.class);
                startActivity(intent);

            });

            offdefaultlock.setOnClickListener(v -> {

                try {
                    // Opens the system screen for setting a new device password; if nothing
                    // handles the action, the exception is caught and the tap does nothing.
                    Intent intent = new Intent("android.app.action.SET_NEW_PASSWORD");
                    startActivity(intent);
                } catch (Exception e) {

                }
            });
            rateapp.setOnClickListener(v -> {
                final String appPackageName = getPackageName();
                try {

                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id="
                                    + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + appPackageName)));
                }
            });
            // Sends the app's store web link as plain text through the system chooser; any
            // exception is caught and nothing is shown.
            shareapp.setOnClickListener(v -> {
                final String appPackageName = cn.getPackageName();

                try {
                    Intent sharingIntent = new Intent(
                            Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "http://play.google.com/store/apps/details?id="
                            + appPackageName;
                    sharingIntent.putExtra(Intent.EXTRA_TEXT,
                            shareBody);
                    startActivity(Intent.createChooser(sharingIntent,
                            "choose one"));
                } catch (Exception e) {
                }

            });
            // Same store-app-first, web-fallback pattern as the rate handler, but for the
            // developer page.
            moreapp.setOnClickListener(v -> {
                try {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://developer?id=sampledeveloper")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=sampledeveloper")));
                }

            });
            privacy.setOnClickListener(v -> {
                try {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://policy.example/privacypolicy")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://policy.example/privacypolicy")));
                }
            });


            // At start-up the icon follows "finishActivity", not the "LockScreen" flag: 2 restarts
            // the service and shows on, any other value shows off.
            if (finishActivity == 2) {

                PreferenceData.setLockerStatus(SettingActivity.this, true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(SettingActivity.this, LockScreenService.class));
                } else {
                    startService(new Intent(SettingActivity.this, LockScreenService.class));
                }

                lockoffon.setImageResource(R.drawable.on);
            } else {
                lockoffon.setImageResource(R.drawable.of);
            }
        }catch (Exception e)
        {

        }
    }


    /**
     * Public entry point that only delegates to checkPermissions.
     */
    public void checkPhoneStatePermission() {
        checkPermissions();
    }


    /**
     * Starts a new instance of the activity's own class, then finishes the current one, so
     * onCreate runs again with fresh state.
     */
    public static void restartActivity(Activity activity)
    {
        Intent intent = new Intent();
        intent.setClass(activity, activity.getClass());
        activity.startActivity(intent);
        activity.finish();
    }
    /**
     * Runtime permission requests exist only from API 23 (M); on older versions the permission is
     * granted at install and nothing is asked.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.M) {
            if (!PermissionUtils.canReadPhoneState(this)) {
                requestPermissions(
                        PERMISSIONS,
                        PERMISSION_REQUEST);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult
                (requestCode, permissions, grantResults);
        // Only answers to this class's request code 100 are handled; other codes are left to the
        // superclass.
        if (requestCode == PERMISSION_REQUEST) {
            isPermissionGranted(grantResults);
        }
    }

    /**
     * Checks only the first result, matching the single entry in PERMISSIONS; an empty array, as
     * when the request is interrupted, does nothing.
     */
    private void isPermissionGranted(int[] grantResults) {
        if (grantResults.length > 0) {
            boolean readPhoneStateAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (readPhoneStateAccepted) {
                PermissionUtils.permissionGiven();
            } else {
                // Denial is passed to PermissionUtils.alertAndFinish with this activity.
                PermissionUtils.alertAndFinish(this);
            }

        }
    }

    /**
     * Loads a banner into the layout's adView, so it needs setContentView to have run first.
     */
    public void InitAdmobBanner() {

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Does not call super, so back never closes the screen directly; it opens a dialog whose Exit
     * button calls finish.
     */
    @Override
    public void onBackPressed() {
        try {
            AlertDialog alert = new AlertDialog.Builder(this).create();
            // Being cancelable, a back press or outside tap just closes the dialog and the
            // activity stays open.
            alert.setCancelable(true);
            TextView tv = new TextView(this);
            tv.setText(getApplicationContext()
                    .getString(R.string.app_name));
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setTextSize(20);
            tv.setPadding(10, 25, 10, 10);
            tv.setTextColor(Color.WHITE);
            alert.setCustomTitle(tv);
            String messg = getApplicationContext().getString(
                    R.string.doyouexit);
            alert.setMessage("\n" + messg + "\n");
            alert.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.BLACK));

            // The rate button opens the store page, then stores "end_rate_app" as 2; it does not
            // close the activity.
            alert.setButton(AlertDialog.BUTTON_POSITIVE, getApplicationContext()
                    .getString(R.string.rate_app), (dialog, which) -> {
                        final String appPackageName = getPackageName();
                        try {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id="
                                            + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                            + appPackageName)));
                        }
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("end_rate_app", 2);
                        editor.apply();

                    });

            alert.setButton(AlertDialog.BUTTON_NEGATIVE,
                    getApplicationContext().getString(R.string.exit),
                    (dialog, which) -> finish());
            alert.show();
            // The getButton calls return null until show() has
            // run, so they must stay after alert.show().
            Button exitButton = alert
                    .getButton(AlertDialog.BUTTON_NEGATIVE);
            exitButton.setBackgroundColor(Color.rgb(46, 107, 204));
            Button rateButton = alert
                    .getButton(AlertDialog.BUTTON_POSITIVE);
            rateButton.setBackgroundColor(Color.rgb(46, 107, 204));
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                    Color.WHITE);
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                    Color.WHITE);
            exitButton.setGravity(Gravity.CENTER);
            rateButton.setGravity(Gravity.CENTER);
            exitButton.setTextSize(15);
            rateButton.setTextSize(15);
            exitButton.setPadding(20, 0, 20, 0);
            // One LayoutParams object with 20-pixel margins is set on both buttons.
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT);
            buttonParams.setMargins(20, 20, 20, 20);
            rateButton.setLayoutParams(buttonParams);
            exitButton.setLayoutParams(buttonParams);
        }catch(Exception e){

        }
    }
}
