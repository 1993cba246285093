/*
 * Second onboarding screen, which asks for notification-listener access. The constructor builds
 * the URI of the secure setting "enabled_notification_listeners" and an observer that runs on a
 * Handler made on the constructing thread. Normally the screen registers that observer, and once
 * this package appears in the setting it stores "second_Perm2" in "AppPermissionPreference" and
 * relaunches itself with "ScreenNxt" set to true. In that mode it registers no observer; it shows
 * the app name, a picture and a continue button handled by SecondPermissionContinueClickListener.
 * An interstitial load is started whenever the static field is null.
 */
package com.syreza.dog.pattern.lockscreen.locker.free;

import android.app.TaskStackBuilder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import listeners.InterstitialLoadCallback;
import listeners.SecondPermissionClickListener;
import listeners.SecondPermissionContinueClickListener;

public class PermissionScreen2 extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance of this screen. The load in onCreate is skipped
     * while it is set, and InterstitialLoadCallback receives the load result.
     */
    public static InterstitialAd interstitialAd;
    public SharedPreferences prefs;

    public final Uri notificationListenersUri;
    public final ContentObserver listenerObserver;
    public ContentResolver resolver;

    public PermissionScreen2() {
        this.notificationListenersUri = Settings.Secure.getUriFor("enabled_notification_listeners");
        // Activities are constructed on the main thread, so this Handler delivers onChange there.
        final Handler handler = new Handler();
        // Moves on once this app is an enabled notification listener.
        this.listenerObserver = new ContentObserver(handler) {
            @Override
            public final void onChange(boolean selfChange, Uri uri) {
                Context context = PermissionScreen2.this;

                String enabledNotificationListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
                String packageName = context.getPackageName();
                // The setting holds all enabled listener components in one string and is null when
                // none are enabled. A substring match on the package name counts any listed
                // component of this package.
                boolean result = (enabledNotificationListeners != null && enabledNotificationListeners.contains(packageName));

                if (result) {
                    // prefs is set here because the observer is registered only in the branch of
                    // onCreate that assigns prefs.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("second_Perm2", true);
                    editor.apply();

                    Intent i = getIntent();
                    i.putExtra("ScreenNxt", true);
                    TaskStackBuilder builder = TaskStackBuilder.create(PermissionScreen2.this);
                    builder.addNextIntentWithParentStack(i);
                    builder.startActivities();
                }
            }
        };
    }

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.permission_view2);

        if (PermissionScreen2.interstitialAd == null)
            InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build(), new InterstitialLoadCallback(this));

        Bundle extras = getIntent().getExtras();
        boolean screenNext = false;
        if (extras != null && extras.getBoolean("ScreenNxt")) {
            screenNext = extras.getBoolean("ScreenNxt", false);
        }
        // The "ScreenNxt" relaunch reuses the same layout and registers no observer, so resolver
        // stays null and onDestroy skips the unregister.
        if (screenNext) {
            TextView titleTxt = findViewById(R.id.titleTxt);
            TextView titleDes = findViewById(R.id.titleDes);
            ImageView imgView = findViewById(R.id.imageView);
            titleTxt.setText(getResources().getString(R.string.app_name));
            titleDes.setText("");
            imgView.setImageResource(R.mipmap.puppy_small);
            Button getStartedBtn = findViewById(R.id.getStartedBtn2);
            getStartedBtn.setText(getResources().getString(R.string.conti));
            getStartedBtn.setOnClickListener(new SecondPermissionContinueClickListener(this));
        } else {
            prefs = getSharedPreferences("AppPermissionPreference", MODE_PRIVATE);
            Button getStartedBtn = findViewById(R.id.getStartedBtn2);
            getStartedBtn.setOnClickListener(new SecondPermissionClickListener(this));
            this.resolver = getContentResolver();
            // With notifyForDescendants set to false, only changes to this exact setting URI reach
            // the observer.
            resolver.registerContentObserver(this.notificationListenersUri, false, this.listenerObserver);
        }
    }

    @Override
    public final void onDestroy() {
        // resolver is non-null only when the observer was registered, so unregistering an observer
        // that was never registered is avoided.
        if (this.resolver != null && this.listenerObserver != null) {
            this.resolver.unregisterContentObserver(this.listenerObserver);
        }
        super.onDestroy();
    }

}
