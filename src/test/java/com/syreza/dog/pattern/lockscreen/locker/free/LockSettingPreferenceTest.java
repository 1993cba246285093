/*
 * Robolectric tests that drive LockSettingPreference with clicks and check three things: which
 * screen or service it starts, what it writes to the app's default shared preferences, and which
 * drawable its icons show. Each test builds a fresh activity through open() and clicks views by
 * id. next() turns the next started intent into one comparable string, and resource() reports the
 * resource id a view's image was created from. Preference values written in one step of a test
 * stay visible to later steps and to a reopened activity, which is how persistence is checked.
 */
package com.syreza.dog.pattern.lockscreen.locker.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class LockSettingPreferenceTest {
    /**
     * Application and default preferences shared by every helper and assertion in a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * setup() runs create, start and resume, so click listeners and initial icon states are in
     * place before the test clicks anything.
     */
    private LockSettingPreference open() {
        return Robolectric.buildActivity(LockSettingPreference.class).setup().get();
    }

    /**
     * Explicit intents give the target class name; implicit ones give "action data", where missing
     * data prints as "null", as the battery settings check expects.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getDataString();
    }

    /**
     * With background true the view's background is read; otherwise the view must be an ImageView
     * or the cast throws.
     */
    private static int resource(Activity activity, int id, boolean background) {
        View view = activity.findViewById(id);
        return shadowOf(background ? view.getBackground() : ((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void lockToggleWithoutOverlayPermissionOpensPermissionScreen() {
        // Without overlay permission the toggle must not switch on; it asks PermissionScreen1 for
        // a result instead.
        ShadowSettings.setCanDrawOverlays(false);
        LockSettingPreference screen = open();
        screen.findViewById(R.id.screenLockPinBar).performClick();
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PermissionScreen1.class.getName(), started.getComponent().getClassName());
        // The flag stays unset and the icon keeps its initial R.drawable.of image.
        assertFalse(prefs.getBoolean("LockScreen1", false));
        assertEquals(R.drawable.of, resource(screen, R.id.lock_off_on_pin, false));
    }

    @Test
    public void lockToggleFlipsStartsServiceAndSurvivesReopen() {
        ShadowSettings.setCanDrawOverlays(true);
        // The static flag is set to a known value before the activity starts, since no per-test
        // setup resets statics here.
        LockScreenService.isScreenReceiverRegistered = false;
        LockSettingPreference screen = open();
        screen.findViewById(R.id.screenLockPinBar).performClick();
        // Switching on writes both LockScreen1 and LockScreenUnlock, shows R.drawable.on and
        // starts LockScreenService.
        assertTrue(prefs.getBoolean("LockScreen1", false));
        assertTrue(prefs.getBoolean("LockScreenUnlock", false));
        assertEquals(R.drawable.on, resource(screen, R.id.lock_off_on_pin, false));
        assertEquals(LockScreenService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());

        // A new instance reads the saved LockScreen1 flag, so the icon is on without any click.
        LockSettingPreference reopened = open();
        assertEquals(R.drawable.on, resource(reopened, R.id.lock_off_on_pin, false));
        // Clicking while on switches off, and the icon becomes R.drawable.off, which is a
        // different drawable from the initial R.drawable.of.
        reopened.findViewById(R.id.screenLockPinBar).performClick();
        assertFalse(prefs.getBoolean("LockScreen1", true));
        assertEquals(R.drawable.off, resource(reopened, R.id.lock_off_on_pin, false));
    }

    @Test
    public void changeKeyOpensKeyScreenAndCloses() {
        LockSettingPreference screen = open();
        // With no ad held in LockScreenService.lockSettingAd, change-key goes straight to
        // InsertPatternActivity and closes this screen.
        screen.findViewById(R.id.changePinKeyBar).performClick();
        assertEquals(InsertPatternActivity.class.getName(), next(screen));
        assertTrue(screen.isFinishing());

        // A non-null ad, whose show does nothing, sends the same click to SimpleLockScreen
        // instead.
        LockScreenService.lockSettingAd = new InterstitialAd() {
            @Override
            public void show(Activity activity) {
            }
        };
        screen = open();
        screen.findViewById(R.id.changePinKeyBar).performClick();
        // Cleared before the assertion so that a failure cannot leave the static ad set for later
        // tests.
        LockScreenService.lockSettingAd = null;
        assertEquals(SimpleLockScreen.class.getName(), next(screen));
    }

    @Test
    public void linksOpenHomeStoreShareAndPolicy() {
        LockSettingPreference screen = open();
        // The store link is built from the package name, so it matches whatever package the tests
        // run under.
        String store = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        screen.findViewById(R.id.background).performClick();
        assertEquals(Intent.ACTION_VIEW + " " + store, next(screen));
        screen.findViewById(R.id.shareApp).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text sits in the EXTRA_INTENT wrapped by the chooser and only has to contain
        // the store link.
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains(store));
        screen.findViewById(R.id.privacy).performClick();
        assertEquals(Intent.ACTION_VIEW + " http://www.lockapp-policy.example/privacy-policy", next(screen));
        // default_lock launches a CATEGORY_HOME intent and finishes this screen.
        screen.findViewById(R.id.default_lock).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void batteryOptimisationStatusAndButtons() {
        PowerManager power = app.getSystemService(PowerManager.class);
        // Not exempt from battery optimisation: the box is unchecked and batteryStu is saved as
        // false.
        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        LockSettingPreference screen = open();
        assertEquals(R.drawable.uncheck_box, resource(screen, R.id.optimizeCheckBox, true));
        assertFalse(prefs.getBoolean("batteryStu", true));

        // allowBtn asks for a per-package exemption with "package:" data, while the bar opens the
        // general settings list with no data.
        screen.findViewById(R.id.allowBtn).performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS + " package:" + app.getPackageName(), next(screen));
        screen.findViewById(R.id.batteryOptiBar).performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS + " null", next(screen));
        // Deny hides the tips panel and records firstLunch as true.
        screen.findViewById(R.id.denyBtn).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.batteryInfoTips).getVisibility());
        assertTrue(prefs.getBoolean("firstLunch", false));

        // The whitelist-change broadcast is only delivered once the main looper idles. While still
        // not exempt, the screen marks batteryPending and adds no ScreenNxt extra.
        app.sendBroadcast(new Intent("android.os.action.POWER_SAVE_WHITELIST_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.batteryPending);
        assertFalse(screen.getIntent().hasExtra("ScreenNxt"));

        // Once exempt, the same broadcast sets ScreenNxt on the activity's own intent.
        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        app.sendBroadcast(new Intent("android.os.action.POWER_SAVE_WHITELIST_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getIntent().getBooleanExtra("ScreenNxt", false));
        // Relaunching with that intent shows the checked box and saves batteryStu as true.
        LockSettingPreference relaunched = Robolectric.buildActivity(LockSettingPreference.class, screen.getIntent()).setup().get();
        assertEquals(R.drawable.check_box, resource(relaunched, R.id.optimizeCheckBox, true));
        assertTrue(prefs.getBoolean("batteryStu", false));
    }

    @Test
    public void backAsksBeforeGoingHome() {
        LockSettingPreference screen = open();
        // Back opens a dialog; unSaveNo dismisses it and keeps the screen open.
        screen.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.unSaveNo).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        // unSaveYes goes to the home screen and finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.unSaveYes).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(screen.isFinishing());
    }
}
