// Stand-in for the ad SDK's AdRequest (the SDK is not served and there is no ad server here).
package com.google.android.gms.ads;

public class AdRequest {

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
