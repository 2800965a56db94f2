package blessings.duhnnae.com.blessings_bendiciones;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.app.AppCompatActivity;
import blessings.duhnnae.com.blessings_bendiciones.util.AdsDuhnn;
import com.facebook.ads.Ad;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import java.util.Random;
import java.util.concurrent.TimeUnit;

// Display and loading of interstitial, banner and rewarded ads.
public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener {
    SharedPreferences sp;
    /**
     * While true, show_inters_new shows nothing.
     */
    public static final Boolean testMode = false;
    String rewarded_unity_id;
    public static String placement_inters_unity = "video";
    AdView adView;

    public InterstitialAd mInterstitialAd;
    public void setIntersFb(com.facebook.ads.InterstitialAd intersFb) {
        this.interstitialAd = intersFb;
    }

    public com.facebook.ads.InterstitialAd getIntersFb() {
        return interstitialAd;
    }

    /**
     * This is the fb interstitial read and written through getIntersFb and setIntersFb.
     */
    com.facebook.ads.InterstitialAd interstitialAd;

    com.facebook.ads.AdView adViewFb;
    RewardedAd mRewardedAd;

    public void show_inters_new() {
        if (!MainActivity.isAdFreeActive(activity) && !testMode) {
            // The new interstitial is not awaited, so this call still goes to the fb or Unity
            // fallback below while mInterstitialAd is null.
            if (mInterstitialAd == null) {
                create_inters();
            }
            // The activity field must hold a MainActivity, or this cast throws.
            com.facebook.ads.InterstitialAd intersFb = ((MainActivity) activity).getIntersFb();
            // The fb interstitial is used only when it is already loaded and show_fb_ads is 1,
            // which is the default. Otherwise Unity is tried.
            boolean show_fb_hroizontal = (intersFb != null && intersFb.isAdLoaded() && sp.getInt("show_fb_ads", 1) == 1);
            long diff2;
            long firstInter;
            // getLong throws ClassCastException if a key was stored with another type. The catch
            // resets app_opened to now, so the first interstitial then waits a full first_inter
            // again.
            try {
                //wait before the first interstitial after the app was opened
                diff2 = Math.abs(sp.getLong("app_opened", 0) - System.currentTimeMillis());
                firstInter = sp.getLong("first_inter", 120000);
            } catch (Exception e) {
                sp.edit().putLong("app_opened", System.currentTimeMillis()).commit();
                e.printStackTrace();
                return;
            }
            // Two gates must both pass: at least first_inter ms since app_opened (default 120000,
            // 2 min), and more than inters_interval ms since inter_shown (default 300000, 5 min).
            // Math.abs measures distance, so a clock moved backwards still counts as elapsed time.
            if (diff2 >= firstInter
                    && Math.abs(sp.getLong("inter_shown", 0) - System.currentTimeMillis()) > sp.getLong("inters_interval", 300000)) {
                // Within 25 s of the last recorded AdMob interstitial failure, AdMob is skipped
                // and the fb or Unity interstitial is used instead.
                if(Math.abs(sp.getLong("last_adsense_inter_fail", 0) - System.currentTimeMillis()) < 25000) {
                    if (show_fb_hroizontal) {
                        new AdsDuhnn().show_inters_fb(activity);
                    }
                    else{
                        show_inters_unity(activity);
                    }
                }
                else {
                    try {
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(activity);
                            return;
                        }

                        //fall back to fb or unity
                        if (show_fb_hroizontal) {
                            new AdsDuhnn().show_inters_fb(activity);
                        }
                        else{
                            show_inters_unity(activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }
    }

    public void show_inters_unity(final Activity activity) {
        try {
            if (sp.getBoolean("unit_ad_loaded", false)) {
                UnityAds.show(activity, placement_inters_unity, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                        Log.e("UnityAdsExample", "Unity Ads failed to show ad for " + placementId + " with error: [" + error + "] " + message);
                        // Clearing the flag makes the next call load a new ad instead of showing
                        // the failed one again.
                        sp.edit().putBoolean("unit_ad_loaded", false).commit();
                        new AdsDuhnn().load_inters_fb(activity);
                    }

                    @Override
                    public void onUnityAdsShowStart(String placementId) {
                        // Stamping inter_shown at show start makes inters_interval count from this
                        // show. The loaded flag is cleared because the ad is used up, and a reload
                        // starts at once.
                        sp.edit().putLong("inter_shown", System.currentTimeMillis()).commit(); //count as shown
                        sp.edit().putBoolean("unit_ad_loaded", false).commit();
                        sp.edit().putBoolean("video_opened", false).commit();
                        load_unity_inters(activity);
                        Log.v("UnityAdsExample", "onUnityAdsShowStart: " + placementId);
                    }

                    @Override
                    public void onUnityAdsShowClick(String placementId) {
                        Log.v("UnityAdsExample", "onUnityAdsShowClick: " + placementId);
                    }

                    @Override
                    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                        Log.v("UnityAdsExample", "onUnityAdsShowComplete: " + placementId);
                    }
                });
            }
            else{
                // With no Unity ad ready, a load is started for next time and the fb interstitial
                // is tried for this one.
                load_unity_inters(activity);
                new AdsDuhnn().show_inters_fb(activity);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void load_unity_inters(Activity activity) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        //retry every 30s
        long diff = Math.abs(sp.getLong("last_unity_int_fail", 0) - System.currentTimeMillis());
        if (!sp.getBoolean("unit_ad_loaded", false) && diff > 30000) {
            IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    sp.edit().putBoolean("unit_ad_loaded", true).commit();
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                    Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
                    // This timestamp starts the 30 s backoff checked above.
                    sp.edit().putLong("last_unity_int_fail", System.currentTimeMillis()).commit(); //count last fail
                    //try fbads
                    new AdsDuhnn().load_inters_fb(activity);
                }
            };
            UnityAds.load(placement_inters_unity, loadListener);
        }
    }

    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The width is converted to dp, e.g. 1080 px at density 2.625 gives 411 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public void loadAdMain(final Activity activity) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        long diff = Math.abs(sp.getLong("last_ad_fail", 0) - System.currentTimeMillis()); //get the time of last possible show
        if (!isAdFreeActive(activity)) {
            // If the last AdMob banner failure was within 25 s, or the click cap is reached, the
            // fb banner is used instead.
            if (diff <= 25000 || getUserClicks() >= MAX_CLICKS) {
                load_banner_fb();
                return;
            }
            if (adView == null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdSize adSize = getAdSize();
                adView = new AdView(activity);
                adView.setAdSize(adSize);
                adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
                adView.loadAd(adRequest);
                // The view stays hidden until onAdLoaded attaches it to R.id.ad_main and shows it.
                adView.setVisibility(View.GONE);
                adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        addUserClick();
                        // More than MAX_CLICKS recorded clicks removes the banner.
                        if (getUserClicks() > MAX_CLICKS) {
                            destroyAd();
                        }
                    }
                    
                    @Override
                    public void onAdLoaded() {
                        try {
                            // A view may have only one parent. Detaching it first lets addView run
                            // again on a later load without throwing IllegalStateException.
                            if (adView.getParent() != null) {
                                ((ViewGroup) adView.getParent()).removeView(adView);
                            }

                            LinearLayout raw_ads = (LinearLayout) activity.findViewById(R.id.ad_main);
                            LinearLayout.LayoutParams layout_ads = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layout_ads.gravity = Gravity.CENTER;
                            raw_ads.addView(adView, layout_ads);

                            adView.setVisibility(View.VISIBLE);
                            adView.resume();
                            adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                            // Only one banner is kept. A loaded AdMob banner removes the fb one,
                            // and the fb listener does the reverse.
                            if (adViewFb != null) {
                                destroyAdFb();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // This timestamp makes calls to loadAdMain within the next 25 s go to the
                        // fb banner.
                        sp.edit().putLong("last_ad_fail", System.currentTimeMillis()).commit(); //count last fail
                        destroyAd();
                        load_banner_fb();
                    }
                });
            }
            else{
                // An existing AdMob view is shown again rather than requested again.
                adView.setVisibility(View.VISIBLE);
                adView.resume();
                if (adViewFb != null) {
                    destroyAdFb();
                }
            }
        }
    }

    public void load_banner_fb() {
        // The fb banner needs Audience Network initialized and show_fb_ads not 0.
        if(AudienceNetworkAds.isInitialized(activity) && sp.getInt("show_fb_ads", 1) != 0) {
            if (!isAdFreeActive(activity) && getUserClicks() <= MAX_CLICKS) {
                // After an fb banner error, no new fb banner is tried for 35 s.
                if (Math.abs(sp.getLong("last_fb_banner_fail", 0) - System.currentTimeMillis()) > 35000) {
                    if (adViewFb == null) {
                        com.facebook.ads.AdSize adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
                        // Tablets get the 90 dp tall banner, other devices the 50 dp one.
                        if (AdsDuhnn.isTablet(activity)) {
                            adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
                        }
                        adViewFb = new com.facebook.ads.AdView(activity, "YOUR_FB_BANNER_PLACEMENT_ID", adSize);

                        // Create a listener to receive ad events
                        com.facebook.ads.AdListener listener = new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, com.facebook.ads.AdError error) {
                                // Ad error callback
                                Log.d("com.example.blessings", "Error loading fb banner ad " + error.getErrorMessage());
                                sp.edit().putLong("last_fb_banner_fail", System.currentTimeMillis()).commit(); //count last fail
                                // Destroying clears adViewFb, so the next call builds a fresh
                                // view.
                                destroyAdFb();
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Ad loaded callback
                                Log.d("com.example.blessings", "OK loading fb banner ad.");
                                try {
                                    if (adViewFb.getParent() != null) {
                                        ((ViewGroup) adViewFb.getParent()).removeView(adViewFb);
                                    }

                                    LinearLayout raw_ads = (LinearLayout) activity.findViewById(R.id.ad_main);
                                    LinearLayout.LayoutParams layout_ads = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    layout_ads.gravity = Gravity.CENTER;
                                    raw_ads.addView(adViewFb, layout_ads);
                                    adViewFb.setVisibility(View.VISIBLE);

                                    if (adView != null) {
                                        destroyAd();
                                    }
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                ((MainActivity)activity).addUserClick();
                                if(getUserClicks() > 5){
                                    destroyAdFb();
                                }
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        };

                        // Request an ad
                        adViewFb.loadAd(adViewFb.buildLoadAdConfig().withAdListener(listener).build());
                    } else {
                        // The container is made visible too, so a reused fb banner shows even if
                        // the container was hidden.
                        activity.findViewById(R.id.ad_main).setVisibility(View.VISIBLE);
                        adViewFb.setVisibility(View.VISIBLE);

                        if (adView != null) {
                            destroyAd();
                        }
                    }
                }
            }
        }
        else{
            Log.d("com.example.blessings", "Error loading fb banner ad. Not initialized or disabled");
        }
    }

    public void destroyAdFb() {
        try {
            if (adViewFb != null) {
                adViewFb.setVisibility(View.GONE);
                adViewFb.destroy();
            }
        } catch (Exception e) {
        }
        // The field is cleared outside the try, so it is null even if destroy throws.
        adViewFb = null;
    }

    public void loadRewarded() {
        RewardedAd.load(this, "YOUR_ADMOB_REWARDED_UNIT_ID",
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("com.example.blessings", "Failed to load rewarded");
                        load_rewarded_unity();
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        // A RewardedAd is single use. The callbacks below clear it on dismiss or
                        // show failure, so showRewarded will load a new one.
                        mRewardedAd = rewardedAd;
                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                mRewardedAd = null;
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("com.example.blessings", "Ad dismissed fullscreen content.");
                                mRewardedAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {}
                        });
                    }
                });
    }

    public void showRewarded() {
        // Rewards have a cooldown of reward_interval ms after last_reward. For example, with an
        // interval of 120000 and a last reward 45000 ms ago, 75000 ms remain, shown as "1m 15s".
        if (Math.abs(sp.getLong("last_reward", 0) - System.currentTimeMillis()) < sp.getLong("reward_interval", 60000)) {
            long time_last_rew = (sp.getLong("reward_interval", 120000) - Math.abs(sp.getLong("last_reward", 0) - System.currentTimeMillis()));
            showCustomToast(getResources().getString(R.string.wait_reward) + " " + convertDate2(String.valueOf(time_last_rew)));
        }
        else if (mRewardedAd != null) {
            // When show_unity_first is 1 (the default) and a Unity rewarded ad is loaded, Unity is
            // shown even though the AdMob ad is ready.
            if(sp.getBoolean("unity_rewarded_loaded", false) && sp.getInt("show_unity_first", 1) == 1) {
                show_unity_rewarded();
            }
            else {
                mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        reward_user();
                        loadRewarded();
                        mRewardedAd = null;
                    }
                });
            }
        } else {
            // With no AdMob ad ready, its load starts now, and a loaded Unity ad is used for this
            // request.
            loadRewarded();
            if(sp.getBoolean("unity_rewarded_loaded", false)) {
                show_unity_rewarded();
            }
            else {
                load_rewarded_unity();
                showCustomToast(getResources().getString(R.string.ad_not_loaded));
            }
        }
    }

    public void load_rewarded_unity() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        //retry every 30s
        long diff = Math.abs(sp.getLong("last_unity_rew_fail", 0) - System.currentTimeMillis());
        // This uses the same 30 s retry rule as load_unity_inters, with separate keys for rewarded
        // ads.
        if (!sp.getBoolean("unity_rewarded_loaded", false) && diff > 30000) {
            IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    sp.edit().putBoolean("unity_rewarded_loaded", true).commit();
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                    sp.edit().putLong("last_unity_rew_fail", System.currentTimeMillis()).commit(); //count last fail
                    Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
                }
            };
            UnityAds.load(rewarded_unity_id, loadListener);
        }
    }

    public void show_unity_rewarded() {
        try {
            if (sp.getBoolean("unity_rewarded_loaded", false)) {
                UnityAds.show(activity, rewarded_unity_id, new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                        showCustomToast(getResources().getString(R.string.ad_not_completed));
                        // Stamping inter_shown here delays the next interstitial by a full
                        // inters_interval.
                        sp.edit().putLong("inter_shown", System.currentTimeMillis()).commit(); //count as shown

                    }

                    @Override
                    public void onUnityAdsShowStart(String placementId) {
                    }

                    @Override
                    public void onUnityAdsShowClick(String placementId) {
                    }

                    @Override
                    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                        reward_user();
                        loadRewarded();
                        // The Unity ad is used up, so the next show needs a new load.
                        sp.edit().putBoolean("unity_rewarded_loaded", false).commit();
                    }
                });
            }
            else{
                load_rewarded_unity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reward_user(){
        // remain_amount starts from 100 when unset and goes up by one per reward.
        int amount = sp.getInt("remain_amount", 100);
        sp.edit().putInt("remain_amount", amount + 1).commit();
        showCustomToast(getResources().getString(R.string.cards_on));
        // Stamping last_reward starts the reward cooldown checked in showRewarded.
        sp.edit().putLong("inter_shown", System.currentTimeMillis()).commit(); //set inters counter as if it has just been shown
        sp.edit().putLong("last_reward", System.currentTimeMillis()).commit();
        refreshAmountLeft();
    }


    int MAX_CLICKS = 5;
    /**
     * Must be set before the ad methods run, since they use it for views, preferences and showing
     * ads.
     */
    Activity activity;

    /**
     * Formats a millisecond count passed as a decimal string. Long.parseLong throws
     * NumberFormatException on non-numeric text. For example, 45000 gives "45s", 75000 gives "1m
     * 15s", and 120000 gives "2m " with a trailing space.
     */
    public static String convertDate2(String milli) {
        String message = "";
        long millis = Long.parseLong(milli);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        // These are the seconds left over after whole minutes, e.g. 75000 ms gives 75 - 60 = 15.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));

        if (minutes == 0) {
            message = String.valueOf(seconds).replaceFirst("^0+(?!$)", "") + "s";
        } else {
            message = String.valueOf(minutes).replaceFirst("^0+(?!$)", "") + "m ";
            if (seconds != 0) {
                message = message + String.valueOf(seconds).replaceFirst("^0+(?!$)", "") + "s";
            }
        }
        return message;
    }

    public static String getAdMessage(Activity activity) {
        // p is in 0..9, so test_apps is picked 30% of the time, test_apps2 30%, and test_apps3
        // 40%.
        int p = new Random().nextInt(10);
        if (p < 3) {
            return activity.getResources().getString(R.string.test_apps);
        }
        if (p < 6) {
            return activity.getResources().getString(R.string.test_apps2);
        }
        return activity.getResources().getString(R.string.test_apps3);
    }

    public void destroyAd() {
        try {
            if (adView != null) {
                adView.setVisibility(View.GONE);
                adView.destroy();
                // Clearing the field makes the next loadAdMain build a new AdView.
                adView = null;
            }
        } catch (Exception e) {
        }
    }

    AdView adView2;

    public void destroyAd2() {
        try {
            if (adView2 != null) {
                adView2.setVisibility(View.GONE);
                adView2.destroy();
                adView2 = null;
            }
        } catch (Exception e) {

        }
    }
}
