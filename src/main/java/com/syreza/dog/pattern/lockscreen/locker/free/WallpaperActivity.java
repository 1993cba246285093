/*
 * Lets the user choose one of nine backgrounds. Each button stores its number from 1 to 9 as
 * "selecttheme" in the "SettingPreference" file, shows a confirmation toast, shows the
 * interstitial ad if one has loaded and then closes the screen. The ad is requested in onCreate
 * and arrives through a callback at some later time, so a tap before it loads closes the screen
 * without an ad. All nine buttons share one click handler that tells them apart by view id.
 */
package com.syreza.dog.pattern.lockscreen.locker.free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class WallpaperActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Made once in onCreate and reused for every selection; each selection puts one int and
     * commits.
     */
    SharedPreferences.Editor editor;
    /**
     * Set only by the load callback; null while the ad is loading, after a failed load and when
     * there is no ad at all.
     */
    InterstitialAd mInterstitialAd;


    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallpaper);
        prefs = getSharedPreferences("SettingPreference", MODE_PRIVATE);
        editor = prefs.edit();
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load runs in the background; the callback below is the only place the ad reference
        // changes.
        InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });

        // The layout must have all nine ids image1 to image9, because each lookup result is used
        // without a null check.
        Button im1 = (Button) findViewById(R.id.image1);
    Button im2 = (Button) findViewById(R.id.image2);
    Button im3 = (Button) findViewById(R.id.image3);
    Button im4 = (Button) findViewById(R.id.image4);
    Button im5 = (Button) findViewById(R.id.image5);
    Button im6 = (Button) findViewById(R.id.image6);
    Button im7 = (Button) findViewById(R.id.image7);
    Button im8 = (Button) findViewById(R.id.image8);
    Button im9 = (Button) findViewById(R.id.image9);

    // This activity itself is the listener for all nine buttons, so onClick has to tell them apart
    // by view id.
    im1.setOnClickListener(this);
    im2.setOnClickListener(this);
    im3.setOnClickListener(this);
    im4.setOnClickListener(this);
    im5.setOnClickListener(this);
    im6.setOnClickListener(this);
    im7.setOnClickListener(this);
    im8.setOnClickListener(this);
    im9.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each case differs only in the number stored: image1 stores 1, up to image9 storing 9; an
        // id not listed here changes nothing.
        switch (v.getId()) {
            case R.id.image1:
                editor.putInt("selecttheme", 1);
                // commit writes to disk synchronously, so the choice is saved before finish runs a
                // few lines below.
                editor.commit();
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString(R.string.background_selected),
                        Toast.LENGTH_LONG).show();

                // Showing the ad does not block; finish is called right after either way.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(this);
                }
                finish();
                break;

            case R.id.image2:
                editor.putInt("selecttheme", 2);
                editor.commit();
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString( R.string.background_selected),
                        Toast.LENGTH_LONG).show();

                if (mInterstitialAd != null) {
                    mInterstitialAd.show(this);
                }
                finish();
                break;

            case R.id.image3:
                editor.putInt("selecttheme", 3);
                editor.commit();
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString( R.string.background_selected),
                        Toast.LENGTH_LONG).show();

                if (mInterstitialAd != null) {
                    mInterstitialAd.show(this);
                }
                finish();
                break;

            case R.id.image4:
                editor.putInt("selecttheme", 4);
                editor.commit();
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString( R.string.background_selected),
                        Toast.LENGTH_LONG).show();

                if (mInterstitialAd != null) {
                    mInterstitialAd.show(this);
                }
                finish();
                break;

            case R.id.image5:
                editor.putInt("selecttheme", 5);
                editor.commit();
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString( R.string.background_selected),
                        Toast.LENGTH_LONG).show();

                if (mInterstitialAd != null) {
                    mInterstitialAd.show(this);
                }
                finish();
                break;

            case R.id.image6:
                editor.putInt("selecttheme", 6);
                editor.commit();
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString( R.string.background_selected),
                        Toast.LENGTH_LONG).show();

                if (mInterstitialAd != null) {
                    mInterstitialAd.show(this);
                }
                finish();
                break;
            case R.id.image7:
                editor.putInt("selecttheme", 7);
                editor.commit();
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString( R.string.background_selected),
                        Toast.LENGTH_LONG).show();

                if (mInterstitialAd != null) {
                    mInterstitialAd.show(this);
                }
                finish();
                break;
            case R.id.image8:
                editor.putInt("selecttheme", 8);
                editor.commit();
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString( R.string.background_selected),
                        Toast.LENGTH_LONG).show();

                if (mInterstitialAd != null) {
                    mInterstitialAd.show(this);
                }
                finish();
                break;
            case R.id.image9:
                editor.putInt("selecttheme", 9);
                editor.commit();
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString(R.string.background_selected),
                        Toast.LENGTH_LONG).show();

                if (mInterstitialAd != null) {
                    mInterstitialAd.show(this);
                }
                finish();
                break;
        }
    }


    /**
     * Keeps the default back behaviour, which closes the screen without changing "selecttheme".
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


}
