/*
 * Sends the user to the system list of notification listeners.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import com.syreza.dog.pattern.lockscreen.locker.free.PermissionScreen2;

/** Get started on the second step: the system's notification-listener settings. */
public class SecondPermissionClickListener implements View.OnClickListener {
    private final PermissionScreen2 activity;

    public SecondPermissionClickListener(PermissionScreen2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // This string is the value of Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS;
        // LockNotificationListening is enabled there.
        activity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }
}
