/*
 * Stores the load result in the splash screen's mInterstitialAd field, which SplashClickListener
 * reads on the next tap.
 */
package listeners;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.syreza.dog.pattern.lockscreen.locker.free.Splash;

/** Keeps Splash's loaded interstitial for the next button. */
public class SplashAdLoadCallback extends InterstitialAdLoadCallback {
    private final Splash splash;

    public SplashAdLoadCallback(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        splash.mInterstitialAd = interstitialAd;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // On failure the field is cleared, so the next tap opens the following screen without an
        // ad.
        splash.mInterstitialAd = null;
    }
}
