// Stand-in for the ad network's AdSize (the ad SDK behind the feed banner is a service not rebuilt
// here). Only the banner size that ui.ads.FeedAd asks for.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
