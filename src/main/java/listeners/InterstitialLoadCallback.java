/*
 * Writes the load result into the static PermissionScreen2.interstitialAd, which the Continue
 * click listener reads.
 */
package listeners;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.syreza.dog.pattern.lockscreen.locker.free.PermissionScreen2;

/** Keeps PermissionScreen2's loaded interstitial for its Continue button. */
public class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    private final PermissionScreen2 activity;

    public InterstitialLoadCallback(PermissionScreen2 activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        // Static, so the ad stays reachable from any PermissionScreen2 instance.
        PermissionScreen2.interstitialAd = interstitialAd;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // A failed load clears it, so Continue goes straight to the settings without an ad.
        PermissionScreen2.interstitialAd = null;
    }
}
