// Stand-in for the ad network's AdRequest (the ad SDK behind the feed banner is a service not
// rebuilt here). A request carries nothing; the stand-in serves no real ads.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
