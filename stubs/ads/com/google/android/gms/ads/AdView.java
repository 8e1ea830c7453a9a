// Stand-in for the ad network's banner AdView (the ad SDK behind the feed banner is a service not
// rebuilt here). It takes a size and an ad unit id, and loadAd fills the slot with a plain house
// banner naming the unit, in place of an ad from the network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** Shows the house banner at the set size; without a size or unit id nothing loads. */
    public void loadAd(AdRequest request) {
        removeAllViews();
        if (adSize == null || adUnitId == null || adUnitId.isEmpty()) return;
        float density = getResources().getDisplayMetrics().density;
        TextView banner = new TextView(getContext());
        banner.setText("Ad · " + adUnitId);
        banner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setContentDescription("Advertisement");
        addView(banner, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density), Gravity.CENTER));
    }

    public void destroy() {
        removeAllViews();
    }
}
