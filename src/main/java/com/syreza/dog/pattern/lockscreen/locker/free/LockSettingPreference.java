/*
 * Settings screen for the lock: it shows a banner ad, an on/off toggle for the lock,
 * battery-optimization controls on API 23 and above, and links to change the key, go home, rate,
 * share and open the privacy page. Its state lives in the default SharedPreferences keys
 * "LockScreen1" (toggle state), "LockScreenUnlock" (the lock was enabled, so the service is
 * restarted on later launches) and "batteryStu", and in LockScreenService's static fields.
 * LockScreenService is started from only three places: onCreate, the toggle click and
 * secondResultLauncher's callback, and each of them first checks that isScreenReceiverRegistered
 * is false. The two result launchers are registered in the constructor, and the whitelist receiver
 * that onCreate registers is released in onDestroy.
 */
package com.syreza.dog.pattern.lockscreen.locker.free;

import android.app.Dialog;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Objects;

public class LockSettingPreference extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult when the overlay permission is still missing
     * after PermissionScreen1 returns to firstResultLauncher.
     */
    public static final int OVERLAY_PERMISSION_REQUEST = 0;
    /**
     * Found in onCreate only on API 23+, so it stays null on older devices. Its background shows
     * whether the app is exempt from battery optimization.
     */
    public ImageView optimizeCheckBox;
    /**
     * Created in onCreate. The lifecycle methods null-check it before forwarding resume, pause and
     * destroy.
     */
    public AdView adView;
    public ImageView pinToggle;
    /**
     * Set to this activity at the start of onCreate.
     */
    public LockSettingPreference instance;

    /**
     * Set to true by whitelistReceiver when the whitelist changed but this package is still not
     * exempt.
     */
    public boolean batteryPending;
    /**
     * Tips bar that DenyBtnClick hides. Like optimizeCheckBox, it is assigned only on API 23+.
     */
    public LinearLayout batteryInfoBar;

    /**
     * Launched by LockToggleClick to open PermissionScreen1 while the overlay permission is
     * missing.
     */
    public ActivityResultLauncher<Intent> firstResultLauncher;
    /**
     * Its callback records "LockScreenUnlock" and starts the service once the overlay permission
     * is present.
     */
    public ActivityResultLauncher<Intent> secondResultLauncher;

    /**
     * Both launchers are registered here because AndroidX only allows registerForActivityResult
     * before the activity reaches STARTED. Moving the registration into a click handler or
     * onResume would throw IllegalStateException.
     */
    public LockSettingPreference() {
        firstResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult result) {
                // The result value is ignored and the overlay permission is checked again. If it
                // is still missing, PermissionScreen1 is opened again with startActivityForResult, so
                // that result does not come back through this callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(LockSettingPreference.this)) {
                        Intent i = new Intent(LockSettingPreference.this, PermissionScreen1.class);
                        startActivityForResult(i, OVERLAY_PERMISSION_REQUEST);
                    }
                }
            }
        });

        // The result code is ignored here too. Only the live overlay permission decides whether
        // anything happens.
        secondResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult result) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(LockSettingPreference.this)) {
                        // Writing "LockScreenUnlock" here lets onCreate restart the service on
                        // later launches of this screen.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(LockSettingPreference.this).edit();
                        editor.putBoolean("LockScreenUnlock", true);
                        editor.apply();
                        // The service is started only while LockScreenService.isScreenReceiverRegistered
                        // is false, so a repeat grant does not start it again.
                        if (!LockScreenService.isScreenReceiverRegistered) {
                            Intent i = new Intent(LockSettingPreference.this, LockScreenService.class);
                            // From API 26 the service must be started as a foreground service, and
                            // startForegroundService expects the service to call startForeground
                            // soon after it starts.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ContextCompat.startForegroundService(LockSettingPreference.this, i);
                            } else {
                                startService(i);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Copies the system's battery-optimization exemption for this package into "batteryStu" and
     * into the check box image. Below API 23 it does nothing, because optimizeCheckBox is never
     * assigned there. For example, when the app is not exempt, "batteryStu" becomes false and
     * uncheck_box is shown.
     */
    public final void updateBatteryCheckBox() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getPackageName();
            final PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
            boolean isIgnoring = pm.isIgnoringBatteryOptimizations(packageName);
            if (!isIgnoring) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putBoolean("batteryStu", false);
                editor.apply();
                optimizeCheckBox.setBackgroundResource(R.drawable.uncheck_box);
            } else {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putBoolean("batteryStu", true);
                editor.apply();
                optimizeCheckBox.setBackgroundResource(R.drawable.check_box);
            }
        }
    }

    // Restarts this screen once the app is exempted from battery optimization.
    public BroadcastReceiver whitelistReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The receiver is registered only for this action, so the check holds for normal
            // delivery. It compares the action case-insensitively.
            if (intent.getAction().equalsIgnoreCase("android.os.action.POWER_SAVE_WHITELIST_CHANGED")) {
                final PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
                boolean isIgnoring = pm.isIgnoringBatteryOptimizations(getPackageName());
                if (isIgnoring) {
                    // Reuses the intent that started this activity, so its existing extras are
                    // kept and "ScreenNxt" is added on top of them.
                    Intent i = getIntent();
                    i.putExtra("ScreenNxt", true);
                    // startActivities begins a fresh task holding the parent stack and this
                    // screen, so the activity is shown again with a new onCreate.
                    TaskStackBuilder builder = TaskStackBuilder.create(LockSettingPreference.this);
                    builder.addNextIntentWithParentStack(i);
                    builder.startActivities();
                } else {
                    batteryPending = true;
                }
            }
        }
    };

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);

        instance = this;

        setContentView(R.layout.lock_prefs);

        // setNavigationBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        }

        // The banner is built in code and added to adLayoutSetting. loadAd only starts an
        // asynchronous request, so the layout shows no ad until it completes.
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.banner_id));
        LinearLayout adLayout = findViewById(R.id.adLayoutSetting);
        adLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The whole bar takes the click, while pinToggle only displays the state.
        RelativeLayout mScreenLock1 = findViewById(R.id.screenLockPinBar);

        pinToggle = findViewById(R.id.lock_off_on_pin);
        mScreenLock1.setOnClickListener(new LockToggleClick());

        LinearLayoutCompat changePinKeyBar = findViewById(R.id.changePinKeyBar);
        changePinKeyBar.setOnClickListener(new ChangeKeyClick());

        LinearLayoutCompat defaultLock = findViewById(R.id.default_lock);
        defaultLock.setOnClickListener(new GoHomeClick());

        LinearLayoutCompat bg = findViewById(R.id.background);
        bg.setOnClickListener(new RateAppClick());

        LinearLayoutCompat share = findViewById(R.id.shareApp);
        share.setOnClickListener(new ShareAppClick());

        LinearLayoutCompat privacy = findViewById(R.id.privacy);
        privacy.setOnClickListener(new PrivacyPolicyClick());

        // isIgnoringBatteryOptimizations and the exemption screens exist only from API 23. Below
        // that the bar is hidden and optimizeCheckBox and batteryInfoBar stay null, so any code
        // that touches them must sit under the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RelativeLayout optimizeBar = findViewById(R.id.batteryOptiBar);

            batteryInfoBar = findViewById(R.id.batteryInfoTips);
            optimizeCheckBox = findViewById(R.id.optimizeCheckBox);

            Button denyBtn = findViewById(R.id.denyBtn);
            Button allowBtn = findViewById(R.id.allowBtn);

            denyBtn.setOnClickListener(new DenyBtnClick());
            allowBtn.setOnClickListener(new AllowBtnClick());

            optimizeBar.setOnClickListener(new EnableOptClick());

            IntentFilter whitelistFilter = new IntentFilter("android.os.action.POWER_SAVE_WHITELIST_CHANGED");

            // This registration must stay paired with the unregisterReceiver call under the same
            // API check in onDestroy.
            registerReceiver(whitelistReceiver, whitelistFilter);
            // Runs after optimizeCheckBox has been found, because updateBatteryCheckBox
            // dereferences it.
            updateBatteryCheckBox();
        } else {
            RelativeLayout optimizeBar = findViewById(R.id.batteryOptiBar);
            optimizeBar.setVisibility(View.GONE);
        }

        // If the lock was turned on in an earlier session, the service is started again unless
        // LockScreenService.isScreenReceiverRegistered is already true.
        Boolean LockScreenUnlock = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("LockScreenUnlock", false);
        if (LockScreenUnlock && !LockScreenService.isScreenReceiverRegistered) {
            Intent serviceIntent = new Intent(this, LockScreenService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(this, serviceIntent);
            } else {
                startService(serviceIntent);
            }
        }

        // The toggle image follows "LockScreen1", which the toggle's click writes and which counts
        // as off when the key is absent.
        Boolean LockScreen1 = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("LockScreen1", false);
        if (LockScreen1) {
            pinToggle.setImageResource(R.drawable.on);
        } else {
            pinToggle.setImageResource(R.drawable.of);
        }

    }

    /**
     * Opens the system dialog that asks to exempt this package directly, addressed by a "package:"
     * URI. If the app is already exempt, the click does nothing. The platform honours this action
     * only for apps holding REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, and the outcome arrives through
     * whitelistReceiver.
     */
    class AllowBtnClick implements View.OnClickListener {
        public void onClick(View arg0) {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
            boolean isIgnoring = pm.isIgnoringBatteryOptimizations(getPackageName());
            if (!isIgnoring) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }
    }

    /**
     * Hides the tips bar and stores "firstLunch" as true in the default preferences. The listener
     * is attached only on API 23+.
     */
    class DenyBtnClick implements View.OnClickListener {
        public void onClick(View arg0) {
            batteryInfoBar.setVisibility(View.GONE);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(LockSettingPreference.this).edit();
            editor.putBoolean("firstLunch", true);
            editor.apply();
        }
    }

    /**
     * Opens the system list of per-app optimization settings instead of the per-app dialog, so the
     * user must find the app there. Nothing happens if the app is already exempt.
     */
    class EnableOptClick implements View.OnClickListener {
        public void onClick(View arg0) {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
            boolean isIgnoring = pm.isIgnoringBatteryOptimizations(getPackageName());
            if (!isIgnoring) {
                Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                }
                startActivity(intent);
            }
        }
    }

    /**
     * On API 23+ without the overlay permission, the click only routes to PermissionScreen1 and
     * returns, so the toggle never flips. With the permission, LockScreenUnlock is set before
     * toggling. Below API 23 no check is made.
     */
    class LockToggleClick implements View.OnClickListener {
        public void onClick(View arg0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(LockSettingPreference.this)) {
                    Intent i = new Intent(LockSettingPreference.this, PermissionScreen1.class);
                    // The return skips the toggle. Control comes back through
                    // firstResultLauncher's callback once PermissionScreen1 closes.
                    firstResultLauncher.launch(i);
                    return;
                } else {
                    Boolean LockScreenUnlock = PreferenceManager.getDefaultSharedPreferences(LockSettingPreference.this).getBoolean("LockScreenUnlock", false);
                    if (!LockScreenUnlock) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(LockSettingPreference.this).edit();
                        editor.putBoolean("LockScreenUnlock", true);
                        editor.apply();
                    }
                }
            }

            // Each click flips "LockScreen1". Turning it on starts the service when
            // LockScreenService.isScreenReceiverRegistered is false. Turning it off does not stop
            // the service here.
            Boolean LockScreen1 = PreferenceManager.getDefaultSharedPreferences(LockSettingPreference.this).getBoolean("LockScreen1", false);

            if (!LockScreen1) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(LockSettingPreference.this).edit();
                editor.putBoolean("LockScreen1", true);
                // apply writes to disk asynchronously but updates the in-memory value at once, so
                // a quick second click reads true and turns the lock off.
                pinToggle.setImageResource(R.drawable.on);
                editor.apply();
                if (!LockScreenService.isScreenReceiverRegistered) {
                    Intent serviceIntent = new Intent(LockSettingPreference.this, LockScreenService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(LockSettingPreference.this, serviceIntent);
                    } else {
                        startService(serviceIntent);
                    }
                }
            } else {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(LockSettingPreference.this).edit();
                editor.putBoolean("LockScreen1", false);
                editor.apply();
                pinToggle.setImageResource(R.drawable.off);
            }
        }
    }

    /**
     * Goes to SimpleLockScreen while LockScreenService.lockSettingAd is non-null and to
     * InsertPatternActivity otherwise. The screen finishes so it is not left under the key screen.
     */
    class ChangeKeyClick implements View.OnClickListener {
        public void onClick(View arg0) {
            Intent i = new Intent();
            if (LockScreenService.lockSettingAd != null) {
                i.setClass(LockSettingPreference.this, SimpleLockScreen.class);
            } else {
                i.setClass(LockSettingPreference.this, InsertPatternActivity.class);
            }
            // Both targets receive "isFromService" set to true. FLAG_ACTIVITY_CLEAR_TOP removes
            // any screens above an existing instance of the target in this task.
            i.putExtra("isFromService", true);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    /**
     * Sends the user to the launcher's home screen and finishes this screen. A running lock
     * service is left as it is.
     */
    class GoHomeClick implements View.OnClickListener {
        public void onClick(View arg0) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Opens the store listing for this package, built from getPackageName(), with a VIEW intent.
     */
    class RateAppClick implements View.OnClickListener {
        public void onClick(View arg0) {
            String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        }
    }

    /**
     * Builds a plain-text share with the app name as the subject, a message containing the store
     * link, and R.string.email_to as the recipient. The chooser makes the user pick a target each
     * time.
     */
    class ShareAppClick implements View.OnClickListener {
        public void onClick(View arg0) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, "I am using the best app to Lock you phone , \"" + getResources().getString(R.string.app_name) + ",\""
                    + " Go and download now " + " \n" + url + "\n");
            String[] email = new String[1];
            email[0] = getResources().getString(R.string.email_to);
            intent.putExtra(Intent.EXTRA_EMAIL, email);
            startActivity(Intent.createChooser(intent, "Share to friend..."));
        }
    }

    /**
     * Opens the fixed privacy-policy page with a VIEW intent.
     */
    class PrivacyPolicyClick implements View.OnClickListener {
        public void onClick(View arg0) {
            String url = "http://www.lockapp-policy.example/privacy-policy";
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        }
    }

    /**
     * The API check must match the one in onCreate, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that was never registered. The banner is destroyed
     * before super so it stops using the activity's resources.
     */
    @Override
    public final void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Registered in onCreate on API 23+ only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            unregisterReceiver(whitelistReceiver);
        }
        super.onDestroy();
    }

    /**
     * Resumes the banner together with the screen, so it only refreshes while the screen is
     * visible.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

    }

    /**
     * Pauses the banner while the screen is not in the foreground.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }

    }

    /**
     * Replaces the default back action with a confirmation dialog. "Yes" goes to the home screen
     * and finishes this screen, and "No" only dismisses the dialog. Because the dialog is not
     * cancelable and ignores outside touches, only these two buttons can close it.
     */
    @Override
    public final void onBackPressed() {
        final Dialog myDialog = new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.back_popup);
        // The transparent window background lets the shape of back_popup's own layout show.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.setCancelable(false);
        myDialog.findViewById(R.id.unSaveYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        myDialog.findViewById(R.id.unSaveNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });
        Window window = myDialog.getWindow();
        // setLayout runs after setContentView and makes the dialog full width. requireNonNull
        // throws NullPointerException if the dialog has no window.
        Objects.requireNonNull(window).setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();
    }

}
