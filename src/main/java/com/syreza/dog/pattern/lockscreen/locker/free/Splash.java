/*
 * Shows a full-screen splash layout while an interstitial ad loads in the background, with the
 * load result passed to SplashAdLoadCallback. A HideSplashRunnable posted with a 5 second delay
 * then hides the GIF image and shows the next button, whose clicks go to SplashClickListener.
 * isOverlayPermissionMissing reports whether drawing over other apps is still denied. onDestroy
 * cancels the pending runnable before the static view handles are cleared.
 */
package com.syreza.dog.pattern.lockscreen.locker.free;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.lang.ref.WeakReference;

import listeners.SplashAdLoadCallback;
import listeners.SplashClickListener;

import pl.droidsonroids.gif.GifImageView;

public class Splash extends AppCompatActivity
{
	/**
	 * Static so HideSplashRunnable, which holds no views, can reach the GIF and button; both are
	 * replaced in onCreate and dropped in onDestroy.
	 */
	public static GifImageView mainImage = null;
	public SharedPreferences sp;
	public Handler handler;
	@SuppressLint("StaticFieldLeak")
	public static ImageView nextButton = null;
	public HideSplashRunnable hideSplashRunnable;
	public InterstitialAd mInterstitialAd;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);

		// The interstitial starts loading before the layout setup finishes; SplashAdLoadCallback
		// receives this activity along with the result.
		InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build(), new SplashAdLoadCallback(this));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			getWindow().setNavigationBarColor(getResources().getColor(R.color.black));

		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			// No layout limits and the short-edges cutout mode let the splash draw
			// behind the cutout on API 28+.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}

		sp = getSharedPreferences("PermissionPreference", Context.MODE_PRIVATE);

		handler = new Handler();
		hideSplashRunnable = new HideSplashRunnable(this);

		// After 5000 ms the runnable swaps the GIF for the next button; onDestroy removes it if it
		// has not run yet.
		handler.postDelayed(hideSplashRunnable, 5000);

		nextButton = (ImageView) findViewById(R.id.button_next);
		mainImage = (GifImageView) findViewById(R.id.mainImageView);

		nextButton.setOnClickListener(new SplashClickListener(0, this));


	}


	/**
	 * On API 23 and up the answer comes from Settings.canDrawOverlays; below that, overlay drawing
	 * is granted at install, so it records _first_Perm1 as true and returns false.
	 */
	public final boolean isOverlayPermissionMissing() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return !Settings.canDrawOverlays(this);

		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("_first_Perm1", true);
		editor.apply();
		return false;
	}

	@Override
	public final void onDestroy() {
		handler.removeCallbacks(hideSplashRunnable);
		// The static views are dropped only while they still belong to this layout.
		if (nextButton == findViewById(R.id.button_next)) {
			nextButton = null;
			mainImage = null;
		}
		super.onDestroy();
	}


	/**
	 * Holds the activity weakly so a pending post does not keep a destroyed splash alive, and does
	 * nothing if the activity is gone or finishing.
	 */
	public static final class HideSplashRunnable implements Runnable {
		public final WeakReference<Splash> activityRef;

		public HideSplashRunnable(Splash activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public final void run() {
			Splash activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// Reads the static views, which still belong to this layout because onDestroy removes
			// this callback before clearing them.
			Splash.nextButton.setVisibility(View.VISIBLE);
			Splash.mainImage.setVisibility(View.INVISIBLE);

		}
	}

}
