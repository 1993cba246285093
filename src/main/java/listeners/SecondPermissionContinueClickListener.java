/*
 * Handles Continue once the notification step is done.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import com.syreza.dog.pattern.lockscreen.locker.free.PermissionScreen2;
import com.syreza.dog.pattern.lockscreen.locker.free.SettingActivity;

/** Continue on the second step: the interstitial if one loaded, then the settings. */
public class SecondPermissionContinueClickListener implements View.OnClickListener {
    private final PermissionScreen2 activity;

    public SecondPermissionContinueClickListener(PermissionScreen2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (PermissionScreen2.interstitialAd != null) {
            // show does not wait for the ad to be closed, so the settings are started in the same
            // click; this screen is left running.
            PermissionScreen2.interstitialAd.show(activity);
        }
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }
}
