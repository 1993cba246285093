/*
 * Robolectric tests of the locking side: the foreground service and its screen-off receiver, what
 * screen-off and boot start depending on the locker status and lock-screen visibility, both lock
 * screens' clocks, and the manifest entries. The helpers read the shadow application's registered
 * receivers and started activities.
 */
package com.syreza.dog.pattern.lockscreen.locker.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import com.syreza.dog.pattern.lockscreen.locker.free.service.LockNotificationListening;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private boolean screenReceiverRegistered() {
        // Counts only a ScreenStateReceiver registered for screen-off, so it checks the real
        // registration and not just the static flag.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof ScreenStateReceiver && wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)) {
                return true;
            }
        }
        return false;
    }

    private String nextStartedActivity() {
        // Idles first so broadcasts and any work they post have run; returns null when nothing was
        // started, and consumes the intent it returns.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void serviceRunsInForegroundWithScreenReceiverWhileStarted() {
        // create registers the receiver and startCommand makes the service foreground with its
        // channel; destroy must undo both the flag and the registration.
        ServiceController<LockScreenService> controller = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        assertNotNull(app.getSystemService(android.app.NotificationManager.class).getNotificationChannel("lock_screen"));
        assertTrue(LockScreenService.isScreenReceiverRegistered);
        assertTrue(screenReceiverRegistered());

        controller.destroy();
        assertFalse(LockScreenService.isScreenReceiverRegistered);
        assertFalse(screenReceiverRegistered());
    }

    @Test
    public void screenOffShowsLockScreenUnlessAlreadyVisible() {
        ServiceController<LockScreenService> controller = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        PreferenceData.setLockerStatus(app, true);
        // With the locker on and no lock screen visible, screen-off opens the pattern lock screen.
        MyApplication.activityPaused();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(PatternActiveActivity.class.getName(), nextStartedActivity());

        // Once a lock screen reports itself resumed, another screen-off starts nothing, so a
        // second copy is not opened.
        MyApplication.activityResumed();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(nextStartedActivity());
        MyApplication.activityPaused();
        controller.destroy();
    }

    @Test
    public void screenOffDoesNothingWhileLockerIsOff() {
        PreferenceData.setLockerStatus(app, false);
        MyApplication.activityPaused();
        // Calls the receiver directly: with the locker off it starts nothing, and no service or
        // registration is needed to show that.
        new ScreenStateReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(nextStartedActivity());
    }

    @Test
    public void bootStartsLockScreenAndServiceWhileLockerIsOn() {
        PreferenceData.setLockerStatus(app, true);
        // Boot completion starts both the lock screen and the lock service while the locker is on.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(PatternActiveActivity.class.getName(), nextStartedActivity());
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void lockScreenClocksRefreshOnTimeTick() {
        Robolectric.buildActivity(PatternActiveActivity.class).setup();
        // PatternActiveActivity exposes its pattern view statically, which the test uses to reach
        // that screen's time view.
        TextView patternTime = PatternActiveActivity.lockPatternView.getRootView().findViewById(R.id.tvTime);
        SimpleLockScreen simple = Robolectric.buildActivity(SimpleLockScreen.class).setup().get();
        assertFalse(simple.timeText.getText().toString().isEmpty());
        // All clocks are blanked first so the checks below pass only if the tick refilled them.
        patternTime.setText("");
        simple.timeText.setText("");
        simple.dateText.setText("");

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();

        // Both screens show the time as two digits, a colon and two digits after one tick.
        assertTrue(patternTime.getText().toString().matches("\\d\\d:\\d\\d"));
        assertTrue(simple.timeText.getText().toString().matches("\\d\\d:\\d\\d"));
        assertFalse(simple.dateText.getText().toString().isEmpty());
    }

    @Test
    public void manifestDeclaresApplicationAndNotificationListener() {
        assertTrue(app instanceof MyApplication);
        List<ResolveInfo> listeners = app.getPackageManager().queryIntentServices(
                new Intent("android.service.notification.NotificationListenerService").setPackage(app.getPackageName()), 0);
        // Exactly one service in this package answers the listener action, guarded by the bind
        // permission required of notification listeners.
        assertEquals(1, listeners.size());
        assertEquals(LockNotificationListening.class.getName(), listeners.get(0).serviceInfo.name);
        assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, listeners.get(0).serviceInfo.permission);
    }
}
