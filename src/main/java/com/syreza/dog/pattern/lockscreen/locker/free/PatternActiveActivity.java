/*
 * Shows the pattern lock screen as a window added straight to the WindowManager above other apps
 * and the keyguard, with the layout inflated into wrapperView. onCreate builds that overlay,
 * applies the background chosen in settings, wires the pattern view, starts the clock and loads a
 * banner ad. A drawn pattern is hashed and compared with the stored one; a match sets index to 1
 * and finishes the activity. onDestroy then removes the overlay, receiver and handler callbacks
 * and tells MyApplication whether the screen was unlocked or only closed. The statics mInstance,
 * lockPatternView, lockTextInfo and index let closeActivity and the listener reach the live
 * instance.
 */
package com.syreza.dog.pattern.lockscreen.locker.free;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class PatternActiveActivity extends AppCompatActivity {
    /**
     * Set to the live instance in onCreate so the static closeActivity can finish it; cleared in
     * onDestroy.
     */
    static Activity mInstance;
    static LockPatternView lockPatternView;
    /**
     * 0 while locked or when closed without unlocking, 1 after a matching pattern; onDestroy reads
     * it to choose between activityPaused and activityFinished.
     */
    static int index;
    static TextView lockTextInfo;
    SharedPreferences preferences;
    Typeface face;
    IntentFilter localIntentFilter1;
    TextView tvTime;
    ImageView backGround;
    TextView tvDate;
    SharedPreferences prefs;
    WindowManager winMan;
    RelativeLayout wrapperView;

    private Button confirmButton;
    private TimeChangeReceiver timeChangeReceiver;
    private final Handler handler = new Handler();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final WindowManager.LayoutParams localLayoutParams;
        // The window type follows the API level: 23 and 24 use TYPE_TOAST, 26 and up use
        // TYPE_APPLICATION_OVERLAY without the keyguard-dismiss and fullscreen flags, and every
        // other level, 25 included, falls to TYPE_SYSTEM_ERROR.
        if ((Build.VERSION.SDK_INT <= 24) && (Build.VERSION.SDK_INT >= 23)) {
            localLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
        } else if (Build.VERSION.SDK_INT >= 26) {
            localLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
        } else {
            localLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
        }

        winMan = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The layout goes into this RelativeLayout instead of setContentView, so every later
        // findViewById must be called on wrapperView.
        wrapperView = new RelativeLayout(getBaseContext());
        this.getWindow().setAttributes(localLayoutParams);
        View.inflate(this, R.layout.activity_pattern_active, wrapperView);
        // If the overlay window cannot be added, the whole process exits instead of carrying on
        // without a lock screen.
        try {
            winMan.addView(wrapperView, localLayoutParams);
        } catch (Exception e) {
            System.exit(0);
        }
        PatternActiveActivity.mInstance = this;
        // Reset so a freshly shown lock screen counts as not yet unlocked.
        index = 0;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        backGround = wrapperView.findViewById(R.id.imgBackground);
        prefs = getSharedPreferences("SettingPreference", MODE_PRIVATE);
        // The theme number picks one of nine backgrounds; a missing key reads as 1, and a value
        // outside 1 to 9 keeps the layout's own image.
        if (prefs.getInt("selecttheme", 1) == 1) {
            backGround.setImageResource(R.drawable.image1);
        } else if (prefs.getInt("selecttheme", 1) == 2) {
            backGround.setImageResource(R.drawable.image2);
        } else if (prefs.getInt("selecttheme", 1) == 3) {
            backGround.setImageResource(R.drawable.image3);
        } else if (prefs.getInt("selecttheme", 1) == 4) {
            backGround.setImageResource(R.drawable.image4);
        } else if (prefs.getInt("selecttheme", 1) == 5) {
            backGround.setImageResource(R.drawable.image5);
        } else if (prefs.getInt("selecttheme", 1) == 6) {
            backGround.setImageResource(R.drawable.image6);
        } else if (prefs.getInt("selecttheme", 1) == 7) {
            backGround.setImageResource(R.drawable.image7);
        } else if (prefs.getInt("selecttheme", 1) == 8) {
            backGround.setImageResource(R.drawable.image8);
        } else if (prefs.getInt("selecttheme", 1) == 9) {
            backGround.setImageResource(R.drawable.image9);
        }
        InitAdmobBanner();
        // Both calls assign the static views, so they must run before lockTextInfo.setText and
        // setOnPatternListener below.
        setLockTextInfo();
        setLockPatternView();

        RelativeLayout shield = wrapperView.findViewById(R.id.ld);
        shield.setVisibility(View.GONE);
        this.confirmButton = (Button) wrapperView.findViewById(R.id.insert_pattern_continue);
        lockTextInfo.setText(R.string.draw_pattern_and_press_continue);
        lockPatternView.setOnPatternListener(mPatternViewListener);

        tvTime = (TextView) wrapperView.findViewById(R.id.tvTime);
        tvDate = (TextView) wrapperView.findViewById(R.id.tvDate);
        face = Typeface.createFromAsset(getAssets(), "HelveticaNeue-Thin.otf");
        tvTime.setTypeface(face);
        timeDate();
        // Reposts itself every 999 ms until onDestroy removes it.
        changeDateTime();
    }

    /**
     * TIME_TICK only arrives when the minute changes, so the clock is also filled in once right
     * away; the receiver is unregistered in onDestroy.
     */
    private void timeDate() {
        localIntentFilter1 = new IntentFilter();
        localIntentFilter1.addAction("android.intent.action.TIME_TICK");
        timeChangeReceiver = new TimeChangeReceiver(tvTime, tvDate);
        registerReceiver(timeChangeReceiver, localIntentFilter1);
        TimeAndDateSetter timeAndDateSetter = new TimeAndDateSetter(tvTime, tvDate);
        timeAndDateSetter.setTimeAndDate();
    }

    private void changeDateTime() {
        handler.postDelayed(this::changeDateTime, 999);
    }

    private void doCreatePattern(List<LockPatternView.Cell> list) {
        // Patterns of fewer than 4 cells are rejected before any comparison: a 3-cell stroke shows
        // the Wrong state and the connect-4-dots message.
        if (list.size() < 4) {
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            lockTextInfo.setText(R.string.connect_4dots_message);
            return;
        }
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The string stored under key city is parsed back into cells, and both it and the drawn
        // cells are reduced to SHA-1 strings that are compared for equality.
        boolean matches = LockPatternUtils.patternToSha1(LockPatternUtils.stringToPattern(sharedPreference.getString("city", ""))).equals(LockPatternUtils.patternToSha1(list));

        if (matches) {
            lockTextInfo.setText(R.string.your_new_unlock_pattern_message);
            this.confirmButton.setEnabled(true);
            // index is set before finish so that onDestroy reports activityFinished instead of
            // activityPaused.
            index = 1;
            finish();
        } else {
            lockTextInfo.setText(R.string.redraw_pattern_to_confirm_message);
            // On a mismatch confirm stays disabled and the drawing is marked Wrong; the user
            // simply draws again.
            this.confirmButton.setEnabled(false);
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        }
    }

    protected void setLockTextInfo() {
        lockTextInfo = wrapperView.findViewById(R.id.lock_text_info);
    }

    protected void setLockPatternView() {
        lockPatternView = wrapperView.findViewById(R.id.lock_pattern_view);
        lockPatternView.setTactileFeedbackEnabled(false);
    }

    @Override
    protected void onResume() {
        MyApplication.activityResumed();
        super.onResume();
    }

    @Override
    protected void onPause() {
        MyApplication.activityPaused();
        super.onPause();
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Each time the lock screen is paused it asks the system to bring its own task back to the
        // front.
        activityManager.moveTaskToFront(getTaskId(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (index == 0) {
            MyApplication.activityPaused();

        } else {
            MyApplication.activityFinished();

        }
        // openSettingsOnDestroy is never set true in this class, so SettingActivity starts only if something else
        // changes it.
        if (openSettingsOnDestroy) {
            startActivity(new Intent(this, SettingActivity.class));
        }
        unregisterReceiver(timeChangeReceiver);
        // A view added through the WindowManager stays on screen until removed, so the overlay
        // would outlive the activity without this call.
        winMan.removeView(wrapperView);
        wrapperView.removeAllViews();
        handler.removeCallbacksAndMessages(null);
        // The statics are cleared only while they still belong to this instance.
        if (mInstance == this) {
            mInstance = null;
            lockPatternView = null;
            lockTextInfo = null;
        }
    }

    /**
     * Back is swallowed, so the lock screen cannot be left this way.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Every key is consumed by returning true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;

    }

    private final LockPatternView.OnPatternListener mPatternViewListener = new LockPatternView.OnPatternListener() {
        public void onPatternStart() {
            // Each new stroke clears any Wrong colouring and disables confirm until
            // doCreatePattern judges the result.
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            lockTextInfo.setText(R.string.release_finger_when_done_message);
            confirmButton.setEnabled(false);
        }

        public void onPatternCleared() {
        }

        public void onPatternDetected(List<LockPatternView.Cell> list) {
            PatternActiveActivity.this.doCreatePattern(list);
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern, MotionEvent event) {
        }

    };

    boolean openSettingsOnDestroy = false;

    public static void closeActivity() {
        // index is reset first so the onDestroy that follows reports a pause, not an unlock; with
        // no live instance nothing else happens.
        index = 0;

        if (mInstance == null) {
            return;
        }
        mInstance.finish();
    }

    public void InitAdmobBanner() {
        // The ad view sits inside the overlay, so this must run after the layout has been inflated
        // into wrapperView.
        AdView adView = wrapperView.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }
}
