// Stand-in for Google Mobile Ads' AdSize: a banner size; the stand-in banner shows nothing, so it holds no figures.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
