/*
 * Robolectric tests of SettingActivity's launchers. They cover picking a background through
 * WallpaperActivity and seeing it on SimpleLockScreen, the system-lock, store, developer, share
 * and privacy links, and the fallback to the web store page. They also cover the back dialog and
 * the READ_PHONE_STATE request. open() grants that permission before building the activity, so no
 * request is made, and next() turns the next started intent into an "action data" string.
 */
package com.syreza.dog.pattern.lockscreen.locker.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The market URI targets a store app, while the web URL is used for sharing and as the
     * fallback when no store app can handle the market link.
     */
    private final String market = "market://details?id=" + app.getPackageName();
    private final String web = "http://play.google.com/store/apps/details?id=" + app.getPackageName();

    private SettingActivity open() {
        // Granting first keeps onCreate from requesting the permission, which the final check of
        // the permission test relies on.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String next(SettingActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void pickedBackgroundShowsOnTheLockScreen() {
        SettingActivity setting = open();
        setting.findViewById(R.id.background).performClick();
        Intent started = shadowOf(setting).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), started.getComponent().getClassName());

        WallpaperActivity wallpaper = Robolectric.buildActivity(WallpaperActivity.class, started).setup().get();
        // Picking image7 saves selecttheme 7 in "SettingPreference", shows a toast and closes the
        // picker.
        wallpaper.findViewById(R.id.image7).performClick();
        assertEquals(7, app.getSharedPreferences("SettingPreference", 0).getInt("selecttheme", 0));
        assertEquals(app.getString(R.string.background_selected), ShadowToast.getTextOfLatestToast());
        assertTrue(wallpaper.isFinishing());

        // A lock screen built afterwards reads that theme and shows image7.
        SimpleLockScreen lock = Robolectric.buildActivity(SimpleLockScreen.class).setup().get();
        assertEquals(R.drawable.image7, shadowOf(lock.backgroundImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void linksOpenSystemLockStoreShareAndPolicy() {
        SettingActivity setting = open();
        setting.findViewById(R.id.default_lock).performClick();
        // default_lock fires the system set-new-password action with no data.
        assertEquals("android.app.action.SET_NEW_PASSWORD null", next(setting));
        setting.findViewById(R.id.rateapp).performClick();
        assertEquals(Intent.ACTION_VIEW + " " + market, next(setting));
        setting.findViewById(R.id.moreapp).performClick();
        assertEquals(Intent.ACTION_VIEW + " market://developer?id=sampledeveloper", next(setting));
        setting.findViewById(R.id.shareapp).performClick();
        Intent chooser = shadowOf(setting).getNextStartedActivity();
        // The shared text must equal the web URL exactly, not merely contain it.
        assertEquals(web, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        setting.findViewById(R.id.privacy).performClick();
        assertEquals(Intent.ACTION_VIEW + " http://policy.example/privacypolicy", next(setting));
    }

    @Test
    public void rateFallsBackToWebPageWithoutStoreApp() {
        // Only the web URL is made to resolve, and with checkActivities(true) starting an intent
        // that nothing resolves throws, so the market intent cannot start.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        SettingActivity setting = open();
        setting.findViewById(R.id.rateapp).performClick();
        // The rate click must therefore open the web URL instead.
        assertEquals(Intent.ACTION_VIEW + " " + web, next(setting));
    }

    @Test
    public void backDialogRatesOrExits() {
        SettingActivity setting = open();
        setting.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Idling lets the dialog's click handling run before checking. The positive button opens
        // the market link, saves end_rate_app as 2 and keeps the screen open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_VIEW + " " + market, next(setting));
        assertEquals(2, app.getSharedPreferences("SettingPreference", 0).getInt("end_rate_app", 0));
        assertFalse(setting.isFinishing());

        setting.onBackPressed();
        // The negative button closes the settings screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setting.isFinishing());
    }

    @Test
    public void phoneStatePermissionIsAskedAndDenialExplained() {
        // Built without the grant, the activity requests READ_PHONE_STATE on start.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(setting).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);

        // A granted result shows no dialog; a denied one shows a dialog with the
        // permissions_denial text.
        setting.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowDialog.getLatestDialog());
        setting.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.permissions_denial), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // With the permission already granted, no request is made.
        assertNull(shadowOf(open()).getLastRequestedPermission());
    }
}
