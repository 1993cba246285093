package listeners;

import android.content.Intent;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import com.syreza.dog.pattern.lockscreen.locker.free.PermissionScreen1;
import com.syreza.dog.pattern.lockscreen.locker.free.PermissionScreen2;
import com.syreza.dog.pattern.lockscreen.locker.free.SettingActivity;
import com.syreza.dog.pattern.lockscreen.locker.free.Splash;

/**
 * Splash's next button: shows the interstitial if one loaded, then opens the first permission step
 * still missing, or the settings when both are granted.
 */
public class SplashClickListener implements View.OnClickListener {
    private final Splash splash;

    /** position is the button's place on the splash; it has only one, 0. */
    public SplashClickListener(int position, Splash splash) {
        this.splash = splash;
    }

    @Override
    public void onClick(View view) {
        if (splash.mInterstitialAd != null) {
            splash.mInterstitialAd.show(splash);
        }
        // The checks run in step order, so a missing overlay permission is asked for first even
        // when the listener is off too.
        Class<?> next;
        if (splash.isOverlayPermissionMissing()) {
            next = PermissionScreen1.class;
        } else if (!NotificationManagerCompat.getEnabledListenerPackages(splash).contains(splash.getPackageName())) {
            next = PermissionScreen2.class;
        } else {
            next = SettingActivity.class;
        }
        // Splash is not finished here, so Back returns to it from whichever screen opens.
        splash.startActivity(new Intent(splash, next));
    }
}
