/*
 * Opens the system screen where the user lets this app draw over other apps.
 */
package listeners;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.syreza.dog.pattern.lockscreen.locker.free.PermissionScreen1;

/** Get started on the first step: the system's overlay-permission screen for this package. */
public class FirstPermissionClickListener implements View.OnClickListener {
    private final PermissionScreen1 activity;

    public FirstPermissionClickListener(PermissionScreen1 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The package: data makes the settings open on this app's own entry instead of the full
        // list; FirstRunFlowTest checks this exact string.
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())));
    }
}
