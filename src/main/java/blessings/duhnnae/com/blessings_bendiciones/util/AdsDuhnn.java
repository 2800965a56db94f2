/*
 * Starts the AdMob, Audience Network and Unity Ads SDKs and manages one Facebook interstitial,
 * whose instance lives on MainActivity through getIntersFb and setIntersFb. load_inters_fb creates
 * and requests that ad when none is held. show_inters_fb displays it once it has loaded, or starts
 * a load when none exists. Default SharedPreferences carry state between calls: show_fb_ads
 * switches the ads, inters_fb_fail holds the last load failure time and inter_shown the last
 * display time. After the ad is dismissed, the listener clears it and loads the next one.
 */
package blessings.duhnnae.com.blessings_bendiciones.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;

import blessings.duhnnae.com.blessings_bendiciones.MainActivity;
import blessings.duhnnae.com.blessings_bendiciones.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.unity3d.ads.UnityAds;

import java.util.Arrays;
import java.util.List;

public class AdsDuhnn {
    /**
     * Placement id sent with each interstitial request; in test mode a prefix is added to it.
     */
    public static String inters_fb_id = "YOUR_FB_PLACEMENT_ID";

    private final String unityGameID = "YOUR_UNITY_GAME_ID";

    public void initialize_admob(Activity activity){

        // Requests from these devices get test ads through the global request configuration.
        List<String> testDeviceIds = Arrays.asList("3F62293A8E8F165CA4AF1389007DCB82", "1679CB5E1FB85C71AA5CC6DE2901DAC5", "6A7BCFE04717C03C1443648DC805B033", "347DB0C8F240BE7B0F60662AA52DA3BA");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);


        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("com.duhnnae.blessings", "Admob initialized: " + initializationStatus.toString());
            }
        });

        // Audience Network and Unity start only when they are not already initialized, so repeated
        // calls do not restart them; the Audience Network test device is registered only on that
        // first start.
        if(!AudienceNetworkAds.isInitialized(activity)) {
            AudienceNetworkAds.initialize(activity);
            AdSettings.addTestDevice("d18a6b82-4f05-4d10-94e3-559e14a8e434");
        }

        if(!UnityAds.isInitialized()){
            this.initialize_unity(activity);
        }

    }

    public void initialize_unity(Activity activity){
        try {
            if(!UnityAds.isInitialized()) {
                // The SDK is given the application context rather than the activity, and
                // MainActivity.testMode selects test mode. Errors are printed and not rethrown.
                UnityAds.initialize(activity.getApplicationContext(), this.unityGameID, MainActivity.testMode);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Compares the width of relLayoutMain in dp with the widthButton6 dimension in dp. For example,
     * 1200 px at density 2 gives 600. A missing layout, or any other exception, returns false.
     */
    public static boolean isTablet(Activity activity){
        try{
            RelativeLayout ll = (RelativeLayout) activity.findViewById(R.id.relLayoutMain);
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            float screenWidth  = ll.getWidth()/ dm.density;
            float minButtonWidth = activity.getResources().getDimension(R.dimen.widthButton6) / dm.density;
            return screenWidth > minButtonWidth;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isTablet(Context context){
        try{
            // The masked size bits reach LARGE only for large and extra-large screens, so small
            // and normal screens return false; an exception also returns false.
            return ((context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public void load_inters_fb(final Activity activity){
        /** Facebook interstitial ad */

        //Remove ad if user premium
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // The checks run in order. An ad-free user stops the load, then show_fb_ads set to 0 does;
        // it defaults to 1, so ads are on until switched off. An uninitialized Audience Network
        // stops it last.
        if (MainActivity.isAdFreeActive(activity)) {
            return;
        }

        if(sp.getInt("show_fb_ads",1) == 0){
            return;
        }

        if(!AudienceNetworkAds.isInitialized(activity)){
            Log.d("com.duhnnae.blessings","Error loading fb inters ad. Not initialized or disabled");
            return;
        }

        String fb_inters_id = inters_fb_id;

        // Audience Network reads a prefix of this form on the placement id as a request for a test
        // ad in that format.
        if(MainActivity.testMode){
            fb_inters_id = "IMG_16_9_APP_INSTALL#" + inters_fb_id;
        }


        // Loads are held off for one minute after a failure. With a failure at time t, a call at
        // t+30000 ms gives 30000, which is not over 60000, so nothing happens; a call at t+61000
        // proceeds. The default of 0 lets the first call through. abs lets a clock set earlier
        // than the stored time pass once the gap exceeds a minute.
        if(Math.abs(System.currentTimeMillis() - sp.getLong("inters_fb_fail",0)) > 60000L){
            // No new ad is created while MainActivity holds one, whether it has loaded or not.
            if(((MainActivity) activity).getIntersFb() == null) {
                final InterstitialAd interstitialAd = new InterstitialAd(activity, fb_inters_id);


                // Create listeners for the Interstitial Ad
                InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial ad displayed callback
                        Log.e("com.duhnnae.blessings", "Interstitial ad displayed.");
                        // The display time is recorded under inter_shown.
                        sp.edit().putLong("inter_shown",System.currentTimeMillis()).commit();
                    }

                    // Clearing the held ad before calling load_inters_fb again lets the null check
                    // pass, so the next ad is prefetched right away.
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        Log.e("com.duhnnae.blessings", "Interstitial ad dismissed.");
                        ((MainActivity) activity).setIntersFb(null);

                        /* Prefetching */
                        load_inters_fb(activity);

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                        Log.e("com.duhnnae.blessings", "Interstitial ad failed to load: " + adError.getErrorMessage());
                        // The failure time starts the one-minute pause, and clearing the held ad
                        // lets a later call retry.
                        sp.edit().putLong("inters_fb_fail",System.currentTimeMillis()).commit();
                        ((MainActivity) activity).setIntersFb(null);

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                        Log.d("com.duhnnae.blessings", "Interstitial ad is loaded and ready to be displayed!");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                        Log.d("com.duhnnae.blessings", "Interstitial ad clicked!");

                        ((MainActivity) activity).addUserClick();
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                        Log.d("com.duhnnae.blessings", "Interstitial ad impression logged!");
                    }
                };

                interstitialAd.loadAd(
                        interstitialAd.buildLoadAdConfig()
                                .withAdListener(interstitialAdListener)
                                .build());


                ((MainActivity) activity).setIntersFb(interstitialAd);
            }

        }
    }

    public void show_inters_fb(Activity activity){
        /** Facebook interstitial ad */

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        InterstitialAd interstitialAd = ((MainActivity) activity).getIntersFb();

        // With no ad held, this call only starts loading; the ad is shown on a later call once it
        // has loaded.
        if(interstitialAd == null){
            this.load_inters_fb(activity);
            return;
        }

        //Show Facebook ads if loaded and enabled
        if (interstitialAd != null && interstitialAd.isAdLoaded() && sp.getInt("show_fb_ads",1) == 1) {
            interstitialAd.show();
        }

    }

}
