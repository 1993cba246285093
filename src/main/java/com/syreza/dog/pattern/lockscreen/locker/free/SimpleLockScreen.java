/*
 * Shows a pattern lock as an overlay view added through the WindowManager on top of other apps,
 * with this activity's lifecycle driving it. onCreate picks the window type and flags by API
 * level, inflates the layout into rootLayout, adds it as an overlay, sets the background from the
 * "selecttheme" preference, wires the pattern listener and queues one banner ad load for the first
 * layout pass. The listener compares each drawn pattern with the one saved under "city" in the
 * default preferences; a match sets unlockState to 1 and finishes, and onDestroy turns that flag
 * into MyApplication.isLocked and removes the overlay. onResume and onPause register and
 * unregister a minute-tick receiver that keeps the time and date text current, and onPause pulls
 * the task back to the front unless LockNotificationListening.allowBackground is set.
 */
package com.syreza.dog.pattern.lockscreen.locker.free;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.syreza.dog.pattern.lockscreen.locker.free.service.LockNotificationListening;

import java.util.List;

public class SimpleLockScreen extends AppCompatActivity
{
    /**
     * Static handle to the most recently created screen; onCreate sets it and onDestroy clears it
     * only while it still points at the instance being destroyed.
     */
    @SuppressLint("StaticFieldLeak")
    public static SimpleLockScreen instance;

    public WindowManager windowManager;

    public RelativeLayout rootLayout;
    public int unlockState = 0;

    /**
     * Static so the pattern listener and other code reach the current screen's views; they are
     * replaced on each onCreate and cleared with instance.
     */
    public static LockPatternView lockPatternView;
    public static TextView infoText;

    /**
     * A new receiver is created and registered on every onResume; onPause unregisters whichever
     * one is current.
     */
    public TimeChangeReceiver timeReceiver;

    public TextView timeText;
    public TextView dateText;

    public ImageView backgroundImage;
    public SharedPreferences settings;

    public AdView adView;
    public Button continueButton;
    public FrameLayout adContainer;
    /**
     * Set on the first onGlobalLayout so loadBannerAd runs once, even though the layout listener
     * fires on every layout pass.
     */
    public boolean adsDisplayed = false;

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams params;
        // Window type by API level: 23 to 25 use a toast window that also dismisses the keyguard,
        // 26 uses an application overlay shown when locked, 27 and up a plain application overlay,
        // and anything below 23 a system error window.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    PixelFormat.TRANSLUCENT
            );
        }
        else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
        {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    PixelFormat.TRANSLUCENT
            );
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
        {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT
            );
        }
        else
        {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    PixelFormat.TRANSLUCENT
            );
        }

        // Short-edges cutout mode lets the overlay extend into the display cutout area on API 28
        // and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            params.layoutInDisplayCutoutMode |= WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // The application context's window manager both adds rootLayout here and removes it in
        // onDestroy, so this field must stay set for the lifetime of the screen.
        this.windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        rootLayout = new RelativeLayout(getBaseContext());
        getWindow().setAttributes(params);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(Color.BLACK);

        // The layout is inflated into rootLayout rather than set as content, so every view lookup
        // below goes through rootLayout.
        View.inflate(this, R.layout.activity_pattern_active, rootLayout);
        windowManager.addView(rootLayout, params);

        // Each onCreate overwrites the static instance and static views; onDestroy clears them.
        instance = this;
        // unlockState stays 0 until a correct pattern is drawn. onDestroy reads it to decide whether the
        // device is still locked.
        unlockState = 0;

        PreferenceManager.getDefaultSharedPreferences(this);

        backgroundImage = (ImageView) rootLayout.findViewById(R.id.imgBackground);

        settings = getSharedPreferences("SettingPreference", MODE_PRIVATE);

        // Theme values 1 to 9 pick image1 to image9, with 1 used when nothing is saved; for
        // example a stored 4 shows image4, and any value outside 1 to 9 keeps the layout's own
        // image.
        if (settings.getInt("selecttheme", 1) == 1) {
            backgroundImage.setImageResource(R.drawable.image1);
        } else if (settings.getInt("selecttheme", 1) == 2) {
            backgroundImage.setImageResource(R.drawable.image2);
        } else if (settings.getInt("selecttheme", 1) == 3) {
            backgroundImage.setImageResource(R.drawable.image3);
        } else if (settings.getInt("selecttheme", 1) == 4) {
            backgroundImage.setImageResource(R.drawable.image4);
        } else if (settings.getInt("selecttheme", 1) == 5) {
            backgroundImage.setImageResource(R.drawable.image5);
        } else if (settings.getInt("selecttheme", 1) == 6) {
            backgroundImage.setImageResource(R.drawable.image6);
        } else if (settings.getInt("selecttheme", 1) == 7) {
            backgroundImage.setImageResource(R.drawable.image7);
        } else if (settings.getInt("selecttheme", 1) == 8) {
            backgroundImage.setImageResource(R.drawable.image8);
        } else if (settings.getInt("selecttheme", 1) == 9) {
            backgroundImage.setImageResource(R.drawable.image9);
        }

        infoText = (TextView) rootLayout.findViewById(R.id.lock_text_info);
        lockPatternView = (LockPatternView) rootLayout.findViewById(R.id.lock_pattern_view);
        lockPatternView.setTactileFeedbackEnabled(false);

        RelativeLayout ld = (RelativeLayout) rootLayout.findViewById(R.id.ld);
        ld.setVisibility(View.GONE);

        continueButton = (Button) rootLayout.findViewById(R.id.insert_pattern_continue);

        infoText.setText(R.string.draw_pattern_and_press_continue);
        lockPatternView.setOnPatternListener(patternListener);
        timeText = (TextView) rootLayout.findViewById(R.id.tvTime);
        dateText = (TextView) rootLayout.findViewById(R.id.tvDate);

        // Only the time text gets the thin typeface loaded from assets; the date keeps the
        // layout's font.
        Typeface tm = Typeface.createFromAsset(getAssets(), "HelveticaNeue-Thin.otf");
        timeText.setTypeface(tm);

        adContainer = rootLayout.findViewById(R.id.ad_view_container);
        // The AdView is created in code with no size; loadBannerAd sets its size later, once the
        // container has been measured.
        adView = new AdView(this);
        adContainer.addView(adView);

        // Loading waits for a layout pass so adContainer.getWidth() returns the measured width
        // instead of 0.
        adContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!adsDisplayed) {
                            adsDisplayed = true;
                            loadBannerAd(SimpleLockScreen.this);
                        }

                    }
                });
        rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    }

    /**
     * Sets the unit id, derives an anchored adaptive banner size from the container width and
     * screen height, and starts loading; it expects adContainer to have been laid out, which the
     * layout listener in onCreate ensures.
     */
    public static void loadBannerAd(SimpleLockScreen lockScreen) {
        lockScreen.adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // Calculate the width of the ad in dp.

        WindowMetrics windowMetrics = null;
        Rect bounds = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            windowMetrics = lockScreen.getWindowManager().getCurrentWindowMetrics();
            bounds = windowMetrics.getBounds();
        }

        // The container width is 0 before layout; on API 30 and up the window bounds replace it,
        // while below 30 it stays 0 and so does adWidth.
        float widthPixels = lockScreen.adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (widthPixels == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                widthPixels = bounds.width();
            }
        }

        float density = lockScreen.getResources().getDisplayMetrics().density;
        // Example: a 1080 px container at density 2.625 gives adWidth 411 dp.
        int adWidth = (int) (widthPixels / density);

        // Anchored adaptive banner size: the height follows the screen height and stays between 50 and 90 dp.
        Resources resources = (lockScreen.getApplicationContext() != null ? lockScreen.getApplicationContext() : lockScreen)
                .getResources();
        DisplayMetrics displayMetrics;
        int screenHeight;
        // Screen height in dp, or -1 when resources or display metrics are unavailable, which
        // produces AdSize.INVALID.
        if (resources != null && (displayMetrics = resources.getDisplayMetrics()) != null
                && resources.getConfiguration() != null) {
            screenHeight = Math.round(displayMetrics.heightPixels / displayMetrics.density);
        } else {
            screenHeight = -1;
        }
        AdSize adSize;
        if (screenHeight == -1) {
            adSize = AdSize.INVALID;
        } else {
            // Height bands by width: over 655 dp scales 728x90, 633 to 655 uses 81, 527 to 632
            // scales 468x60, 433 to 526 uses 68, and smaller widths scale 320x50; the result is
            // capped at 90 dp or 15% of screen height, then floored at 50. Example: width 411 and
            // screen 800 give round(64.22) = 64, min(64, 90) = 64, max(64, 50) = 64, so 411x64.
            int maxHeight = Math.min(90, Math.round(screenHeight * 0.15F));
            int adHeight;
            if (adWidth > 655) {
                adHeight = Math.round((adWidth / 728.0F) * 90.0F);
            } else if (adWidth > 632) {
                adHeight = 81;
            } else if (adWidth > 526) {
                adHeight = Math.round((adWidth / 468.0F) * 60.0F);
            } else if (adWidth > 432) {
                adHeight = 68;
            } else {
                adHeight = Math.round((adWidth / 320.0F) * 50.0F);
            }
            adSize = new AdSize(adWidth, Math.max(Math.min(adHeight, maxHeight), 50));
        }
        adSize.adaptive = true;
        lockScreen.adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        lockScreen.adView.loadAd(adRequest);

    }

    /**
     * Handles drawing on the pattern view; only start and detection act, while cell-added and
     * cleared do nothing.
     */
    public final LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener()
    {
        @Override
        public void onPatternStart()
        {
            // A new stroke resets any wrong-pattern display and keeps the continue button disabled
            // until a match.
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            infoText.setText(R.string.release_finger_when_done_message);
            continueButton.setEnabled(false);
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern, MotionEvent event)
        {

        }

        @Override
        public void onPatternCleared()
        {

        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern)
        {
            // Patterns with fewer than 4 cells are rejected before any comparison.
            if(pattern.size() < 4)
            {
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                infoText.setText(R.string.connect_4dots_message);
            }
            else if(LockPatternUtils.patternToString(LockPatternUtils.stringToPattern(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("city","")))
                    .equals(LockPatternUtils.patternToString(pattern))) {
                infoText.setText(R.string.your_new_unlock_pattern_message);
                continueButton.setEnabled(true);

                // unlockState must be set before finish(), because onDestroy reads it to clear
                // MyApplication.isLocked.
                unlockState = 1;

                // finish() leads to onDestroy, which removes the overlay and, with unlockState now
                // 1, clears the locked flag.
                finish();

            }
            else
            {
                // A mismatch keeps the screen locked and shows the drawn pattern as wrong so it
                // can be redrawn.
                infoText.setText(R.string.redraw_pattern_to_confirm_message);

                continueButton.setEnabled(false);

                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);

            }
        }
    };

    @Override
    public final void onDestroy()
    {
        super.onDestroy();

        // A failure in removing the overlay or destroying the ad is only printed, so the static
        // cleanup below still runs.
        try {
            // Only a completed unlock (unlockState == 1) clears the locked state. Any other teardown leaves
            // the device marked locked.
            if(unlockState==0)
            {
                MyApplication.isLocked = true;
            }
            else
            {
                MyApplication.isLocked = false;
            }
            windowManager.removeView(rootLayout);
            rootLayout.removeAllViews();
            if (adView != null) {
                adView.destroy();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The statics are cleared only while they still belong to this instance.
        if (instance == this) {
            instance = null;
            lockPatternView = null;
            infoText = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so each resume's receiver is removed once.
        if(timeReceiver != null)
            unregisterReceiver(timeReceiver);
        // Pausing never unlocks; only onDestroy after a correct pattern clears the flag.
        MyApplication.isLocked = true;
        // Unless background use is allowed, the task is moved back to the front, so leaving the
        // screen returns to it.
        if (!LockNotificationListening.allowBackground) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(getTaskId(), 0);
        }
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public final void onResume()
    {
        // The clock is set at once because ACTION_TIME_TICK only arrives at minute boundaries, and
        // the receiver then updates it each minute.
        MyApplication.isLocked = true;
        TimeAndDateSetter clock = new TimeAndDateSetter(timeText, dateText);
        clock.setTimeAndDate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        timeReceiver = new TimeChangeReceiver(timeText, dateText);
        registerReceiver(timeReceiver, intentFilter);
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    /**
     * The back key is kept from super.onKeyDown, where the activity's default back handling
     * starts; every other key goes to super.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                return false;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
