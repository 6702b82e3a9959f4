// Stand-in for the legacy AdMob SDK's com.google.ads.AdView: only the members this app calls,
// plus the constructors layout inflation needs. Ads are not rebuilt: it stays empty.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** An empty ad slot. */
public class AdView extends RelativeLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Does nothing: no ad is fetched or shown. */
    public void loadAd(AdRequest request) {
    }
}
