// Stand-in for the ad SDK's AdSize (the SDK is not served and there is no ad server here).
package com.google.android.gms.ads;

public class AdSize {
    /** The fixed 320x50 dp banner. */
    public static final AdSize BANNER = new AdSize(320, 50);
    /** The size used when none could be worked out. */
    public static final AdSize INVALID = new AdSize(0, 0);

    /**
     * These are public fields here, while the SDK class has getWidth() and getHeight().
     */
    public final int width;
    public final int height;
    /** Set by callers that sized an anchored adaptive banner. */
    public boolean adaptive;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
