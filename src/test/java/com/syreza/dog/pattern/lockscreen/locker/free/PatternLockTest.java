/*
 * Robolectric tests of the pattern lock: string and hash handling in LockPatternUtils, setting a
 * pattern in InsertPatternActivity started from SettingActivity, and unlocking in
 * PatternActiveActivity and SimpleLockScreen. Touches are fed by draw(), which swipes across the
 * 3x3 grid numbered row * 3 + column. The saved pattern is a digit string under "city" in default
 * preferences, while LockScreen, finishActivity and selecttheme live in the "SettingPreference"
 * file. Flows between activities are chained by building the next activity from the started intent
 * and by returning results to the caller with receiveResult.
 */
package com.syreza.dog.pattern.lockscreen.locker.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; this file holds the lock flag, finishActivity and the chosen theme.
     */
    private final SharedPreferences settings = context.getSharedPreferences("SettingPreference", 0);

    /** Drags a finger across the given dots (row * 3 + column) of the view. */
    static void draw(View root, int... dots) {
        LockPatternView view = root.findViewById(R.id.lock_pattern_view);
        // Views that were never laid out have zero width, so the grid is given a 300x300 box and
        // each cell is 100 pixels.
        if (view.getWidth() == 0) {
            view.layout(0, 0, 300, 300);
        }
        float cell = view.getWidth() / 3f;
        long time = SystemClock.uptimeMillis();
        // Sends dots.length + 1 events: DOWN on the first dot, MOVE for each later dot, then UP
        // repeating the last dot through the clamped index. For 0,1,2,5 that is DOWN(50,50),
        // MOVE(150,50), MOVE(250,50), MOVE(250,150) and UP(250,150). At least one dot is needed,
        // because with none the index becomes -1.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Column is dot % 3 and row is dot / 3, offset by half a cell to hit the centre, so
            // dot 5 lands at (250,150). Event times grow by 1 ms per event.
            view.onTouchEvent(MotionEvent.obtain(time, time + i, action, cell * (dot % 3 + 0.5f), cell * (dot / 3 + 0.5f), 0));
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static LockPatternView.DisplayMode mode(View root) {
        // Reads the view's displayMode field directly to see whether the last drawing was marked
        // Correct or Wrong.
        return ((LockPatternView) root.findViewById(R.id.lock_pattern_view)).displayMode;
    }

    static int imageRes(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void patternStringAndHashRules() {
        // Converting "03678" to cells and back gives the same string.
        String stored = LockPatternUtils.patternToString(LockPatternUtils.stringToPattern("03678"));
        assertEquals("03678", stored);
        // Dot 7 is row 7 / 3 = 2 and column 7 % 3 = 1.
        assertEquals(LockPatternView.Cell.of(2, 1), LockPatternUtils.stringToPattern("7").get(0));
        assertTrue(LockPatternUtils.stringToPattern("").isEmpty());
        // The same pattern always hashes to the same SHA-1.
        assertEquals(LockPatternUtils.patternToSha1(LockPatternUtils.stringToPattern("0125")),
                LockPatternUtils.patternToSha1(LockPatternUtils.stringToPattern("0125")));
        // The order of the dots counts.
        assertNotEquals(LockPatternUtils.patternToSha1(LockPatternUtils.stringToPattern("0125")),
                LockPatternUtils.patternToSha1(LockPatternUtils.stringToPattern("5210")));
    }

    @Test
    public void lockToggleSetsPatternAndTurnsLockOn() {
        ShadowSettings.setCanDrawOverlays(true);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With the lock off, the toggle starts InsertPatternActivity for a result.
        setting.findViewById(R.id.screenlock).performClick();
        ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(InsertPatternActivity.class.getName(), started.intent.getComponent().getClassName());

        ActivityController<InsertPatternActivity> controller = Robolectric.buildActivity(InsertPatternActivity.class, started.intent);
        // The caller is set before setup so that onCreate already sees it was started for a
        // result.
        shadowOf(controller.get()).setCallingActivity(setting.getComponentName());
        InsertPatternActivity insert = controller.setup().get();
        View root = insert.getWindow().getDecorView();
        View continueButton = insert.findViewById(R.id.insert_pattern_continue);
        // The first drawing only asks for confirmation, and Continue stays disabled until a
        // matching second drawing.
        draw(root, 0, 1, 2, 5);
        assertEquals(context.getString(R.string.redraw_pattern_to_confirm_message), text(root, R.id.lock_text_info));
        assertFalse(continueButton.isEnabled());
        draw(root, 0, 1, 2, 5);
        assertEquals(context.getString(R.string.your_new_unlock_pattern_message), text(root, R.id.lock_text_info));
        continueButton.performClick();

        // Continue finishes with RESULT_OK, saves "0125" under "city", sets LockScreen and sets
        // finishActivity to 2.
        assertTrue(insert.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(insert).getResultCode());
        assertEquals("0125", PreferenceManager.getDefaultSharedPreferences(context).getString("city", null));
        assertTrue(settings.getBoolean("LockScreen", false));
        assertEquals(2, settings.getInt("finishActivity", 1));

        // The result is returned by hand, and SettingActivity then turns the icon on, records the
        // locker as on and starts LockScreenService.
        shadowOf(setting).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(R.drawable.on, imageRes(setting.getWindow().getDecorView(), R.id.lock_off_on));
        assertTrue(PreferenceData.getLockerStatus(context));
        assertEquals(LockScreenService.class.getName(), shadowOf(setting).getNextStartedService().getComponent().getClassName());

        // Toggled while on: switched off and the service stopped.
        setting.findViewById(R.id.screenlock).performClick();
        assertEquals(R.drawable.of, imageRes(setting.getWindow().getDecorView(), R.id.lock_off_on));
        assertFalse(PreferenceData.getLockerStatus(context));
        assertEquals(LockScreenService.class.getName(), shadowOf(setting).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void newPatternRefusesShortAndDifferingDrawings() {
        InsertPatternActivity insert = Robolectric.buildActivity(InsertPatternActivity.class).setup().get();
        View root = insert.getWindow().getDecorView();
        // Three dots are below the four-dot minimum, so the grid shows Wrong.
        draw(root, 0, 1, 2);
        assertEquals(context.getString(R.string.connect_4dots_message), text(root, R.id.lock_text_info));
        assertEquals(LockPatternView.DisplayMode.Wrong, mode(root));

        // A valid first drawing shows Correct; the second differs only in its last dot, which
        // counts as a mismatch.
        draw(root, 0, 4, 8, 7);
        assertEquals(LockPatternView.DisplayMode.Correct, mode(root));
        draw(root, 0, 4, 8, 5);
        assertEquals(context.getString(R.string.redraw_pattern_to_confirm_message), text(root, R.id.lock_text_info));
        assertEquals(LockPatternView.DisplayMode.Wrong, mode(root));
        assertFalse(insert.findViewById(R.id.insert_pattern_continue).isEnabled());
    }

    @Test
    public void lockToggleWithoutOverlayPermissionSwitchesLockOff() {
        ShadowSettings.setCanDrawOverlays(false);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.screenlock).performClick();
        ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
        // Mimics InsertPatternActivity having already written its success values before the result
        // comes back.
        settings.edit().putBoolean("LockScreen", true).putInt("finishActivity", 2).commit();

        // Without overlay permission the returned result undoes them: LockScreen false,
        // finishActivity 1, a toast, and the settings screen finishes.
        shadowOf(setting).receiveResult(started.intent, Activity.RESULT_OK, null);

        assertFalse(settings.getBoolean("LockScreen", true));
        assertEquals(1, settings.getInt("finishActivity", 0));
        assertFalse(PreferenceData.getLockerStatus(context));
        assertEquals(R.drawable.of, imageRes(setting.getWindow().getDecorView(), R.id.lock_off_on));
        assertEquals("Allow Permission to Enable Lock Screen", ShadowToast.getTextOfLatestToast());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void changeKeyStoresNewPatternAndKeepsLockState() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Change-key starts the pattern screen without asking for a result.
        setting.findViewById(R.id.changekey).performClick();
        Intent started = shadowOf(setting).getNextStartedActivity();

        InsertPatternActivity insert = Robolectric.buildActivity(InsertPatternActivity.class, started).setup().get();
        View root = insert.getWindow().getDecorView();
        draw(root, 6, 7, 8, 5);
        draw(root, 6, 7, 8, 5);
        insert.findViewById(R.id.insert_pattern_continue).performClick();

        // Only the pattern is replaced; the lock-toggle keys are never written on this path.
        assertEquals("6785", PreferenceManager.getDefaultSharedPreferences(context).getString("city", null));
        assertFalse(settings.contains("LockScreen"));
        assertFalse(settings.contains("finishActivity"));
    }

    @Test
    public void patternActiveActivityUnlocksOnlyWithStoredPattern() {
        // Theme 3 must select image3 as the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("city", "0125").commit();
        settings.edit().putInt("selecttheme", 3).commit();
        ActivityController<PatternActiveActivity> controller = Robolectric.buildActivity(PatternActiveActivity.class).setup();
        // The root is reached through the static lockPatternView that the activity publishes.
        View root = PatternActiveActivity.lockPatternView.getRootView();
        assertEquals(R.drawable.image3, imageRes(root, R.id.imgBackground));
        assertFalse(text(root, R.id.tvTime).isEmpty());
        assertTrue(text(root, R.id.tvDate).contains(", "));
        assertTrue(MyApplication.isActivityVisible());

        draw(root, 0, 1, 2);
        assertEquals(context.getString(R.string.connect_4dots_message), text(root, R.id.lock_text_info));
        assertEquals(LockPatternView.DisplayMode.Wrong, mode(root));
        // A wrong pattern of four or more dots shows the confirm-redraw message in Wrong mode and
        // keeps the screen open.
        draw(root, 0, 1, 2, 4);
        assertEquals(context.getString(R.string.redraw_pattern_to_confirm_message), text(root, R.id.lock_text_info));
        assertEquals(LockPatternView.DisplayMode.Wrong, mode(root));
        assertFalse(controller.get().isFinishing());

        // The stored pattern finishes the activity; destroying it clears the visible and locked
        // flags.
        draw(root, 0, 1, 2, 5);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertFalse(MyApplication.isActivityVisible());
        assertFalse(MyApplication.isLocked);
        // Neither the once-a-second repost nor the statics keep the closed screen alive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A zero next-task time means nothing is left queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // Destroy nulls both statics so they hold no reference to the closed activity.
        assertNull(PatternActiveActivity.mInstance);
        assertNull(PatternActiveActivity.lockPatternView);
    }

    @Test
    public void simpleLockScreenUnlocksOnlyWithStoredPattern() {
        // "3456" is dots 3, 4, 5, 6, and theme 9 selects image9.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("city", "3456").commit();
        settings.edit().putInt("selecttheme", 9).commit();
        ActivityController<SimpleLockScreen> controller = Robolectric.buildActivity(SimpleLockScreen.class).setup();
        SimpleLockScreen screen = controller.get();
        View root = screen.rootLayout;
        assertEquals(R.drawable.image9, imageRes(root, R.id.imgBackground));
        assertFalse(text(root, R.id.tvTime).isEmpty());
        // isLocked is set while the screen shows, and the prompt asks for a drawing.
        assertTrue(MyApplication.isLocked);
        assertEquals(context.getString(R.string.draw_pattern_and_press_continue), text(root, R.id.lock_text_info));

        // Two dots trigger the four-dot message; 3,4,5,2 differs from the stored pattern in its
        // last dot.
        draw(root, 3, 4);
        assertEquals(context.getString(R.string.connect_4dots_message), text(root, R.id.lock_text_info));
        draw(root, 3, 4, 5, 2);
        assertEquals(context.getString(R.string.redraw_pattern_to_confirm_message), text(root, R.id.lock_text_info));
        assertEquals(LockPatternView.DisplayMode.Wrong, mode(root));
        assertFalse(screen.isFinishing());

        // The matching drawing finishes; destroy clears isLocked and the static instance.
        draw(root, 3, 4, 5, 6);
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(MyApplication.isLocked);
        assertNull(SimpleLockScreen.instance);
    }
}
