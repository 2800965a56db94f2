// Stand-in for Facebook Audience Network's AdSize: the banner heights the code picks from; the stand-in banner shows
// nothing, so they hold no figures.
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();

    private AdSize() {
    }
}
