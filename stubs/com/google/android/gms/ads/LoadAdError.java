// Stand-in for the ad SDK's LoadAdError (the SDK is not served and there is no ad server here).
package com.google.android.gms.ads;

/**
 * Empty here, while the SDK's error carries a code and message.
 */
public class LoadAdError {
}
