/*
 * Robolectric tests of the first run: the splash's delayed button, the choice of the first
 * permission step not yet granted, and both permission screens, which open the system settings,
 * notice the grant, relaunch with the ScreenNxt extra and then move on. Permissions are granted by
 * writing system state directly, and the main looper is idled so posted and delayed work runs.
 */
package com.syreza.dog.pattern.lockscreen.locker.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FirstRunFlowTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void splashShowsNextButtonAfterFiveSeconds() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Right after setup the button is hidden and the splash image shows.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.button_next).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.mainImageView).getVisibility());

        // Advancing the looper clock by five seconds runs the splash's delayed post that swaps the
        // image for the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(View.VISIBLE, splash.findViewById(R.id.button_next).getVisibility());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.mainImageView).getVisibility());
    }

    @Test
    public void splashNextOpensTheFirstMissingStep() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // No ad is loaded here, so each click goes straight to picking the next screen.
        assertNull(splash.mInterstitialAd);

        ShadowSettings.setCanDrawOverlays(false);
        splash.findViewById(R.id.button_next).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the latest
        // click.
        assertEquals(PermissionScreen1.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        ShadowSettings.setCanDrawOverlays(true);
        splash.findViewById(R.id.button_next).performClick();
        assertEquals(PermissionScreen2.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        enableNotificationListener();
        splash.findViewById(R.id.button_next).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void overlayStepOpensSettingsAndMovesOnOnceGranted() {
        PermissionScreen1 screen = Robolectric.buildActivity(PermissionScreen1.class).setup().get();
        screen.findViewById(R.id.getStartedBtn).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + context.getPackageName(), settings.getDataString());

        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        // Grants the overlay permission through its app op, then idles so the screen's posted work
        // can react.
        appOps.setMode("android:system_alert_window", android.os.Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(context.getSharedPreferences("PermissionPreference", 0).getBoolean("_first_Perm1", false));
        // The relaunch goes through TaskStackBuilder with the screen's own intent.
        Intent relaunch = screen.getIntent();
        assertTrue(relaunch.getBooleanExtra("ScreenNxt", false));

        // A fresh screen built from the relaunch intent finds ScreenNxt and, within 450 ms, starts
        // the notification step and finishes itself.
        PermissionScreen1 next = Robolectric.buildActivity(PermissionScreen1.class, relaunch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        assertEquals(PermissionScreen2.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertTrue(next.isFinishing());
    }

    @Test
    public void notificationStepWaitsForListenerThenContinuesToSettings() {
        PermissionScreen2 screen = Robolectric.buildActivity(PermissionScreen2.class).setup().get();
        screen.findViewById(R.id.getStartedBtn2).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());

        // Another app's listener entry must not count: the screen stays put and sets no ScreenNxt
        // extra.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners", "other.app/.Listener");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.getIntent().hasExtra("ScreenNxt"));

        enableNotificationListener();
        shadowOf(Looper.getMainLooper()).idle();
        // Only this package's own listener in the setting records the second step and marks the
        // intent for relaunch.
        assertTrue(context.getSharedPreferences("AppPermissionPreference", 0).getBoolean("second_Perm2", false));
        Intent relaunch = screen.getIntent();
        assertTrue(relaunch.getBooleanExtra("ScreenNxt", false));

        PermissionScreen2 next = Robolectric.buildActivity(PermissionScreen2.class, relaunch).setup().get();
        Button continueButton = next.findViewById(R.id.getStartedBtn2);
        // Relaunched, the screen reuses its button as Continue and shows the app name as its
        // title.
        assertEquals(next.getString(R.string.conti), continueButton.getText().toString());
        assertEquals(next.getString(R.string.app_name), ((TextView) next.findViewById(R.id.titleTxt)).getText().toString());
        continueButton.performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        // Continue opens the settings but leaves this screen running.
        assertFalse(next.isFinishing());
    }

    private void enableNotificationListener() {
        // Entries in this setting are package/class component names; getEnabledListenerPackages
        // reads the package part, which SplashClickListener checks.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                context.getPackageName() + "/" + context.getPackageName() + ".service.LockNotificationListening");
    }
}
