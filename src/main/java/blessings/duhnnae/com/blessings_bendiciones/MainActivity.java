package blessings.duhnnae.com.blessings_bendiciones;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import blessings.duhnnae.com.blessings_bendiciones.localdb.Charm;
import blessings.duhnnae.com.blessings_bendiciones.util.AdapterCharm;
import blessings.duhnnae.com.blessings_bendiciones.util.AdsDuhnn;
import blessings.duhnnae.com.blessings_bendiciones.util.AnimationDuhnn;
import blessings.duhnnae.com.blessings_bendiciones.util.AsynkTasks;
import blessings.duhnnae.com.blessings_bendiciones.util.CallPhpServer;
import blessings.duhnnae.com.blessings_bendiciones.util.DuhnnApps;
import blessings.duhnnae.com.blessings_bendiciones.util.MagicItem;
import blessings.duhnnae.com.blessings_bendiciones.util.NetworkStateReceiver;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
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
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

/**
 * Main screen of the app; also the listener for Unity Ads initialization. Nearly all state lives
 * in default SharedPreferences, read and written with commit().
 */
public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener {


    public final static String tag = "com.duhnnae.blessings";

    //Testing mode
    public static final boolean TESTING = false;


    public static final long timeToNext = 100000;
    public static final long randomTimeAdd = 100000;

    public final static int AMOUNT_AVATARS = 34;
    public final static int AMOUNT_HEARTS = 12;
    public final static int AMOUNT_COMPANIONS = 15;


    public final static int curr_app_version = 20;

    /**
     * While true, show_inters_new shows nothing.
     * When true, refresh windows shrink to 5 minutes and the flag window to 10 minutes.
     */
    public static final Boolean testMode = false;

    public static String placement_inters_unity = "video";

    private BillingClient mBillingClient;
    /**
     * These are filled by billing_request_items and stay null until a successful response.
     */
    public SkuDetails freeSkuDetails;
    public SkuDetails e10SkuDetails, e50SkuDetails;
    SkuDetails subs_details;
    SkuDetails subs_details2;

    /**
     * This is null until an ad loads. It becomes null again after the ad is shown, fails to show,
     * or fails to load.
     */
    public InterstitialAd mInterstitialAd;
    RewardedAd mRewardedAd;
    VideoController mVideoController;
    AdView adView;
    AdView adView2;
    com.facebook.ads.AdView adViewFb;
    RelativeLayout amazon_ad;

    /**
     * Must be set before the ad methods run, since they use it for views, preferences and showing
     * ads.
     */
    Activity activity;
    /**
     * Base address for every spell image. It keeps its trailing slash because file names are
     * appended directly, as in folder+"spell_shield.png".
     */
    public static String folder = "https://storage.example/appbucket/blessings/";
    public static String folder2 = "https://storage.example/appbucket/wishes/";
    SoundPool soundpool;
    SharedPreferences sp;
    /**
     * This is the fb interstitial read and written through getIntersFb and setIntersFb.
     */
    com.facebook.ads.InterstitialAd interstitialAd;
    String rewarded_unity_id = "rewardedVideo";

    TextView body;
    Dialog dialog;
    NetworkStateReceiver receiver;
    int book_id;
    int magic_id;
    int magic2_id;
    int spell_id;
    int star_id;
    int star2_id;

    /**
     * 1000 * 1000 * 10 = 10,000,000; this still fits in an int.
     */
    final static int TIME_CHECK_PURCH = 1000 * 1000 * 10;
    public static final int TIME_INTER = 1000 * 80;
    public static final int TIME_FIRST_INT = 1000 * 120;
    public static final int CLAIM_MAX = 6;
    public static final int AMOUNT_CHARMS = 9;
    public static final int COST_SPELL = 2;
    /**
     * This is the number of candle slots filled in the chooser. Values above 9 have no effect,
     * because the chooser loop stops at 9.
     * Upper bound of the candle index. Videos are looked up by name as
     * video_candle1..video_candle<NUM_CANDLES>.
     */
    public static int NUM_CANDLES = 9;

    /**
     * These product ids are sent to the store as written and are also matched by substring in
     * onPurchasesUpdated.
     */
    public static String sku_free = "ad_free2";
    public static String sku_e10 = "energy_10";
    public static String sku_e50 = "energy_50";
    String sku_subs = "sub_month";
    String sku_subs2 = "sub_year";

    public String price_free = "4.99\u20ac + VAT";
    public String price_e10 = "1.49\u20ac + VAT";
    public String price_e50 = "4.99\u20ac + VAT";
    String price_subs = "";
    String price_subs2 = "";

    /**
     * Six query types in one string, separated by "---".
     * Their order sets which one renew_phrases requests first.
     */
    public static String type_ai_queries = "companion---counsel---angel---heart---kanji---chat_start";
    public static int MAX_FLAGS = 3;
    long sub_expiry = 0;

    FirebaseAnalytics mFirebaseAnalytics;

    public HashMap<String, Bitmap> map_imgs;

    int day_of_week = 1;
    /**
     * Cooldown between blessing upgrades, compared against System.currentTimeMillis() differences:
     * 100000 ms is 100 seconds.
     */
    long TIME_TO_NEW_ENHACE = 100000;
    /**
     * This value is the bound of the random gain and also the default and floor level in percent.
     */
    int amount_upgrade = 19;
    /**
     * Order matters: curr_selected_img stores an index into this array, while spell_custom_N_img
     * stores the name at that index, so reordering changes which icon a stored index points to.
     * There are 15 entries, so valid indexes are 0 to 14.
     */
    final String[] spell_icons = {"bless", "freshair", "health", "knowledge", "learn", "magic", "nature", "past",
            "power", "purify", "recharge", "sacred", "shield", "undefined", "universe"};
    HashMap<String, MagicItem> magic_items = null;
    int MAX_CLICKS = 5;
    /**
     * SoundPool volume runs from 0 to 1; this value is used for both left and right.
     */
    float sound_volume = 0.08f;
    long TIME_DESACTIVATE = 2;
    public long AMOUNT_TIME_DECREASE_INTENSITY = 900000; //15 mins
    final int NUM_RUNES = 4;
    final int AMOUNT_BACKGROUND = 7;
    boolean premium = false;
    float ALPHA_NO_PREMIUM = 0.49f;
    int AMOUNT_FOCUS_INCREASE = 15;
    CountDownTimer timer = null;
    CountDownTimer timer_stars = null;
    CountDownTimer timer2;
    int current_bless_upgrade = 0;
    int step = 0;
    boolean screen_out = false;

    /**
     * Enabled from the start, so every back press goes to execute_onback() once the callback is
     * registered at the end of onCreate.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
        @Override
        public void handleOnBackPressed() {

            execute_onback();
        }
    };

    final int MIN_CHANGE_IMG = 5;
    final int MAX_ENERGY_ADD = 5;
    final long ADD_REFRESH = 3600000;

    int AMOUNT_TREE_POSITIONS = 15;
    int TIME_APPLE_FLOWER = 10800000;
    int TIME_APPLE_FRUIT = 3600000;
    int max_amount_flowers = 2;
    int max_amount_red_apples = 2;
    int max_amount_green_apples = 2;
    final int MAX_POOL_REWARD = 5;

    /**
     * Rune names indexed by the value stored in selected_runeN and tmp_rune. The same index also
     * selects the "c_runeN" drawable and string, so all three must stay the same length.
     */
    final String[] runes = {"Fehu", "Uruz", "Jera", "Ansuz", "Raidho", "Eihwaz", "Gebo", "Wunjo", "Sun", "Tiwaz",
            "Berkanan", "Ehwaz", "Mannaz", "Laguz", "Ingwaz", "Othalan", "Dagaz"};
    /**
     * Indexed by the kanji position; selected_kanji and tmp_rune must stay within 0 to
     * kanjis.length - 1, or the lookups below throw ArrayIndexOutOfBoundsException.
     */
    final String[] kanjis = {"MANABU", "CHIE", "CHISHIKI", "HAPPYO", "HOGO", "JUNDO"};


    /**
     * The font scale is forced to 1.0 before super, so the framework gets the adjusted
     * configuration.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        adjustFontScale(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Mutates the passed configuration. Setting scaledDensity to density makes sp units match dp,
     * so the system font size setting has no effect on text size.
     */
    public void adjustFontScale(Configuration configuration) {
        configuration.fontScale = 1.0f;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        activity = this;

        // Applied before inflation so the layout is measured at scale 1.0, then again after
        // setContentView.
        adjustFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_main);
        adjustFontScale(activity.getResources().getConfiguration());

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        new AdsDuhnn().initialize_admob(activity);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Cleared on every launch before initialize_music() runs.
        sp.edit().putBoolean("sound_initialized", false).commit();
        initialize_music();


        if (magic_items == null) {
            magic_items = UtilMethods.create_magic_items();
        }

        change_background2();


        premium = sp.getBoolean("unlock_unlock", false);


        if (sp.getInt("current_bless_upgrade", 0) < amount_upgrade) {
            sp.edit().putInt("current_bless_upgrade", amount_upgrade).commit();
        }

        // testMode is false, so the country check always runs.
        if (testMode) {
            sp.edit().putBoolean("valid_country", true).commit();
        } else {
            UtilMethods.checkValidCountry(activity);
        }

        current_bless_upgrade = sp.getInt("current_bless_upgrade", 0);

//Refresh new user
        if (sp.getString("uid", "").equals("")) {
            // A UUID string is 36 characters. The first 18 keep the first three groups and their
            // hyphens, e.g. "1a2b3c4d-5e6f-7a8b".
            String id = UUID.randomUUID().toString();
            id = id.substring(0, 18);
            sp.edit().putString("uid", id).commit();
            // Only a new user gets this wait, timeToNext (100000) past UtilMethods.getTimeNow().
            sp.edit().putLong("timeToWait", UtilMethods.getTimeNow() + timeToNext).commit();
            Log.d(tag, "User new id: " + id);
        }

        UtilMethods.setLanguage(activity);


        //Set empty curr_blessing
        if (sp.getString("curr_blessing", "").equals("")) {
            // This runs after setLanguage(). "es" is only the fallback when no language is stored.
            if (sp.getString("language", "es").equals("es")) {
                sp.edit().putString("curr_blessing", "Benditos los pasos que des hoy!").commit();
            } else {
                sp.edit().putString("curr_blessing", "You are blessed today. Enjoy your life!").commit();
            }

        }

        sp.edit().putLong("app_opened", System.currentTimeMillis()).commit();

        // Ad load and failure markers are reset on each create, so a failure from an earlier
        // session does not block ads now.
        sp.edit().putLong("last_unity_int_fail", 0).commit();
        sp.edit().putBoolean("unity_rewarded_loaded", false).commit();
        sp.edit().putBoolean("unit_ad_loaded", false).commit();
        sp.edit().putLong("inters_fb_fail", 0).commit();

        
        Calendar calendar = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK ranges from 1 (Sunday) to 7 (Saturday).
        day_of_week = calendar.get(Calendar.DAY_OF_WEEK);

        Typeface tf = UtilMethods.getDefaultTypeface(this);


        TextView tv_day_blessing = findViewById(R.id.tv_day_blessing);

        int factor = 2;
        tv_day_blessing.setShadowLayer(4.5f, factor, factor, Color.BLACK);
        tv_day_blessing.setTextColor(getResources().getColor(R.color.white));
        tv_day_blessing.setTypeface(tf);

        //BUTTON UPGRADE
        final Button button_upgrade = findViewById(R.id.button_upgrade);
        button_upgrade.setTypeface(tf);
        button_upgrade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sp.getLong("last_upgrade", 0) == 0) {
                    sp.edit().putLong("last_upgrade", 0).commit();
                }

                // Math.abs also treats a stored time in the future as elapsed by its distance.
                // With last_upgrade at 0 the gap is huge, so the first upgrade is allowed at once.
                // The upgrade level stops at 100.
                if ((Math.abs(sp.getLong("last_upgrade", 0) - System.currentTimeMillis())) > TIME_TO_NEW_ENHACE) {


                    if (sp.getInt("current_bless_upgrade", 0) < 100) {
                        startUpgradeProcess();
                    } else {
                        showCustomToast(getResources().getString(R.string.blessing_complete));
                    }
                } else {
                    // Example: last upgrade 40 s ago gives 100000 - 40000 = 60000 ms left.
                    long time_left = TIME_TO_NEW_ENHACE - (Math.abs(sp.getLong("last_upgrade", 0) - System.currentTimeMillis()));
                    String blessing_time_left = getResources().getString(R.string.time_next_rise) + ":\n\n" + UtilMethods.getTimeLeftUpdate(activity, time_left);
                    showMessage(blessing_time_left);

                }
            }
        });

        // The background shows the cooldown state only when the screen is created; the click
        // handler checks it again on every press.
        if (Math.abs(sp.getLong("last_upgrade", 0) - System.currentTimeMillis()) > TIME_TO_NEW_ENHACE) {
            button_upgrade.setBackground(getResources().getDrawable(R.drawable.button_shadow3));
        } else {
            button_upgrade.setBackground(getResources().getDrawable(R.drawable.button_shadow4));
        }


        receiver = new NetworkStateReceiver();

        receiver.setActivity(activity);


        TextView text_energy_left = ((TextView) activity.findViewById(R.id.amount_remain));
        text_energy_left.setTypeface(UtilMethods.getAwesomeTypeface(activity), Typeface.BOLD);


        text_energy_left.setShadowLayer(4.5f, factor, factor, Color.BLACK);

        refreshAmountLeft();

        findViewById(R.id.linear_power).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sp.edit().putBoolean("show_reward", true).commit();

                showMessage(getResources().getString(R.string.remain_power2));

            }
        });

//SHOW BOTTOM MENU
        ImageView button_items = findViewById(R.id.button_items);
        button_items.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverviewDialog();
            }
        });


        ImageView button_items2 = findViewById(R.id.button_items2);
        button_items2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverviewDialog2();
            }
        });

        ImageView button_aura = findViewById(R.id.button_aura);
        button_aura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogAura();
            }
        });


        findViewById(R.id.button_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogRemoveAds();
            }
        });



        findViewById(R.id.button_energy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showEnergyPanel();

            }
        });

        ImageView button_book = findViewById(R.id.button_book);
        button_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean spell_change = sp.getBoolean("spell_change", false);
                // The spell_change flag picks the dialog. With no flag the user chooses a spell
                // starting from the stored page, default 1; otherwise the active spells are shown.
                if (!spell_change) {

                    showDialogChooseSpell(sp.getInt("curr_spell_page", 1));
                } else {
                    showActiveSpellsDialog();


                }
            }
        });


        ImageView button_charm = findViewById(R.id.button_charm);
        button_charm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean charm_change = sp.getBoolean("charm_change", false);
                // Same pattern for charms: choose one when none is set, else show the stored charm
                // (default 0).
                if (!charm_change) {
                    showDialogChooseCharm();
                } else {
                    showCharm(sp.getInt("curr_charm", 0));
                }


            }
        });
        // Any exception from updateCharm() is ignored so the rest of setup still runs.
        try {
            updateCharm();
        } catch (Exception ex) {

        }


        ImageView button_candle = findViewById(R.id.button_candle);
        button_candle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCandle();
            }
        });

        ImageView button_flower = findViewById(R.id.button_flower);
        button_flower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFlowers();

            }
        });

        ImageView button_rune = findViewById(R.id.button_rune);
        button_rune.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRunes();

            }
        });
        ImageView button_overview = findViewById(R.id.button_overview);
        button_overview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnergyDistribution();

            }
        });
        ImageView button_tree = findViewById(R.id.button_tree);
        button_tree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTree();

            }
        });


        // The tree button keeps its listener but starts hidden.
        button_tree.setVisibility(View.GONE);


        Random r = new Random();
        // nextInt(100) returns 0 to 99, so n < 2 resets apps_shown on about 2% of launches.
        int n = r.nextInt(100);


        if (n < 2) {
            sp.edit().putBoolean("apps_shown", false).commit();
        }


        ImageView icon_settings = findViewById(R.id.icon_settings);
        icon_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showSettingsDialog();


            }
        });
        findViewById(R.id.icon_settings2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showSettingsDialog();


            }
        });


        findViewById(R.id.icon_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showEditBlessing();
            }
        });

        findViewById(R.id.img_energy_offer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showOffering();
            }
        });


        // On a fresh activity the field is always null here, so an interstitial is created on each
        // create.
        if (mInterstitialAd == null) {
            create_inters();
        }

        final ImageView btn_eye = findViewById(R.id.icon_eye);
        btn_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switchVisibilityCapsule();

            }
        });

        findViewById(R.id.actions_capsule).setVisibility(View.VISIBLE);


        String country = getUserCountry(activity);
        if (country != null) {
            Log.d(tag, "Curr country: " + country);


            // The country is stored lower-cased. When none is detected, the previous value stays.
            sp.edit().putString("curr_country", country.toLowerCase()).commit();


        } else {
            Log.d(tag, "No country detected.");
        }


        loadAdMain(activity);

        create_billing_client();

        //Check remote configs
        check_remote_settings();


        if (sp.getString("p_token", "").length() > 0) {
            if (CallPhpServer.isOnline(activity)) {
                // The token is resent only when it is non-empty, the device is online and more
                // than 6 minutes (360000 ms) have passed. The timestamp is written before sending,
                // so a failed send still waits the full interval.
                if (Math.abs(sp.getLong("last_token_sent", 0) - System.currentTimeMillis()) > 1000 * 60 * 6) {
                    sp.edit().putLong("last_token_sent", System.currentTimeMillis()).commit();

                    new AsynkTasks.sendPToken(activity, sp.getString("p_token", ""), sku_free).execute();

                }
            }
        }
        secondary_oncreate();
        update_animations_main();
        loadRewarded();

        // Hides the navigation and status bars.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        // The search counter restarts at 0 on each create.
        sp.edit().putInt("done_all_searchs",0).commit();

        renew_phrases(activity);

        // Tied to this activity's lifecycle, so the callback is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);

    }

    public void secondary_oncreate() {

        check_energy();


        refreshAmountLeft();

        // configure kanji button
        ImageView button_kanji = findViewById(R.id.button_kanji);
        // Drawable names are built from stored indices. An index with no matching drawable makes
        // getIdentifier return 0, and getDrawable then throws.
        button_kanji.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(
                "c_kanji" + sp.getInt("selected_kanji", 0) , "drawable", getPackageName())));

        button_kanji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKanji();
            }
        });

        ImageView button_angel = findViewById(R.id.button_angel);
        button_angel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAngel();
            }
        });
        button_angel.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(
                "c_angel" + sp.getInt("selected_angel", 0) + "_s", "drawable", getPackageName())));


        ImageView button_angel2 = findViewById(R.id.button_angel2);
        button_angel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAngelVid();
            }
        });


        ImageView button_pool = findViewById(R.id.button_pool);
        button_pool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPool();
            }
        });

        check_pool_icon();


        ImageView button_companion = findViewById(R.id.button_companion);
        button_companion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCompanion();
            }
        });


        button_companion.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(
                "c_compa" + sp.getInt("selected_compa", 0) , "drawable", getPackageName())));


        final ImageView button_heart = findViewById(R.id.button_heart);
        button_heart.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(
                "heart_mood" + sp.getInt("selected_heart", 1), "drawable", getPackageName())));


        button_heart.setOnTouchListener(new View.OnTouchListener() {

            private static final int MAX_CLICK_DURATION = 200;
            private long startClickTime;


            @Override
            public boolean onTouch(View view, MotionEvent ev) {


                final int X = (int) ev.getRawX();
                final int Y = (int) ev.getRawY();


                // a short tap opens the heart chooser, a move drags the heart
                int action = ev.getAction();
                switch (action & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        break;

                    case MotionEvent.ACTION_UP:

                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        // A press shorter than 200 ms counts as a tap even if the finger moved, so
                        // a quick drag also opens the heart chooser.
                        if(clickDuration < MAX_CLICK_DURATION) {
                            chooseHeart();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Centres the heart under the finger. Half the width is subtracted on both
                        // axes.
                        float new_x = X - (button_heart.getWidth()/2);
                        float new_y = Y - (button_heart.getWidth()/2);


                        // Upper bounds are applied before lower ones, so when the layout is
                        // narrower than the heart, x ends at 0. y is kept in the top half of the
                        // layout.
                        if(new_x > findViewById(R.id.relLayoutMain).getWidth()-button_heart.getWidth()) {
                            new_x = findViewById(R.id.relLayoutMain).getWidth()-button_heart.getWidth();
                        }

                        if(new_y > findViewById(R.id.relLayoutMain).getHeight()/2) {
                            new_y = findViewById(R.id.relLayoutMain).getHeight()/2;
                        }


                        if(new_x < 0) {
                            new_x = 0;
                        }

                        if(new_y < 0) {
                            new_y = 0;
                        }


                        button_heart.setX(new_x);
                        button_heart.setY(new_y);
                        break;
                }

                // Consumes every event, so no click listener fires on the heart. Taps are detected
                // here from the down-to-up time instead.
                return true;
            }
        });


        ImageView button_icon_change_bless = findViewById(R.id.icon_change_bless);
        button_icon_change_bless.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogChooseBlessing();
            }
        });

        button_icon_change_bless.setVisibility(View.GONE);


        ImageView button_icon_bless_stat = findViewById(R.id.icon_bless_stat);
        button_icon_bless_stat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBlessingDialog();
            }
        });

        button_icon_bless_stat.setVisibility(View.GONE);


        if(sp.getLong("last_blessing", 0)-System.currentTimeMillis()>=0) {
            button_icon_change_bless.setVisibility(View.GONE);
        }



        ProgressBar p = findViewById(R.id.firstBar2);

        try {
            p.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progress), PorterDuff.Mode.MULTIPLY);
        } catch(Exception e) {

        }

        int curr_upgrade = sp.getInt("current_bless_upgrade", 0);

        // A stored 0 is treated as unset and shows amount_upgrade (19), so 0% is never displayed.
        if(curr_upgrade==0) {
            curr_upgrade = amount_upgrade;
        }


        p.setProgress(curr_upgrade);


        ((TextView)findViewById(R.id.amount_progress)).setTypeface(UtilMethods.getDefaultTypeface(activity));
        ((TextView)findViewById(R.id.amount_progress)).setShadowLayer(4.5f, 2, 2, Color.BLACK);
        ((TextView)findViewById(R.id.amount_progress)).setText(String.valueOf(curr_upgrade)+"%");

        // The flag is committed first, so the first-open steps run only once even if a later step
        // throws.
        if(sp.getInt("app_first_open", 0)==0) {
            sp.edit().putInt("app_first_open", 1).commit();

            showUpgrade();

            sp.edit().putString("search_new_selected", "day").commit();

            new AsynkTasks.CreateLoadingTask(this).execute();
        } else {
            // Later opens redisplay the saved blessing. An unset one is passed as an empty string.
            sp.edit().putBoolean("keep_blessing", true).commit();
            showBlessing(sp.getString("curr_blessing", ""));
        }

        // set type of buttons
        if(sp.getInt("frame_style", 1)!=1) {
            switchButtonStyle();
        }

        check_energy();

        check_rune_disable();

        update_heart_size();

        check_button_premium();

    }

    public void check_button_premium() {

        // hide button premium if it's ad free
        if (isAdFreeActive(activity)) {
            findViewById(R.id.button_premium).setVisibility(View.GONE);
        } else {
            if (sp.getBoolean("valid_country", false)) {
                findViewById(R.id.button_premium).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.button_premium).setVisibility(View.GONE);
            }
        }



    }


    // sends the preferences to the server when forced or at most once a minute
    public void update_remote_data(int force) {

        // force == 1 skips both the online check and the one minute gap. Math.abs lets a clock
        // moved backwards still trigger a save once the gap exceeds a minute.
        if(force == 1
                || (
                        CallPhpServer.isOnline(activity)
                        &&
                        Math.abs(sp.getLong("last_sp_save", 0) - System.currentTimeMillis()) > 60000)) {
            sp.edit().putLong("last_sp_save", System.currentTimeMillis()).commit();
            new AsynkTasks.SendSPToServer(activity).execute();
        }

    }


    public void initialize_music() {

        // sound_initialized is persisted, so the pool is built only on the first call that finds
        // the flag unset. Later calls leave soundpool as it is.
        if(sp.getBoolean("sound_active", true) && !sp.getBoolean("sound_initialized", false)) { // if it's active by default

            sp.edit().putBoolean("sound_initialized", true).commit();
            // At most 3 sounds play at the same time.
            soundpool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);

            magic_id = soundpool.load(this, R.raw.magic, 0);
            magic2_id = soundpool.load(this, R.raw.magic2, 0);
            book_id = soundpool.load(this, R.raw.book, 0);
            spell_id = soundpool.load(this, R.raw.spell, 0);
            star_id = soundpool.load(this, R.raw.star, 0);
            star2_id = soundpool.load(this, R.raw.star2, 0);

        }

    }

    public void update_animations_main() {


        // check if is true or false
        if(sp.getBoolean("s_allow_animations", true)) {
            ImageView powerIcon = findViewById(R.id.icon_power);

            if (powerIcon != null) {

                // Spin lasts 25000 to 29999 ms. The second duration is 5000 to 9999 ms.
                int duration = new Random().nextInt(5000)+25000;
                int duration2 = new Random().nextInt(5000)+5000;

                new AnimationDuhnn().animate_spin2(activity, "main_energy", powerIcon, duration, duration2, 0, 0.90f, true, false);
            }

            ImageView heartIcon = findViewById(R.id.button_heart);

            new AnimationDuhnn().animate_size(heartIcon, 150, 0.95f, 2500);
        } else {
            ImageView powerIcon = findViewById(R.id.icon_power);

            Animation powerAnimation = powerIcon.getAnimation();

            if (powerAnimation != null) {
                powerAnimation.cancel();
                powerIcon.setAnimation(null);
            }

            ImageView heartIcon = findViewById(R.id.button_heart);

            Animation heartAnimation = heartIcon.getAnimation();

            if (heartAnimation != null) {
                heartAnimation.cancel();
                heartIcon.setAnimation(null);
            }
        }



    }

    /**
     * One-time migrations, each guarded by its own persisted flag. Each flag is written before its
     * work, so every migration runs at most once.
     */
    public void check_rune_disable() {

        if(!sp.getBoolean("checked_disable2", false)) {
            sp.edit().putBoolean("checked_disable2", true).commit();

            if(sp.getString("curr_spell", "").length()>0) {
                sp.edit().putString("curr_spell1", sp.getString("curr_spell","")).commit();
            }

        }


        if(!sp.getBoolean("checked_disable", false)) {
            sp.edit().putBoolean("checked_disable", true).commit();

            sp.edit().putString("custom_candle1", sp.getString("custom_candle","")).commit();

            // Clears any of rune slots 1 to 4 that still hold "element".
            for(int i = 1; i<=NUM_RUNES; i++) {

                if(sp.getString("curr_rune"+i,"").equals("element")) {
                    Log.d("com.duhnnae.blessings", "Removing rune");
                    sp.edit().putString("curr_rune"+i, "").commit();
                }
            }
        }

    }

    /**
     * Runs twice in secondary_oncreate. At full energy the stamp is kept at now, so recovery time
     * counts from the last check made while full. On the first check below 100 with no stamp, it
     * only records the time and adds nothing.
     */
    public void check_energy() {

        if(sp.getInt("remain_amount", 100)<100) {

            long init_energy = sp.getLong("last_added_energy", 0);

            if(init_energy == 0) {
                sp.edit().putLong("last_added_energy", System.currentTimeMillis()).commit();
            } else {
                if (sp.getInt("remain_amount", 100) < 100) {
                    int counter = 0;
                    boolean showMessage = false;

                    // one energy point per full hour passed, at most 12 at once
                    while (init_energy + (60 * 60 * 1000) < System.currentTimeMillis()
                            && sp.getInt("remain_amount", 100) < 100) {
                        counter++;
                        Log.d("com.duhnnae.blessings", "Recovered 1 energy");
                        showMessage = true;
                        sp.edit().putInt("remain_amount", sp.getInt("remain_amount", 100) + 1).commit();
                        // The stamp moves on one hour, so the part of an hour left over still
                        // counts; after the 12th point it is set to now.
                        sp.edit().putLong("last_added_energy", counter > 11 ? System.currentTimeMillis() : init_energy + 60 * 60 * 1000).commit();


                        // Stops after the 12th point, so one call never adds more than 12 even
                        // after a long absence.
                        if(counter>11) {
                            break;
                        }

                        init_energy += 60 * 60 * 1000;


                    }

                    if (showMessage) {
                        sp.edit().putBoolean("show_reward", false).commit();
                        showMessage(getResources().getString(R.string.you_recovered) + " " + counter + " " + getResources().getString(R.string.energy));
                        refreshAmountLeft();
                    }
                } else {
                    sp.edit().putLong("last_added_energy", System.currentTimeMillis()).commit();
                }
            }
        } else {
            sp.edit().putLong("last_added_energy", System.currentTimeMillis()).commit();
        }

        // Not forced, so the upload happens only when online and at most once a minute.
        update_remote_data(0);

    }

    public void check_remote_settings() {
        if(CallPhpServer.isOnline(activity)) {
            // 62,000,000 ms is about 17.2 hours between remote ad checks. The stamp is written
            // before the task starts, so a failed check waits the full gap.
            if (Math.abs(sp.getLong("check_ads", 0) - System.currentTimeMillis()) > 62000000L) {
                Log.d("com.duhnnae.blessings", "Checking ads remote");
                sp.edit().putLong("check_ads", System.currentTimeMillis()).commit();
                new AsynkTasks.CheckAds(activity).execute();
            }
        }
    }


    public boolean isAmazonCountry() {

        // The default "lol" matches no entry, so an unset country returns false.
        String my_country = sp.getString("curr_country", "lol");
 
        String[] amazon_countries = {"us", "es"};

        for(int i = 0; i < amazon_countries.length; i++) {
             if(amazon_countries[i].equals(my_country)) {
                 return true;
             }
        }

        return false;

    }


    /**
     * Tries the SIM country, then the network country (skipped on CDMA phones), then the network
     * country when the SIM is ready, then the locale country. Only the first two are lowercased.
     * The SIM-ready branch may return an empty string. Returns null if any step throws.
     */
    public String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase();
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase();
                }
            }



            TelephonyManager tm2 = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if(tm2!=null) {
                switch (tm2.getSimState()) {
                    case TelephonyManager.SIM_STATE_ABSENT: {

                        TimeZone tz = TimeZone.getDefault();
                        String tSting = tz.getDisplayName();
                        String tid = tz.getID();

                        break;
                    }
                    case TelephonyManager.SIM_STATE_READY: {

                        TelephonyManager tm3 = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        if (tm3 != null) {
                            return tm3.getNetworkCountryIso();
                        }

                        break;
                    }
                }
            }

            // getLocales needs API 24 or later.
            return context.getResources().getConfiguration().getLocales().get(0).getCountry();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public void switchVisibilityCapsule() {

        RelativeLayout capsule = findViewById(R.id.tv_day_capsule);

        if(capsule.getVisibility() == View.VISIBLE) {

            capsule.setVisibility(View.GONE);
            sp.edit().putBoolean("capsule_visible", false).commit();

            findViewById(R.id.icon_edit).setVisibility(View.GONE);
            findViewById(R.id.icon_bless_stat).setVisibility(View.GONE);
            findViewById(R.id.icon_change_bless).setVisibility(View.GONE);
            findViewById(R.id.icon_settings).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.icon_edit).setVisibility(View.VISIBLE);
            findViewById(R.id.icon_bless_stat).setVisibility(View.VISIBLE);

            capsule.setVisibility(View.VISIBLE);
            findViewById(R.id.icon_settings).setVisibility(View.GONE);

            // The change-blessing icon appears only when last_blessing is not in the future.
            if(sp.getLong("last_blessing", 0)-System.currentTimeMillis() <= 0) {
                findViewById(R.id.icon_change_bless).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.icon_change_bless).setVisibility(View.GONE);
            }

            sp.edit().putBoolean("capsule_visible", true).commit();

        }


    }

    public void change_background() {

        int amount = AMOUNT_BACKGROUND;

        // Cycles 1 to 7 and then wraps. Example: stored 7 becomes 1.
        int version = sp.getInt("curr_background", 1);

        version++;

        if(version>amount) {
            version = 1;
        }


        ImageView bg = (ImageView) findViewById(R.id.iv_bg);


        // Each version loads only when online, and the index advances only then.
        if(CallPhpServer.isOnline(activity)) {
            load_remote_img(folder +"background"+version+".jpg", bg);
            sp.edit().putInt("curr_background", version).commit();
        }

    }


    public void change_background2() {

        // Picks a local drawable by the stored index, unlike change_background, which loads remote
        // images.
        int bg_selected = sp.getInt("curr_bg_selected", 1);

        show_image_glide2((ImageView) findViewById(R.id.iv_bg), getResources().getIdentifier(
                "background" + bg_selected , "drawable", getPackageName()));

    }


    // show offering
    public void showOffering() {
        if(CallPhpServer.isOnline(activity)) {

            sp.edit().putString("curr_page", "offer").commit();

            final View r = createDialog("dialog_offering");

            // Opening the dialog unlocks offers 7 and 8.
            sp.edit().putBoolean("unlock_offer8", true).commit();
            sp.edit().putBoolean("unlock_offer7", true).commit();

            Typeface default_font = UtilMethods.getDefaultTypeface(activity);
            Typeface awesome_f = UtilMethods.getAwesomeTypeface(activity);

            ((TextView) r.findViewById(R.id.editTextBody)).setTypeface(default_font);
            ((TextView) r.findViewById(R.id.dialogTitleSettings)).setTypeface(awesome_f, Typeface.BOLD);

            ((TextView) r.findViewById(R.id.dialogTitleSettings)).setShadowLayer(2.5f, 0, 0, Color.WHITE);


            ((ImageView) r.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissDialog();
                    // Closing the dialog also shows an interstitial.
                    show_inters_new();
                }
            });


            // Fills views offer1 to offer3. A slot with no stored choice shows offer 8. A failure
            // in one slot is caught, so the other slots still load.
            for(int i = 1; i <= 3; i++) {

                try {

                    ImageView iv = ((ImageView)r.findViewById(getResources().getIdentifier("offer"+i, "id", getPackageName())));
                    load_remote_img(folder + "offer"+sp.getInt("curr_offer"+i, 8)+".png", iv);
                    iv.setBackground(getResources().getDrawable(R.drawable.back_item5));

                    // A final copy of i for the listener, which stores the chosen slot number 1 to
                    // 3.
                    final int curr_offer = i;

                    r.findViewById(getResources().getIdentifier("offer"+i, "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dismissDialog();

                            sp.edit().putInt("curr_offering", curr_offer).commit();

                            showDialogChooseSwitch("offer");

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ((TextView) r.findViewById(R.id.energy_custom)).setTypeface(default_font);
            ((TextView) r.findViewById(R.id.energy_custom)).setText(sp.getString("custom3_offer", ""));

            r.findViewById(R.id.layout_custom_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogAsk("custom3_offer", (TextView) r.findViewById(R.id.energy_custom));
                }
            });

        } else {
            showMessage(getResources().getString(R.string.check_connex));
        }
    }

    public void showSettingsDialog() {
        // Any current dialog is dismissed before the settings layout is created.
        dismissDialog();
        View v = createDialog("custom_dialog_settings");
        // Turn on and off sound and music.
        final ImageView icon_sound = (ImageView) v.findViewById(R.id.icon_sound);
        icon_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing sound_active key counts as on, so the first tap turns sound off.
                if (sp.getBoolean("sound_active", true)) {
                    sp.edit().putBoolean("sound_active", false).commit();
                    icon_sound.setImageDrawable(getResources().getDrawable(R.drawable.sound2));
                } else {
                    sp.edit().putBoolean("sound_active", true).commit();
                    initialize_music();
                    icon_sound.setImageDrawable(getResources().getDrawable(R.drawable.sound));
                }
            }
        });
        // The off icon is set only when sound is stored as off.
        if (!sp.getBoolean("sound_active", true))
            icon_sound.setImageDrawable(getResources().getDrawable(R.drawable.sound2));
        TextView tv_allow_animations = (TextView) v.findViewById(R.id.allow_animations);
        tv_allow_animations.setTypeface(UtilMethods.getDefaultTypeface(activity));
        // Turn off and on secondary animations.
        final ImageView icon_animations = (ImageView) v.findViewById(R.id.icon_animations);
        icon_animations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing key counts as enabled, the same default the initial icon uses below.
                if (!sp.getBoolean("s_allow_animations", true)) {
                    sp.edit().putBoolean("s_allow_animations", true).commit();
                    icon_animations.setImageDrawable(getResources().getDrawable(R.drawable.btn_on));
                } else {
                    sp.edit().putBoolean("s_allow_animations", false).commit();
                    icon_animations.setImageDrawable(getResources().getDrawable(R.drawable.btn_off));
                }
                // Runs after the commit, so it sees the new s_allow_animations value.
                update_animations_main();
            }
        });
        if (!sp.getBoolean("s_allow_animations", true))
            icon_animations.setImageDrawable(getResources().getDrawable(R.drawable.btn_off));
        else
            icon_animations.setImageDrawable(getResources().getDrawable(R.drawable.btn_on));
        // Share this app.
        ImageView icon_share = (ImageView) v.findViewById(R.id.icon_share);
        icon_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethods.shareApp(activity);
            }
        });
        // User ID tools, only once a user ID exists.
        if (sp.getString("uid", "").length() > 0) {
            ((TextView) v.findViewById(R.id.user_id)).setTypeface(UtilMethods.getDefaultTypeface(activity));
            ((TextView) v.findViewById(R.id.user_id)).setText(getResources().getString(R.string.user_id) + " " + sp.getString("uid", ""));
            ((TextView) v.findViewById(R.id.user_id)).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    copyUserId();
                    // Returning false leaves the long click unconsumed, so any default long-click
                    // handling still runs after the copy.
                    return false;
                }
            });
            v.findViewById(R.id.button_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyUserId();
                }
            });

            // New user reward.
            v.findViewById(R.id.linear_reward).setVisibility(View.VISIBLE);
            v.findViewById(R.id.linear_reward).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AsynkTasks.CheckUserReward(activity).execute();
                }
            });
            // Blessings Instagram.
            v.findViewById(R.id.linear_ig).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/sample_artist"));
                    startActivity(browserIntent);
                }
            });
            ((TextView) v.findViewById(R.id.tv_ig)).setTypeface(UtilMethods.getDefaultTypeface(activity));
            ((TextView) v.findViewById(R.id.tv_ig)).setText("@sample_artist");
            // Blessings YouTube.
            v.findViewById(R.id.linear_yt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/@SampleArtist"));
                    startActivity(browserIntent2);
                }
            });
            ((TextView) v.findViewById(R.id.tv_yt)).setTypeface(UtilMethods.getDefaultTypeface(activity));
            ((TextView) v.findViewById(R.id.tv_yt)).setText("@sampleartist");

            // Restore ID.
            v.findViewById(R.id.linear_restore).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.user_id_info)).setTypeface(UtilMethods.getDefaultTypeface(activity));
            ((TextView) v.findViewById(R.id.user_id_info)).setShadowLayer(4.0f, 1, 1, Color.BLACK);
            ((TextView) v.findViewById(R.id.tv_restore)).setTypeface(UtilMethods.getDefaultTypeface(activity));
            ((TextView) v.findViewById(R.id.tv_restore)).setShadowLayer(4.0f, 1, 1, Color.BLACK);
            v.findViewById(R.id.linear_restore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    TextView title = new TextView(activity);
                    title.setText(activity.getResources().getString(R.string.set_id_old));
                    title.setPadding(5, 10, 5, 10);
                    title.setTextSize(20);
                    title.setTextColor(getResources().getColor(R.color.button_color));
                    title.setGravity(Gravity.CENTER);
                    ((TextView) v.findViewById(R.id.tv_restore)).setTypeface(UtilMethods.getDefaultTypeface(activity));
                    ((TextView) v.findViewById(R.id.tv_restore)).setShadowLayer(4.0f, 1, 1, Color.WHITE);

                    builder.setCustomTitle(title);
                    final EditText input = new EditText(activity);
                    InputFilter filter = new InputFilter() { // No forbidden input characters.
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            // An inserted text holding any character of this list is dropped,
                            // whether typed alone or pasted. Returning null keeps the source
                            // unchanged.
                            for (int i = start; source != null && i < end; i++)
                                if ("~¡[]()#^|$%&* !\"\'\\/".indexOf(source.charAt(i)) >= 0)
                                    return "";
                            return null;
                        } };
                    // Filters run in order, and input is capped at 30 characters. With the check
                    // on OK, an accepted ID is 6 to 30 characters long.
                    input.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(30)});
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    input.setTypeface(UtilMethods.getDefaultTypeface(activity));
                    builder.setView(input);

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String user_id = input.getText().toString();
                            // Five characters or fewer only shows a toast; nothing is saved and no
                            // task starts.
                            if (user_id.length() > 5) {
                                // Save user ID.
                                sp.edit().putString("restore_id", user_id).commit();
                                // Retrieve the data saved under this ID.
                                new AsynkTasks.RetrieveSP(activity).execute();
                                // commit() writes synchronously, so restore_id is already stored
                                // when this task starts.
                            } else showCustomToast(getResources().getString(R.string.id_length));
                        }
                    });
                    builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            });
            ((TextView) v.findViewById(R.id.tv_reward)).setTypeface(UtilMethods.getDefaultTypeface(activity));
            ((TextView) v.findViewById(R.id.tv_reward)).setShadowLayer(4.0f, 1, 1, Color.BLACK);
        }


        // Premium box.
        if (isAdFreeActive(activity) || !sp.getBoolean("valid_country", false)) {
            v.findViewById(R.id.box_premium).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.box_premium).setVisibility(View.VISIBLE);
            v.findViewById(R.id.separator_premium).setVisibility(View.VISIBLE);
            v.findViewById(R.id.box_premium).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCustomToast(getResources().getString(R.string.available_premium));
                }
            });

        }

        ((TextView) v.findViewById(R.id.dialogTitleSettings)).setTypeface(UtilMethods.getDefaultTypeface(activity), Typeface.BOLD);
        // Change the box style.
        ((TextView) v.findViewById(R.id.setting_boxes)).setTypeface(UtilMethods.getDefaultTypeface(activity));
        ((TextView) v.findViewById(R.id.setting_boxes)).setShadowLayer(4.5f, 1, 1, Color.WHITE);
        // Box views are found by name, box_1 to box_6. A name missing from the layout gives no
        // view and is skipped.
        for (int i = 1; i <= 6; i++) {
            ImageView b = (ImageView) v.findViewById(getResources().getIdentifier("box_" + i, "id", getPackageName()));
            if (b != null) {
                final int final_i = i;
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Premium function.
                        if (final_i > 4 && !isAdFreeActive(activity) && sp.getBoolean("valid_country", false)) {
                            showCustomToast(getResources().getString(R.string.available_premium));
                            return;
                        }
                        // frame_style is stored before switchButtonStyle runs, so the new style is
                        // applied from the saved value.
                        sp.edit().putInt("frame_style", final_i).commit();
                        switchButtonStyle();
                        dismissDialog();
                    }
                });
            }
        }
        // Change the background.
        ((TextView) v.findViewById(R.id.setting_bg)).setTypeface(UtilMethods.getDefaultTypeface(activity));
        ((TextView) v.findViewById(R.id.setting_bg)).setShadowLayer(4.5f, 1, 1, Color.WHITE);

        ((ImageView) v.findViewById(R.id.bg_1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Background values are 1 to 3 and are stored before change_background2 runs, so
                // the redraw uses the new choice.
                sp.edit().putInt("curr_bg_selected", 1).commit();
                change_background2();
                hideDialog();
            }
        });
        ((ImageView) v.findViewById(R.id.bg_2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putInt("curr_bg_selected", 2).commit();
                change_background2();
                hideDialog();
            }
        });
        ((ImageView) v.findViewById(R.id.bg_3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putInt("curr_bg_selected", 3).commit();
                change_background2();
                hideDialog();
            }
        });

        // Shop dialog.
        ((ImageView) v.findViewById(R.id.icon_apps)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
                showDialogApps("shop");
            }
        });
        // Merchandise dialog.
        ((ImageView) v.findViewById(R.id.icon_merch)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
                showDialogApps("merch");
            }
        });


        ImageView icon_subs = (ImageView) v.findViewById(R.id.icon_subs);
        // With ad-free active, the subscription icon shows only when wetrislo holds exactly this
        // stored value. Without ad-free, the premium icon needs both show_subs2 == 1 and
        // valid_country.
        if (isAdFreeActive(activity)) {
            if (sp.getInt("wetrislo", 0) == 1027) {
                icon_subs.setImageDrawable(getResources().getDrawable(R.drawable.subscription));
                icon_subs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideDialog();
                        showDialogSubscription();
                    }
                });
                icon_subs.setVisibility(View.VISIBLE);
            } else icon_subs.setVisibility(View.GONE);
        } else if (sp.getInt("show_subs2", 0) == 1 && sp.getBoolean("valid_country", false)) {
            icon_subs.setVisibility(View.VISIBLE);
            icon_subs.setImageDrawable(getResources().getDrawable(R.drawable.premium));
            icon_subs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog();
                    showDialogRemoveAds();
                }
            });
        } else icon_subs.setVisibility(View.GONE);

        // Close the dialog.
        ((ImageView) v.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });
    }


    /**
     * Copies the stored user ID to the clipboard and confirms with a long toast.
     */
    public void copyUserId() {

        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the stored uid, or an empty string when none is stored.
        ClipData clip = ClipData.newPlainText("Blessings user ID", sp.getString("uid", ""));
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity, getResources().getString(R.string.copied_clipboard), Toast.LENGTH_LONG).show();
    }

    // Show a dialog with fights and energy report.
    public void showEnergyPanel() {
        Typeface fontIcon = UtilMethods.getAwesomeTypeface(activity);
        // Closes a dialog that is still showing before the energy panel is created.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        View v = createDialog("custom_dialog_energy_panel");
        // Records the energy panel as the current page.
        sp.edit().putString("curr_page", "energy_panel").commit();
        // Layout and fonts.

        TextView energy_environ = (TextView) v.findViewById(getResources().getIdentifier("energy_environ", "id", getPackageName()));
        energy_environ.setTypeface(fontIcon);
        energy_environ.setShadowLayer(4.5f, 1, 1, Color.YELLOW);
        LinearLayout layout_environ = (LinearLayout) v.findViewById(getResources().getIdentifier("layout_environ", "id", getPackageName()));
        layout_environ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                showEnergyDialog();
            }
        });

        TextView energy_shared = (TextView) v.findViewById(getResources().getIdentifier("energy_shared", "id", getPackageName()));
        energy_shared.setTypeface(fontIcon);
        energy_shared.setShadowLayer(4.5f, 1, 1, Color.YELLOW);
        LinearLayout layout_shared = (LinearLayout) v.findViewById(getResources().getIdentifier("layout_shared", "id", getPackageName()));
        layout_shared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                showEnergySharedDialog();
            }
        });

        TextView energy_fight = (TextView) v.findViewById(getResources().getIdentifier("energy_fight", "id", getPackageName()));
        energy_fight.setTypeface(fontIcon);
        energy_fight.setShadowLayer(4.5f, 2, 2, Color.YELLOW);
        LinearLayout layout_fight = (LinearLayout) v.findViewById(getResources().getIdentifier("layout_fight", "id", getPackageName()));
        layout_fight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Premium function
                if (!isAdFreeActive(activity) && sp.getBoolean("valid_country", true)) {
                    showCustomToast(getResources().getString(R.string.available_premium));
                    return;
                }
                dismissDialog();
                showFightDialog();
            }
        });

        TextView energy_skills = (TextView) v.findViewById(getResources().getIdentifier("energy_skills", "id", getPackageName()));
        energy_skills.setTypeface(fontIcon);
        energy_skills.setShadowLayer(4.5f, 2, 2, Color.YELLOW);
        LinearLayout layout_skills = (LinearLayout) v.findViewById(getResources().getIdentifier("layout_skills", "id", getPackageName()));
        layout_skills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                showSkillsDialog();
            }
        });

        ((ImageView) v.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the panel also calls show_inters_new, after the dialog is hidden.
                hideDialog();
                show_inters_new();
            }
        });

        // A playback failure is caught and logged, so the panel stays open.
        try {
            // Plays at 0.08 volume on both channels, with priority 0, no loop and normal rate,
            // only while sound is enabled.
            if (sp.getBoolean("sound_active", true))
                soundpool.play(magic_id, sound_volume, sound_volume, 0, 0, 1f);

        } catch (Exception e) { e.printStackTrace(); }
    }


    /**
     * The field is cleared only after dismiss succeeds. If dismiss throws, the error is ignored
     * and the field keeps its old dialog.
     */
    public void hideDialog2() {
        if (dialog != null) {
            try {
                dialog.dismiss();
                dialog = null;
            }
            catch (Exception e) {}
        }
    }

    public void hideDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
            }
        }

        try {
            findViewById(R.id.layout_dialog).setVisibility(View.GONE);
            if (findViewById(R.id.to_inflate) != null) {
                findViewById(R.id.to_inflate).setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        // Clearing curr_page here means dismissDialog's video checks only see the page that was
        // open before this call; any dialog opened afterwards must set its own page again.
        sp.edit().putString("curr_page", "").commit();
        sp.edit().putBoolean("add_bg_share", false).commit();

        try {
            // set_ondismiss holds a follow-up dialog to open after this one closes. It is matched
            // by substring in this order, so a value containing both "spell" and "ring" opens the
            // spells dialog.
            if (sp.getString("set_ondismiss", "").length() > 0) {
                if (sp.getString("set_ondismiss", "").contains("spell")) {
                    showActiveSpellsDialog();
                } else if (sp.getString("set_ondismiss", "").contains("dialog_compa")) {
                    showCompanion();
                } else if (sp.getString("set_ondismiss", "").contains("amu")
                        || sp.getString("set_ondismiss", "").contains("ring")
                        || sp.getString("set_ondismiss", "").contains("planet")
                        || sp.getString("set_ondismiss", "").contains("element")
                        || sp.getString("set_ondismiss", "").contains("candle")
                        || sp.getString("set_ondismiss", "").contains("shield")
                        || sp.getString("set_ondismiss", "").contains("mineral")
                        || sp.getString("set_ondismiss", "").contains("plant")
                ) {
                    showOverviewDialog();
                }
                // Cleared only after the follow-up dialog has been opened, so each queued value
                // runs once. An unmatched value is also discarded here.
                sp.edit().putString("set_ondismiss", "").commit();
            }
            check_energy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Loads a new interstitial whenever none is held, so the next show_inters call has one
        // ready.
        if (mInterstitialAd == null) {
            create_inters();
        }

    }

    public void dismissDialog() {
        if (sp.getString("curr_page", "").equals("candle")) {
            try {
                VideoView vid = (VideoView) findViewById(R.id.videoViewCandle);
                if (vid != null) {
                    vid.stopPlayback();
                    // Clearing the URI after stopPlayback releases the video source so it does not
                    // keep the video resources held after the dialog closes.
                    vid.setVideoURI(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (sp.getString("curr_page", "").equals("angel_vid")) {
            try {
                VideoView vid = (VideoView) findViewById(R.id.videoView1);
                if (vid != null) {
                    vid.stopPlayback();
                    vid.setVideoURI(null);
                }
                vid = (VideoView) findViewById(R.id.videoView2);
                if (vid != null) {
                    vid.stopPlayback();
                    vid.setVideoURI(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Must stay last: the video checks above depend on curr_page, which hideDialog clears.
        hideDialog();
    }


    public void showFlowers() {
        Typeface tf = UtilMethods.getDefaultTypeface(activity);
        Typeface tf2 = UtilMethods.getAwesomeTypeface(activity);

        View v = createDialog("dialog_plant");

        sp.edit().putString("curr_page", "flowers").commit();


        // Twelve slots with ids plant_img_1 to plant_img_12. A slot counts as empty while its
        // "plant<N>" name is an empty string.
        for (int i = 1; i <= 12; i++) {
            final int curr_candle = i;
            int imgId = getResources().getIdentifier("plant_img_" + i, "id", getPackageName());
            ImageView pic_img_pos = (ImageView) findViewById(imgId);
            pic_img_pos.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            pic_img_pos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sp.getString("plant" + curr_candle, "").length() == 0) {
                        if (CallPhpServer.isOnline(activity)) {
                            // curr_candle records which slot is being filled. showChoosePlant and
                            // showDialogAsk2 read it later to build their preference keys.
                            sp.edit().putInt("curr_candle", curr_candle).commit();
                            showChoosePlant();
                        } else
                            showMessage(getResources().getString(R.string.check_connex));
                    } else {
                        showPlant(curr_candle);
                    }
                }
            });

        }

        ((TextView) v.findViewById(R.id.candle_tip)).setTypeface(tf);
        ((TextView) v.findViewById(R.id.dialogTitleInfo)).setTypeface(tf2, Typeface.BOLD);
        ((TextView) v.findViewById(R.id.dialogTitleInfo)).setShadowLayer(3, 1, 1, Color.WHITE);

        ImageView close_dialog = (ImageView) v.findViewById(R.id.close_dialog);
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_inters_new();
                hideDialog();
            }
        });

        checkPlants();

        sp.edit().putBoolean("show_300", false).commit();

        displayAd(v);
    }


    public void checkPlants() {
        findViewById(R.id.linear_plant).setVisibility(View.VISIBLE);
        Typeface tf = UtilMethods.getDefaultTypeface(activity);

        int tot = 0;
        boolean two = false;
        boolean three = false;
        for (int slot = 1; slot <= 12; slot++) {
            try {
                ImageView pic_img_pos = (ImageView) findViewById(getResources().getIdentifier("plant_img_" + slot, "id", getPackageName()));
                if (sp.getString("plant" + slot, "").length() > 0) {
                    // The image is "offer<K>", where K is the choice stored by showChoosePlant
                    // under curr_plant<N>_draw, defaulting to 1.
                    pic_img_pos.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("offer" + sp.getInt("curr_plant" + slot + "_draw", 1), "drawable", getPackageName())));
                    if (slot > 4) two = true;
                    if (slot > 8) three = true;
                    tot++;
                } else {
                    pic_img_pos.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("offer", "drawable", getPackageName())));
                    pic_img_pos.invalidate();
                }


                RelativeLayout relative_play = (RelativeLayout) findViewById(getResources().getIdentifier("plant_lay_" + slot, "id", getPackageName()));
                // A child count of 1 means the name label has not been added yet. This keeps
                // repeated calls from stacking labels on the same slot.
                if (relative_play != null && relative_play.getChildCount() == 1 && sp.getString("plant" + slot, "").length() > 0) {

                    TextView tv_name = new TextView(activity);

                    RelativeLayout.LayoutParams tv_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    tv_param.setMargins(0, 0, 0, 0);
                    tv_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    tv_param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    tv_name.setLayoutParams(tv_param);
                    tv_name.setTextColor(Color.WHITE);
                    tv_name.setTypeface(tf);
                    tv_name.setShadowLayer(3, 1, 1, Color.BLACK);
                    // setTextSize expects scaled pixels, so the pixel dimension is divided by
                    // density. For example, 32 px at density 2 gives 16.
                    float size = activity.getResources().getDimension(R.dimen.fab_margin) / activity.getResources().getDisplayMetrics().density;
                    tv_name.setTextSize(size);

                    String txt = sp.getString("plant" + slot, "");
                    // Names longer than 10 characters are cut to 8 characters plus "...". For
                    // example, a 12-character name becomes 11 characters.
                    if (txt.length() > 10)
                        txt = txt.substring(0, 8) + "...";

                    tv_name.setText(txt);
                    relative_play.addView(tv_name);

                } else if (sp.getString("plant" + slot, "").length() == 0) {
                    // When a slot has been emptied, its label at index 1 is removed so the slot
                    // returns to a single child.
                    if (relative_play != null && relative_play.getChildCount() == 2) {
                        relative_play.removeViewAt(1);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Row two shows once any slot from 5 to 12 is named or at least 4 slots are named. Row
        // three shows once a slot from 9 to 12 is named or at least 8 are named.
        if (tot < 4 && !two)
            findViewById(R.id.linear_plant2).setVisibility(View.GONE);
        else
            findViewById(R.id.linear_plant2).setVisibility(View.VISIBLE);

        if (tot < 8 && !three)
            findViewById(R.id.linear_plant3).setVisibility(View.GONE);
        else
            findViewById(R.id.linear_plant3).setVisibility(View.VISIBLE);

    }


    public void showChoosePlant() {
        // Closes the slot grid first so that only the chooser dialog is shown.
        dismissDialog();
        View v = createDialog("dialog_choose_plant");
        sp.edit().putString("curr_page", "choose_candle").commit();

        Typeface tf = UtilMethods.getDefaultTypeface(activity);
        TextView title = (TextView) v.findViewById(R.id.dialogTitleSettings);
        title.setTypeface(tf);

        // Ten choices, offer1 to offer10. The chosen index becomes curr_plant<slot>_draw and later
        // selects the slot image in checkPlants and showPlant.
        for (int i = 1; i <= 10; i++) {
            try {
                ImageView candle_img = (ImageView) v.findViewById(getResources().getIdentifier("candle" + i, "id", getPackageName()));
                candle_img.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("offer" + i, "drawable", getPackageName())));
                candle_img.setBackground(getResources().getDrawable(R.drawable.back_item3));
                final int curr_i = i;

                int imgSize = activity.getResources().getDimensionPixelOffset(R.dimen.height_ad);
                ViewGroup.LayoutParams params = candle_img.getLayoutParams();
                params.width = imgSize; //in pixel
                params.height = imgSize;
                candle_img.setLayoutParams(params);

                candle_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sp.edit().putInt("curr_plant" + sp.getInt("curr_candle", 1) + "_draw", curr_i).commit();
                        // Picking a new image resets any custom text saved for this slot.
                        sp.edit().putString("plant" + sp.getInt("curr_candle", 1) + "_text", "").commit();
                        dismissDialog();
                        sp.edit().putBoolean("doing_plant", true).commit();
                        showDialogAsk2("plant" + sp.getInt("curr_candle", 1));
                    }
                });

                ((TextView) v.findViewById(getResources().getIdentifier("candle" + i + "_tv", "id", getPackageName()))).setTypeface(tf);
                ((TextView) v.findViewById(getResources().getIdentifier("candle" + i + "_tv", "id", getPackageName()))).setText(getResources().getString(getResources().getIdentifier("plant" + i, "string", getPackageName())));
                // The text labels are filled in but kept hidden, so only the images show.
                v.findViewById(getResources().getIdentifier("candle" + i + "_tv", "id", getPackageName())).setVisibility(View.GONE);

            } catch (Exception e) {
            }
        }


        ImageView close_dialog = (ImageView) v.findViewById(R.id.close_dialog);
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_inters_new();
                dismissDialog();
            }
        });

        displayAd(v);
    }

    public void showDialogAsk2(final String question) {

        Typeface tf = UtilMethods.getDefaultTypeface(activity);
        // This local dialog hides the field of the same name, so hideDialog never dismisses it. It
        // closes only through its own handlers or a touch outside.
        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.custom_dialog_ask3);
        dialog.setCanceledOnTouchOutside(true);

        TextView title = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
        title.setTypeface(tf, Typeface.BOLD);
        title.setText(getResources().getString(R.string.set_name));

        ImageView close_dialog = (ImageView) dialog.findViewById(R.id.close_dialog);
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (dialog != null)
                        dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        final EditText edittext = (EditText) dialog.findViewById(R.id.edittext);
        edittext.setTypeface(tf);

        dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String txt = edittext.getText().toString();
                try {
                    sp.edit().putBoolean("light_plant", true).commit();
                    Random rand = new Random();
                    long r = rand.nextInt(5000000);
                    // 18,000,000 ms is exactly 5 hours. nextInt(5000000) adds 0 to 4,999,999 ms.
                    long grow_time = 18000000 + r;
                    // Stores an absolute deadline in epoch milliseconds for this slot, not a
                    // duration.
                    sp.edit().putLong("plant_time_" + sp.getInt("curr_candle", 1), System.currentTimeMillis() + grow_time).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The name is saved even when empty. An empty name leaves the slot counted as
                // empty in the grid.
                sp.edit().putString("plant" + sp.getInt("curr_candle", 1), txt).commit();
                showPlant(sp.getInt("curr_candle", 1));
                dialog.dismiss();
            }
        });

        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // An inserted text holding any character from this set is dropped, whether typed
                // alone or pasted.
                for (int i = start; source != null && i < end; i++)
                    if ("~\u00A1[]()#^|$%&*!\"'\\/".indexOf(source.charAt(i)) >= 0)
                        return "";
                return null;
            }

        };
        // Names are limited to 30 characters. The substring in checkPlants only affects how the
        // name is displayed.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(30);
        edittext.setFilters(new InputFilter[]{filter, lengthFilter});

        edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    // Each pass removes only the last newline. The deletion changes the text
                    // again, which calls this watcher again until no newline is left.
                    for (int i = s.length() - 1; i >= 0; i--) {
                        if (s.charAt(i) == '\n') {
                            s.delete(i, i + 1);
                            break;
                        }
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });

        dialog.show();

        // simulate a tap on the text field once the dialog is shown
        try {
            // The 200 ms delay lets the dialog finish showing before the synthetic down and up
            // events reach the field, so the tap focuses it.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    edittext.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    edittext.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }, 200);
        } catch (Exception e) {
        }
    }

    public void showPlant(final int curr_candle) {
        Typeface tf = UtilMethods.getDefaultTypeface(activity);
        Typeface tf2 = UtilMethods.getAwesomeTypeface(activity);
        View v = createDialog("dialog_show_plant");
        // "flower" is the single-plant view, while "flowers" is the grid. dismissDialog stops
        // video for neither.
        sp.edit().putString("curr_page", "flower").commit();

        sp = PreferenceManager.getDefaultSharedPreferences(this);

        TextView title = (TextView) v.findViewById(R.id.dialogTitleSettings);
        title.setTypeface(tf2, Typeface.BOLD);
        title.setShadowLayer(2.5F, 1, 1, Color.WHITE);

        ImageView close_dialog = (ImageView) v.findViewById(R.id.close_dialog);
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing a single plant returns to the grid, which rereads all slots.
                dismissDialog();
                showFlowers();
            }
        });

        ((TextView) v.findViewById(R.id.time_left)).setTypeface(tf2);
        ((TextView) v.findViewById(R.id.energy_custom)).setTypeface(tf);
        ((TextView) v.findViewById(R.id.energy_custom)).setText(PreferenceManager.getDefaultSharedPreferences(activity).getString("plant" + curr_candle + "_text", ""));

        title.setText(sp.getString("plant" + curr_candle, ""));

        v.findViewById(R.id.linear_timer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessage(getResources().getString(R.string.time_next_candle));
            }
        });


        v.findViewById(R.id.tip_candle).setVisibility(View.GONE);
        ((TextView) v.findViewById(R.id.tip_candle)).setTypeface(tf);

        try {
            ((ImageView) v.findViewById(R.id.gif_view)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("offer" + sp.getInt("curr_plant" + curr_candle + "_draw", 1), "drawable", getPackageName())));


            sp.edit().putBoolean("showing_plant", true).commit();
            // icon_cancel and icon_write are looked up from the activity's content rather than
            // from v.
            findViewById(R.id.icon_cancel).setVisibility(View.VISIBLE);
            findViewById(R.id.icon_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogCancel(curr_candle);
                }
            });
            findViewById(R.id.icon_write).setVisibility(View.VISIBLE);
            findViewById(R.id.icon_write).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The label is passed along so the text dialog can update the displayed custom
                    // text.
                    showDialogAskText(curr_candle, (TextView) v.findViewById(R.id.energy_custom));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        v.findViewById(R.id.layout_custom_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogAskText(curr_candle, (TextView) v.findViewById(R.id.energy_custom));
            }
        });

    }

    /**
     * Options for one candle: cancel always, and write text only while "showing_plant" is true.
     */
    public void showDialogCandleOptions(final int curr_candle, final View curr_dialog){
        // Read once when the dialog opens; a later change to "showing_plant" takes effect only on
        // the next open.
        final boolean showing_plant=sp.getBoolean("showing_plant",false);
        // Keeps at most one dialog in the field: the earlier one is dismissed first, and a failing
        // dismiss is ignored so the new dialog still opens.
        try{if(dialog!=null){dialog.dismiss();dialog=null;}}catch (Exception e){}
        dialog = new Dialog(activity, R.style.FullHeightDialog);
        // Hides the navigation and status bars while the dialog is showing.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.candle_options);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogCancel(curr_candle);
            }
        });
        if(showing_plant){
            try{
            dialog.findViewById(R.id.button_write).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.button_write).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field is cleared before the text dialog opens because that dialog is not
                    // stored in it.
                    if(dialog!=null){try{dialog.dismiss();dialog=null;}catch (Exception e){}}
                    showDialogAskText(curr_candle,(TextView) curr_dialog.findViewById(R.id.energy_custom));
                }
            });}catch (Exception e){e.printStackTrace();}
        }
        ImageView close=(ImageView)dialog.findViewById(R.id.close_dialog);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{

                    if(dialog!=null){dialog.dismiss();dialog=null;}
                }catch (Exception e){
                }
            }
        });
        dialog.show();
    }

    /**
     * Confirmation to remove the entry for curr_candle; the cancel row only closes the dialog.
     */
    public void showDialogCancel(final int curr_candle){
        try{if(dialog!=null){dialog.dismiss();dialog=null;}}catch (Exception e){}
        dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.custom_dialog_confirm);
        dialog.setCanceledOnTouchOutside(true);

        final Typeface font=UtilMethods.getDefaultTypeface(activity);

        ((ImageView) dialog.findViewById(R.id.icon_hint)).setImageDrawable(getResources().getDrawable(R.drawable.cancel));
        ((TextView) dialog.findViewById(R.id.dialog_desc)).setTypeface(font);
        ((TextView) dialog.findViewById(R.id.dialogTitleSettings)).setTypeface(font);
        ((TextView) dialog.findViewById(R.id.tv1)).setTypeface(font);
        ((TextView) dialog.findViewById(R.id.tv2)).setTypeface(font);
        ((TextView) dialog.findViewById(R.id.dialogTitleSettings)).setText(getResources().getString(R.string.cancel_plant));
        ((TextView) dialog.findViewById(R.id.dialog_desc)).setText(getResources().getString(R.string.cancel_plant_desc));
        ((TextView) dialog.findViewById(R.id.tv1)).setText(getResources().getString(R.string.remove_plant));

        dialog.findViewById(R.id.linear_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            if(dialog!=null){dialog.dismiss();dialog=null;}
                        }catch (Exception e){
                        }
                    }
                });


        dialog.findViewById(R.id.linear_extingue)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empties the stored value under "plant"+curr_candle, e.g. "plant3" for
                        // candle 3, and does not remove the key; the "plant3_text" entry is left
                        // as is. showFlowers runs after the dismiss so the redraw reflects the
                        // empty value.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("plant"+curr_candle,"").commit();
                        dismissDialog();
                        showFlowers();
                    }
                });

        ImageView close=(ImageView)dialog.findViewById(R.id.close_dialog);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(dialog!=null){dialog.dismiss();dialog=null;}
                }catch (Exception e){
                }
            }
        });
        dialog.show();
    }

    /**
     * Edits and saves the text for curr_candle and shows it in tv_dialog when OK is pressed.
     */
    public void showDialogAskText(final int curr_candle, final TextView tv_dialog ) {
        final Typeface mFont=UtilMethods.getDefaultTypeface(activity);
        // This local dialog hides the field of the same name, so it is never dismissed through the
        // field; only its own close and OK buttons dismiss it.
        final Dialog dialog = new Dialog(activity,R.style.FullHeightDialog);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.custom_dialog_ask3);
        dialog.setCanceledOnTouchOutside(true);

        TextView title=(TextView)dialog.findViewById(R.id.dialogTitleSettings);
        title.setTypeface(mFont, Typeface.BOLD);
        title.setText(getResources().getString(R.string.set_writting));
        ImageView close_dialog=(ImageView)dialog.findViewById(R.id.close_dialog);

        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(dialog!=null){dialog.dismiss();}

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        final EditText edittext = ((EditText) dialog
                .findViewById(R.id.edittext));
        edittext.setTypeface(mFont);
        // Text is stored per candle, e.g. "plant2_text" for candle 2; with no entry the field
        // starts empty.
        String saved_text=sp.getString("plant"+curr_candle+"_text","");
        edittext.setText(saved_text);

        dialog.findViewById(R.id.button_ok).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String text =edittext.getText().toString();
                        sp.edit().putString("plant"+curr_candle+"_text",text).commit();
                        // Updates the caller's TextView directly, so the open screen shows the new
                        // text without reloading.
                        tv_dialog.setText(text);
                        dialog.dismiss();
                    }
                });
        // rejects typed special characters
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // An insertion holding any character of this list is dropped: a typed "#" and a
                // pasted "a#" both return "". Deletions have an empty source and pass as null.
                for (int i = start; source != null && i < end; i++)
                    if ("~¡[]()#^|$%&*\"'\\/".indexOf(source.charAt(i)) >= 0)
                        return "";
                return null;
            }
        };
        // The character filter runs before the 300-character limit.
        edittext.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(300)});
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // removes the last line break entered
                try {
                    // Scans from the end and deletes only the last line break, then returns.
                    // Changing the Editable here calls afterTextChanged again, so pasted text with
                    // three line breaks loses one per call until none remain.
                    for (int i = editable.length()-1; i >= 0; i--) {
                        if (editable.charAt(i) == '\n') {
                            editable.delete(i,i+1);
                            return;
                        }
                    }
                } catch (Exception ex) {}
            }
        });
        dialog.show();
        try{
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Sends a fake tap at (0,0) to the field 200 ms after show, so that it takes
                    // focus once the dialog window is up; dispatching before show would reach a
                    // view with no window.
                    edittext.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    edittext.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }, 200);
        }catch (Exception e){}
    }


    //DIALOG OF FIGHTING ENERGY
    public void showFightDialog() {
        // Builds the fight screen: one row for each name in parts, plus a custom row kept under
        // "custom2".
        final Typeface mFont=UtilMethods.getDefaultTypeface(activity);
        final Typeface icons_font=UtilMethods.getAwesomeTypeface(activity);
        // Each name builds the ids energy_<name>, dialogTitleSettings_<name>, layout_<name>,
        // img_protection_<name>, img_increase_<name> and img_decrease_<name>, the string
        // <name>_info and the icon URL folder+"<name>.png". For "fear" the icon is
        // folder+"fear.png". Adding a name needs all of these resources, because getIdentifier
        // returns 0 for a missing one and findViewById then gives null.
        final String[] parts={"fear","dark","disease","emotions","entities"};

        final View myview=createDialog("custom_dialog_fight");
        // commit writes synchronously, so the stored page is already set when the screen is built.
        sp.edit().putString("curr_page","fight").commit();
        sp.edit().putBoolean("add_bg_share",false).commit();
        ((TextView) myview.findViewById(R.id.editTextBody)).setTypeface(mFont);
        ((TextView) myview.findViewById(R.id.editTextBody)).setText(getResources().getString(R.string.fight_energy_desc));

        ((TextView) myview.findViewById(R.id.dialogTitleInfo)).setText(getResources().getString(R.string.fight_energy));
        ((TextView) myview.findViewById(R.id.dialogTitleInfo)).setTypeface(icons_font, Typeface.BOLD);
        ((TextView) myview.findViewById(R.id.dialogTitleInfo)).setShadowLayer(4, 0, 0, Color.WHITE);


        for(int i=0;i<parts.length;i++){
            final String protection=parts[i];
            String value=String.valueOf(sp.getInt("share_"+protection,0))+"%";
            // "entities" keeps its percentage under "share_energy_entities" and not under
            // "share_entities".
            if(protection.equals("entities"))
                value=String.valueOf(sp.getInt("share_energy_"+protection,0))+"%";
            ((TextView) myview.findViewById(getResources().getIdentifier("energy_"+protection, "id", getPackageName()))).setTypeface(icons_font);
            final TextView text_amount= (TextView) myview.findViewById(getResources().getIdentifier("dialogTitleSettings_"+protection, "id", getPackageName()));
            text_amount.setText(value);
            text_amount.setTypeface(icons_font, Typeface.BOLD);
            text_amount.setShadowLayer(4, 0, 0, Color.WHITE);
            text_amount.setVisibility(View.VISIBLE);
            ((LinearLayout) myview.findViewById(getResources().getIdentifier("layout_"+protection,"id",getPackageName()))).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMessage(getResources().getString(getResources().getIdentifier(protection+"_info","string",getPackageName())));
                }
            });
            final ImageView icon=(ImageView)myview.findViewById(getResources().getIdentifier("img_protection_"+protection,"id",getPackageName()));
            final String icon_url=folder+protection+".png";
            load_remote_img(icon_url,icon);
            ((ImageView)myview.findViewById(getResources().getIdentifier("img_increase_"+protection,"id",getPackageName()))).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    add_power(protection,text_amount);
                }
            });
            ((ImageView)myview.findViewById(getResources().getIdentifier("img_decrease_"+protection,"id",getPackageName()))).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    remove_power(protection,text_amount);
                }
            });

        }
        String share_custom=String.valueOf(sp.getInt("share_custom2",0))+"%";
        final TextView tv_energy_custom= (TextView) myview.findViewById(R.id.dialogTitleSettings_custom);
        tv_energy_custom.setText(share_custom);
        tv_energy_custom.setTypeface(icons_font, Typeface.BOLD);

        tv_energy_custom.setVisibility(View.VISIBLE);
        // Only a negative custom value is coloured red and animated; zero and positive keep the
        // layout colour.
        if(sp.getInt("share_custom2",0)<0) {
            tv_energy_custom.setTextColor(getResources().getColor(R.color.red));
            tv_energy_custom.startAnimation(get_animation());
        }
        myview.findViewById(R.id.layout_custom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessage(getResources().getString(R.string.custom2_info));
            }
        });
        ((ImageView)myview.findViewById(R.id.img_protection_custom)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("fight","drawable",getPackageName())));
        myview.findViewById(R.id.img_increase_custom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                add_power("custom2",tv_energy_custom);
            }
        });
        myview.findViewById(R.id.img_decrease_custom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remove_power("custom2",tv_energy_custom);
            }
        });
        ((TextView) myview.findViewById(R.id.energy_custom)).setTypeface(icons_font);
        ((TextView) myview.findViewById(R.id.energy_custom)).setText(sp.getString("custom2_share",""));
        myview.findViewById(R.id.layout_custom_share) .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogAsk("custom2_share",((TextView) myview.findViewById(R.id.energy_custom)));
            }
        });

        ((ImageView) myview.findViewById(R.id.close_dialog)) .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_inters_new();
                // The interstitial call comes before going back, while this activity is still in
                // front.
                onBackPressed();
            }
        });
        sp.edit().putBoolean("show_300",true).commit();
        displayAd(myview);
    }

    public void showSkillsDialog() {

        final Typeface default_font = UtilMethods.getDefaultTypeface(activity);
        final Typeface fontAwesome = UtilMethods.getAwesomeTypeface(activity);

        View dialog = createDialog("custom_dialog_skills");
        // The current page is stored before the dialog is filled in. Each edit commits
        // synchronously.
        sp.edit().putString("curr_page", "skills").commit();
        sp.edit().putBoolean("add_bg_share", false).commit();

        TextView description = ((TextView) dialog.findViewById(R.id.editTextBody));
        description.setTypeface(default_font);
        description.setText(getResources().getString(R.string.skills_energy_desc));

        TextView title = ((TextView) dialog.findViewById(R.id.dialogTitleInfo));
        title.setText(getResources().getString(R.string.skills_energy));
        title.setTypeface(fontAwesome, Typeface.BOLD);
        title.setShadowLayer(4, 2, 2, Color.WHITE);

        // Each name builds resource lookups: "energy_", "dialogTitleSettings_", "layout_",
        // "img_protection_", "img_increase_" and "img_decrease_" ids, a "<name>_info" string, and
        // "<name>.png" under folder. A name with no matching id gets 0 from getIdentifier, and the
        // later view calls then fail.
        final String[] SKILLS_POWERS = new String[]{"wisdom", "knowledge", "attention", "intell", "patience", "learn", "comprehension", "focus2", "percep"};

        for (int i = 0; i < SKILLS_POWERS.length; i++) {
            final String protection = SKILLS_POWERS[i];

            // bonus granted by the currently worn ring and amulet
            int add_by_owned_ring = UtilMethods.getMagicItemBonus(magic_items,
                    "ring" + sp.getInt("curr_ring", 1), protection);
            // Ring and amulet numbers default to 1, which gives the keys "ring1" and "amu1".
            int add_by_owned_amu = UtilMethods.getMagicItemBonus(magic_items,
                    "amu" + sp.getInt("curr_amu", 1), protection);
            // This ring-plus-amulet bonus is read once, when the dialog opens. The click handlers
            // below reuse this value, so changing the worn ring or amulet only takes effect after
            // the dialog is rebuilt.
            final int add_self_power = add_by_owned_ring + add_by_owned_amu;
            // The shown value is the stored share plus the item bonus, while the stored "share_"
            // value never includes the bonus. For example, a stored 3 with a ring bonus of 2 and
            // an amulet bonus of 0 shows "5%".
            String s = String.valueOf((sp.getInt("share_" + protection, 0) + add_self_power)) + "%";

            TextView energie_symbol = ((TextView) dialog.findViewById(getResources().getIdentifier("energy_" + protection, "id", getPackageName())));
            energie_symbol.setTypeface(fontAwesome);
            energie_symbol.setShadowLayer(4, 0, 0, Color.YELLOW);

            final TextView text_amount = ((TextView) dialog.findViewById(getResources().getIdentifier("dialogTitleSettings_" + protection, "id", getPackageName())));
            text_amount.setText(s);

            // Orange marks a value that items change. The amulet test also covers the case where a
            // ring bonus and an amulet bonus cancel to a total of 0.
            if (add_self_power != 0 || add_by_owned_amu != 0) {
                text_amount.setTextColor(getResources().getColor(R.color.orange));
                text_amount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMessage(getResources().getString(R.string.receive_from_item));

                    }
                });
            }
            text_amount.setTypeface(fontAwesome, Typeface.BOLD);
            text_amount.setVisibility(View.VISIBLE);
            text_amount.setShadowLayer(4, 0, 0, Color.WHITE);

            LinearLayout layout_name = (LinearLayout) dialog.findViewById(getResources().getIdentifier("layout_" + protection, "id", getPackageName()));
            layout_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showMessage(getResources().getString(getResources().getIdentifier(protection + "_info", "string", getPackageName())));
                }
            });

            final ImageView img_protection = (ImageView) dialog.findViewById(getResources().getIdentifier("img_protection_" + protection, "id", getPackageName()));
            load_remote_img(folder + protection + ".png", img_protection);
            final ImageView img_increase = (ImageView) dialog.findViewById(getResources().getIdentifier("img_increase_" + protection, "id", getPackageName()));
            img_increase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    add_power(protection, text_amount);
                    // This check runs after add_power, so it sees the new stored value. The total
                    // including the bonus must reach 5 to switch to the "<name>2.png" image.
                    if (is_protection_change_img(protection) &&
                            sp.getInt("share_" + protection, 0) + add_self_power >= MIN_CHANGE_IMG) {
                        load_remote_img(folder + protection + "2.png", img_protection);
                    }
                }
            });

            // On open, pick the same image the click handlers would. Without this step, a skill
            // already at 5 or more would keep the base image loaded just above.
            if (is_protection_change_img(protection) &&
                    sp.getInt("share_" + protection, 0) + add_self_power >= MIN_CHANGE_IMG) {
                load_remote_img(folder + protection + "2.png", img_protection);
            }

            ImageView img_decrease = (ImageView) dialog.findViewById(getResources().getIdentifier("img_decrease_" + protection, "id", getPackageName()));
            img_decrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove_power(protection, text_amount);
                    if (is_protection_change_img(protection) &&
                            sp.getInt("share_" + protection, 0) + add_self_power < MIN_CHANGE_IMG) {
                        load_remote_img(folder + protection + ".png", img_protection);
                    }
                }
            });
        }

        // The custom skill uses its own key, with no item bonus and no image switch.
        String s = String.valueOf(sp.getInt("share_custom3", 0)) + "%";
        final TextView text_amount_custom = ((TextView) dialog.findViewById(R.id.dialogTitleSettings_custom));
        text_amount_custom.setText(s);

        text_amount_custom.setTypeface(fontAwesome, Typeface.BOLD);
        text_amount_custom.setVisibility(View.VISIBLE);

        // A negative custom share is shown in red and animated.
        if (sp.getInt("share_custom3", 0) < 0) {
            text_amount_custom.setTextColor(getResources().getColor(R.color.red));
            text_amount_custom.startAnimation(get_animation());
        }

        View layout_name_custom = dialog.findViewById(R.id.layout_custom);
        layout_name_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessage(getResources().getString(getResources().getIdentifier("custom3_info", "string", getPackageName())));
            }
        });

        ImageView img_protection_custom = (ImageView) dialog.findViewById(R.id.img_protection_custom);
        img_protection_custom.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("skills", "drawable", getPackageName())));
        View img_increase_custom = dialog.findViewById(R.id.img_increase_custom);
        img_increase_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_power("custom3", text_amount_custom);
            }
        });

        View img_decrease_custom = dialog.findViewById(R.id.img_decrease_custom);
        img_decrease_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove_power("custom3", text_amount_custom);
            }
        });

        ((TextView) dialog.findViewById(R.id.energy_custom)).setTypeface(fontAwesome);
        ((TextView) dialog.findViewById(R.id.energy_custom)).setText(sp.getString("custom3_share", ""));
        dialog.findViewById(R.id.layout_custom_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogAsk("custom3_share", (TextView) dialog.findViewById(R.id.energy_custom));
            }
        });
        ((ImageView) dialog.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interstitial is shown before the dialog closes.
                show_inters_new();
                onBackPressed();
            }
        });

        displayAd(dialog);
    }

    public void showEnergySharedDialog() {

        final Typeface default_font = UtilMethods.getDefaultTypeface(activity);
        final Typeface fontAwesome = UtilMethods.getAwesomeTypeface(activity);

        View dialog = createDialog("dialog_shared_energy");

        sp.edit().putString("curr_page", "shared_energy").commit();

        TextView description = ((TextView) dialog.findViewById(R.id.editTextBody));
        description.setTypeface(default_font);
        description.setText(getResources().getString(R.string.shared_energy_text));

        TextView title = ((TextView) dialog.findViewById(R.id.dialogTitleInfo));
        title.setText(getResources().getString(R.string.shared_energy));
        title.setTypeface(fontAwesome, Typeface.BOLD);
        title.setShadowLayer(4, 2, 2, Color.WHITE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout layer_list = (LinearLayout) dialog.findViewById(R.id.container_items);

        // The count defaults to 1, so at least one row always shows. Rows are numbered from 1, and
        // that number keys their preferences.
        final int amount_user_shared = sp.getInt("amount_user_shared_energy", 1);

        for (int j = 1; j <= amount_user_shared; j++) {
            final String protection = "user_shared_energy_" + j;

            // Each row comes from the "template_energy" layout.
            View row = inflater.inflate(getResources().getLayout(getResources().getIdentifier("template_energy", "layout", getPackageName())), (ViewGroup) findViewById(R.id.to_inflate)); // add template as a row to the main

            adjustFontScale(row.getResources().getConfiguration());
            int shared_n = 0;
            // getInt throws if the key holds another type. In that case the row shows 0.
            try {
                shared_n = sp.getInt("share_" + protection, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String s = String.valueOf(shared_n) + "%";
            final TextView energie_symbol = ((TextView) row.findViewById(R.id.template_custom));
            energie_symbol.setTypeface(fontAwesome);
            energie_symbol.setShadowLayer(4, 0, 0, Color.YELLOW);
            // An empty stored label keeps the template's default text.
            if (sp.getString(protection, "").length() > 0) {
                energie_symbol.setText(sp.getString(protection, ""));
            }
            row.findViewById(R.id.layout_name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogAsk(protection, energie_symbol);
                }
            });
            final TextView text_amount = ((TextView) row.findViewById(R.id.amount_template));
            text_amount.setText(s);
            text_amount.setTypeface(fontAwesome, Typeface.BOLD);
            text_amount.setVisibility(View.VISIBLE);
            text_amount.setShadowLayer(4, 0, 0, Color.WHITE);

            final ImageView img_protection = ((ImageView) row.findViewById(R.id.img_protection_template));
            final String id_avatar = "selected_avatar_share_" + j;

            if (img_protection != null) {
                int avatar_n = sp.getInt(id_avatar, 1);
                // getIdentifier returns 0 when no "avatar<n>" drawable exists. In that case the
                // template image stays.
                int id = getResources().getIdentifier("avatar" + avatar_n, "drawable", getPackageName());

                if (id > 0) {
                    img_protection.setImageDrawable(getResources().getDrawable(id));
                }
            }

            img_protection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogSelectImg(id_avatar, img_protection);
                }
            });

            ImageView img_increase = (ImageView) row.findViewById(R.id.img_increase_template);
            img_increase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Increase only while the stored share is below 10, so a shared user's share
                    // stops growing at the cap.
                    if (sp.getInt("share_" + protection, 0) < 10) {
                        add_power(protection, text_amount);
                    } else {
                        showMessage(getResources().getString(R.string.max_share_user));
                    }
                }
            });

            ImageView img_decrease = (ImageView) row.findViewById(R.id.img_decrease_template);
            img_decrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove_power(protection, text_amount);
                }
            });

            // The separator goes only between rows, not above the first one.
            if (j > 1) {
                row.findViewById(R.id.template_separator).setVisibility(View.VISIBLE);
            }
            row.setVisibility(View.VISIBLE);
            layer_list.addView(row);
        }

        // The number of rows is capped at 10. Adding a row stores the count plus one and rebuilds
        // the whole dialog, so every row is read again from preferences.
        if (amount_user_shared < 10) {
            ((View) dialog.findViewById(R.id.add_row)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sp.edit().putInt("amount_user_shared_energy", amount_user_shared + 1).commit();
                    showEnergySharedDialog();
                }
            });
        } else {
            ((View) dialog.findViewById(R.id.add_row)).setVisibility(View.GONE);
        }

        ((ImageView) dialog.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_inters_new();
                onBackPressed();
            }
        });
    }

    /**
     * Builds the energy screen: one row per named share plus a custom row. Each row shows its
     * stored share_ percentage and changes it through add_power and remove_power.
     */
    public void showEnergyDialog()
    {

        Typeface tf1 = UtilMethods.getDefaultTypeface(activity);
        Typeface ic = UtilMethods.getAwesomeTypeface(activity);
        final View myDialog = createDialog("custom_dialog_energy");

        // Records the open screen before building it, so curr_page reads "energy" even if a later
        // step throws.
        sp.edit().putString("curr_page", "energy").commit();

        TextView textViewBody = myDialog.findViewById(R.id.editTextBody);
        textViewBody.setTypeface(tf1);

        textViewBody.setText(getResources().getString(R.string.environ_energy_text));


        TextView title = myDialog.findViewById(R.id.dialogTitleInfo);
        title.setText(getResources().getString(R.string.environ_energy));
        title.setTypeface(ic, Typeface.BOLD);
        title.setShadowLayer(4, 2, 2, Color.WHITE);

        sp.edit().putBoolean("add_bg_share", true).commit();

        // Each name builds the view ids energy_, dialogTitleSettings_, layout_, img_protection_,
        // img_increase_ and img_decrease_ plus the string name_info. A name without one of these
        // views makes findViewById return null and throws here. The exception is img_protection_,
        // which is checked.
        String [] perc = {"birds", "pastfuture", "duhnnae", "universe", "ocean", "nature", "human", "dimension", "minerals", "insects", "family", "earth"};
        for (final String protection: perc){
            int total = sp.getInt("share_"+protection,0);
            String perc_ = total+"%";
            TextView energy_ = myDialog.findViewById(getResources().getIdentifier("energy_"+protection, "id", getPackageName()));
            energy_.setTypeface(ic);
            energy_.setShadowLayer(4, 0, 0, Color.YELLOW);
            final TextView text_amount = myDialog.findViewById(getResources().getIdentifier("dialogTitleSettings_"+protection, "id", getPackageName()));
            text_amount.setText(perc_);
            text_amount.setTypeface(ic, Typeface.BOLD);
            text_amount.setVisibility(View.VISIBLE);
            text_amount.setShadowLayer(4, 0, 0, Color.WHITE);
            if(total < 0) {
                text_amount.setTextColor(getResources().getColor(R.color.red));
                // Starts the warning animation only if none is attached yet, so a running one is
                // not restarted.
                if(text_amount.getAnimation() == null) {
                    text_amount.startAnimation(get_animation());
                }
            }
            LinearLayout layout_name = myDialog.findViewById(getResources().getIdentifier("layout_"+protection, "id", getPackageName()));
            layout_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMessage(getResources().getString(getResources().getIdentifier(protection+"_info", "string", getPackageName())));
                }
            });

            ImageView img = myDialog.findViewById(getResources().getIdentifier("img_protection_"+protection, "id", getPackageName()));
            if(img != null) {
                int drawable_id = getResources().getIdentifier("energy_" + protection, "drawable", getPackageName());
                if (drawable_id > 0)
                    img.setImageDrawable(getResources().getDrawable(drawable_id));
            }


            ImageView increase = myDialog.findViewById(getResources().getIdentifier("img_increase_"+protection, "id", getPackageName()));
            increase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    add_power(protection,text_amount);
                }
            });

            ImageView decrease = myDialog.findViewById(getResources().getIdentifier("img_decrease_"+protection, "id", getPackageName()));
            decrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    remove_power(protection,text_amount);
                }
            });

        }

        // Custom
        {
            String perc_ = sp.getInt("share_custom", 0) + "%";
            final TextView text_amount = myDialog.findViewById(R.id.dialogTitleSettings_custom);
            text_amount.setText(perc_);
            text_amount.setTypeface(ic, Typeface.BOLD);
            text_amount.setVisibility(View.VISIBLE);
            // A negative custom share is shown in red with the warning animation, the same as the
            // named shares.
            if(sp.getInt("share_custom", 0) < 0) {
                text_amount.setTextColor(getResources().getColor(R.color.red));
                text_amount.startAnimation(get_animation());
            }
            View layout_name_custom = myDialog.findViewById(R.id.layout_custom);
            layout_name_custom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMessage(getResources().getString(R.string.custom_info));
                }
            });

            ImageView img = myDialog.findViewById(R.id.img_protection_custom);
            img.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("shared", "drawable", getPackageName())));

            View increase = myDialog.findViewById(R.id.img_increase_custom);
            increase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    add_power("custom",text_amount);
                }
            });

            View decrease = myDialog.findViewById(R.id.img_decrease_custom);
            decrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    remove_power("custom",text_amount);
                }
            });

            TextView energy_custom = myDialog.findViewById(R.id.energy_custom);
            energy_custom.setTypeface(ic);
            energy_custom.setText(sp.getString("custom_share", ""));

            View custom_shared = myDialog.findViewById(R.id.layout_custom_share);
            custom_shared.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The key "custom_share" matches no special branch in showDialogAsk, so it
                    // gets the default title and a 30-character limit. On OK the new text is
                    // written back into energy_custom.
                    showDialogAsk("custom_share", energy_custom);
                }
            });
        }

        ((TextView) myDialog.findViewById(R.id.energy_nature)).setTypeface(ic);
        ((TextView) myDialog.findViewById(R.id.energy_universe)).setTypeface(ic);
        ((TextView) myDialog.findViewById(R.id.energy_human)).setTypeface(ic);
        ((TextView) myDialog.findViewById(R.id.energy_dimension)).setTypeface(ic);
        ((TextView) myDialog.findViewById(R.id.energy_minerals)).setTypeface(ic);
        ((TextView) myDialog.findViewById(R.id.energy_insects)).setTypeface(ic);
        ((TextView) myDialog.findViewById(R.id.energy_earth)).setTypeface(ic);
        ((TextView) myDialog.findViewById(R.id.energy_family)).setTypeface(ic);
        ((TextView) myDialog.findViewById(R.id.energy_custom)).setTypeface(ic);


        ImageView close = myDialog.findViewById(R.id.close_dialog);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The interstitial is requested before the back press closes the screen.
                show_inters_new();
                onBackPressed();
            }
        });

        displayAd(myDialog);
    }


    /**
     * Edits the string preference named by key in a single-line field. Newlines are stripped and
     * certain symbols are blocked. The value is saved and shown in tv only when OK is pressed.
     */
    public void showDialogAsk(final String key, final TextView tv)
    {
        final Typeface tf1 = UtilMethods.getDefaultTypeface(activity);
        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );

        dialog.setContentView(R.layout.custom_dialog_ask);
        dialog.setCanceledOnTouchOutside(true);


        TextView title = dialog.findViewById(R.id.dialogTitleSettings);
        title.setTypeface(tf1, Typeface.BOLD);

        ImageView img = dialog.findViewById(R.id.icon_hint);
        img.setImageDrawable(getResources().getDrawable(R.drawable.shared));
        img.setVisibility(View.VISIBLE);

        final EditText edittext = dialog.findViewById(R.id.edittext);

        final InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // An inserted text holding any character of this list is dropped: a typed "$"
                // and a pasted "a$" alike. Returning null keeps the input as typed.
                for (int i = start; source != null && i < end; i++) {
                    if ("~¡[]()#^|$%&*!\"'\\/".indexOf(source.charAt(i)) >= 0) return "";
                }
                return null;
            }
        };

        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    int len = editable.length();
                    // Only the last newline is deleted before returning. Changing the Editable
                    // here fires afterTextChanged again, so a paste with several newlines is
                    // cleaned one newline per pass.
                    for (int i = len - 1; i >= 0; i--)
                        if (editable.charAt(i) == '\n') {
                            editable.delete(i, i + 1);
                            return;
                        }
                } catch (Exception e) {

                }
            }
        });

        edittext.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(30)});


        if (key.equals("custom2_share")) {
            title.setText(getResources().getString(R.string.defense_from));
            img.setImageDrawable(getResources().getDrawable(R.drawable.fight));
        } else if (key.equals("custom3_share")) {
            title.setText(getResources().getString(R.string.skill_grow));
            img.setImageDrawable(getResources().getDrawable(R.drawable.skills));
        } else if (key.contains("custom_candle")) {
            title.setText(getResources().getString(R.string.set_name));
            img.setImageDrawable(getResources().getDrawable(R.drawable.candle));
        } else if(key.equals("angel_guidance")) {
            // setFilters replaces the whole array, so the character filter is passed again with
            // the longer limit. The other keys keep the 30-character limit from above.
            edittext.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(50)});
            title.setText(getResources().getString(R.string.set_guidance));
            img.setImageDrawable(getResources().getDrawable(R.drawable.c_angel_icon));
        } else if (key.equals("custom3_offer")) {
            edittext.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(100)});
            title.setText(getResources().getString(R.string.set_request));
            img.setImageDrawable(getResources().getDrawable(R.drawable.pray));
        } else if(key.contains("user_shared_energy_"))
            img.setImageDrawable(getResources().getDrawable(R.drawable.avatar1));


        ImageView close = dialog.findViewById(R.id.close_dialog);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (dialog != null)
                        dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        edittext.setTypeface(tf1);
        // setText runs through the filters already set, so a stored value longer than this key's
        // limit, or made only of blocked characters, is cut or emptied when loaded.
        edittext.setText(sp.getString(key, ""));


        dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String txt = edittext.getText().toString();
                // commit() writes synchronously, so the value is stored before tv and the dialog
                // change. Closing with the X or an outside touch keeps the old value.
                sp.edit().putString(key, txt).commit();
                tv.setText(txt);
                dialog.dismiss();

            }
        });

        dialog.show();

        try {
            final Handler handler = new Handler();
            // After 200 ms the shown dialog gets a synthetic down/up tap at (0,0). This focuses
            // the field so the keyboard can open. It is posted because the window is not laid out
            // until after show().
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    edittext.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    edittext.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }, 200);
        } catch (Exception e) {

        }
    }


    /**
     * Shows avatars 1..34 in three rows. Tapping one stores its number under key, shows it in
     * img_prev and closes the dialog.
     */
    public void showDialogSelectImg(final String key, final ImageView img_prev) {
        final Typeface tf1 = UtilMethods.getDefaultTypeface(activity);
        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );

        dialog.setContentView(R.layout.dialog_choose_img);
        dialog.setCanceledOnTouchOutside(true);


        TextView title = dialog.findViewById(R.id.dialogTitleSettings);
        title.setTypeface(tf1, Typeface.BOLD);


        int imgResize = getResources().getDimensionPixelOffset(R.dimen.icon_button) ;
        int padding = getResources().getDimensionPixelOffset(R.dimen.paddingButton);

        final LinearLayout container_imgs = dialog.findViewById(R.id.container_imgs);
        final LinearLayout container_imgs2 = dialog.findViewById(R.id.container_imgs2);
        final LinearLayout container_imgs3 = dialog.findViewById(R.id.container_imgs3);

        // These two tables split avatars 1..34 into three rows. The 10 numbers in arr go to the
        // first row and the 10 in arr2 to the second. The other 14 go to the third.
        final int [] arr = new int [] {4, 5, 6, 9, 12, 15, 16, 17, 27, 34};
        final int [] arr2 = new int [] {2, 3, 7, 8, 10, 11, 13, 14, 28, 29};

        for(int i=1; i<=AMOUNT_AVATARS; i++) {
            ImageView img = new ImageView(activity);

            LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(imgResize,imgResize);
            img.setPadding(padding, padding, padding, padding);
            img.setLayoutParams(lparam);
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            final int current_i = i;

            // getIdentifier returns 0 for a missing drawable. The slot then stays blank but can
            // still be clicked and still saves its number.
            int drawable_id = getResources().getIdentifier("avatar"+i, "drawable", getPackageName());
            if (drawable_id > 0)
                img.setImageDrawable(getResources().getDrawable(drawable_id));

            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the avatar number, not the resource id. Readers of this key must
                    // rebuild the name as "avatar" + number.
                    sp.edit().putInt(key, current_i).commit();
                    int drawable = getResources().getIdentifier("avatar"+current_i, "drawable", getPackageName());
                    if (drawable > 0) {
                        img_prev.setImageDrawable(getResources().getDrawable(drawable));
                    }
                    try {
                        if (dialog != null)
                            dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            if(IntStream.of(arr).anyMatch(x -> x == current_i))
                container_imgs.addView(img);
            else {
                if(IntStream.of(arr2).anyMatch(x -> x == current_i))
                    container_imgs2.addView(img);
                else
                    container_imgs3.addView(img);
            }

        }


        ImageView close = dialog.findViewById(R.id.close_dialog);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (dialog != null)
                        dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        dialog.show();

    }

    /**
     * Shows the active spells screen, with one row per stored spell up to the cap of 3. Plays a
     * sound when it opens if sound is enabled.
     */
    public void showActiveSpellsDialog() {

        // Offline users without ad-free are stopped before any dialog is built. valid_country only
        // chooses which message they see.
        if(!CallPhpServer.isOnline(activity) && !isAdFreeActive(activity)) {
            if(sp.getBoolean("valid_country", false)) {
                showMessage(getResources().getString(R.string.check_connex2));
                return;
            }
            showMessage(getResources().getString(R.string.check_connex));
            return;
        }

        Typeface tf1 = UtilMethods.getDefaultTypeface(activity);
        Typeface ic = UtilMethods.getAwesomeTypeface(activity);
        final View myDialog = createDialog("custom_dialog_active_spells");

        sp.edit().putString("curr_page", "spells").commit();

        TextView description = myDialog.findViewById(R.id.editTextBody);
        description.setTypeface(tf1);
        description.setText(getResources().getString(R.string.active_spells_info));

        TextView title = myDialog.findViewById(R.id.dialogTitleInfo);
        title.setText(getResources().getString(R.string.active_spells));
        title.setTypeface(ic, Typeface.BOLD);
        title.setShadowLayer(4, 1, 1, Color.WHITE);

        LinearLayout layout1 = myDialog.findViewById(R.id.layout_container);

        // amount_spells is read on every pass. Unset counts as one spell row; zero or negative
        // adds none.
        for(int i=1; i<=sp.getInt("amount_spells", 1); i++) {
            add_spell(i, layout1);
        }

        final ImageView img_add_spell = myDialog.findViewById(R.id.add_spell);
        img_add_spell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the chooser for the slot after the last filled one, e.g. 2 spells gives
                // page 3.
                showDialogChooseSpell(sp.getInt("amount_spells", 1)+1);
            }
        });
        // At 3 or more active spells the add button is hidden, which caps the list from this
        // screen.
        if(sp.getInt("amount_spells", 1) >= 3)
            img_add_spell.setVisibility(View.GONE);

        ImageView close = myDialog.findViewById(R.id.close_dialog);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialog();
                show_inters_new();
            }
        });

        displayAd(myDialog);

        try {
            // sound_active defaults to on. Plays once at sound_volume on both channels, priority
            // 0, no loop, normal rate.
            if(sp.getBoolean("sound_active", true))
                soundpool.play(book_id, sound_volume, sound_volume, 0, 0, 1f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one spell row: icon, name, and the share percentage. Page 1 reads the unsuffixed keys
     * ("curr_spell", "share_spell"); page n > 1 reads "curr_spell"+n and "share_spell"+n.
     */
    public void add_spell(final int curr_num, LinearLayout layout_lat) {
        Typeface tp = UtilMethods.getDefaultTypeface(activity);
        Typeface tp2 = UtilMethods.getAwesomeTypeface(activity);
        int padding_btn2 = getResources().getDimensionPixelOffset(R.dimen.paddingButton2);
        int padding_btn = getResources().getDimensionPixelOffset(R.dimen.paddingButton);
        int margin = getResources().getDimensionPixelOffset(R.dimen.fab_margin);
        // separator line between spell rows
        if (curr_num>1) {
            LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.view_height));
            View view = new View(this);
            view.setBackgroundColor(getResources().getColor(R.color.gray1));
            params0.setMargins(padding_btn2, margin, padding_btn2, margin);
            view.setLayoutParams(params0);
            layout_lat.addView(view);
        }
        LinearLayout.LayoutParams params100 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int iconButtonSize = getResources().getDimensionPixelOffset(R.dimen.icon_button);
        //HORIZONTAL
        LinearLayout mLinearLayout100 = new LinearLayout(this);
        mLinearLayout100.setOrientation(LinearLayout.HORIZONTAL);
        mLinearLayout100.setGravity(Gravity.CENTER);
        mLinearLayout100.setLayoutParams(params100);

        ImageView icon = new ImageView(this);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                iconButtonSize,
                iconButtonSize);
        params2.gravity = Gravity.LEFT;
        params2.setMargins(padding_btn, padding_btn2, padding_btn2, padding_btn);
        icon.setPadding(padding_btn,padding_btn,padding_btn,padding_btn);
        icon.setLayoutParams(params2);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setBackground(getResources().getDrawable(R.drawable.back_item3));

        String curr_spell = sp.getString("curr_spell", "shield");
        // When no spell is stored for this page, it falls back to "shield".
        if (curr_num>1){
            curr_spell = sp.getString("curr_spell"+curr_num, "shield");
        }

        try {
            Log.d("com.example.blessings", "Current spell: " + curr_spell);
            // Custom spells take their image name and title from stored keys. Built-in spells use
            // their id for both the remote file name and the string resource "spell_<id>".
            if(curr_spell.contains("custom")){
                load_remote_img(folder +"spell_"+ sp.getString("spell_"+curr_spell+"_img","")+".png", icon);
            } else {
                load_remote_img(folder +"spell_" + curr_spell + ".png", icon);
            }

        } catch (Exception ex) {
        }

        mLinearLayout100.addView(icon);

        //VERTICAL
        LinearLayout.LayoutParams params20 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout mLinearLayout101 = new LinearLayout(this);
        mLinearLayout101.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout101.setGravity(Gravity.CENTER);
        mLinearLayout101.setLayoutParams(params20);

        // spell name
        TextView title = new TextView(this);
        LinearLayout.LayoutParams params38 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        title.setGravity(Gravity.CENTER);
        title.setTypeface(tp, Typeface.BOLD);
        title.setLayoutParams(params38);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.default_button_text_size));
        title.setTextColor(getResources().getColor(R.color.yellow));
        if (curr_spell.contains("custom")) {
            title.setText(UtilMethods.capitalize(sp.getString("spell_" + curr_spell + "_txt", "")));
        } else {
            title.setText(getResources().getString(getResources().getIdentifier("spell_" + curr_spell, "string", getPackageName())));
        }
        mLinearLayout101.addView(title);

        LinearLayout.LayoutParams params101 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        params101.setMargins(padding_btn, 0, padding_btn, 0);
        linearLayout.setLayoutParams(params101);

        //ICON for Horizontal Layout
        ImageView icon2 = new ImageView(this);
        LinearLayout.LayoutParams params2_2 = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelOffset(R.dimen.textdimen2),
                getResources().getDimensionPixelOffset(R.dimen.textdimen2));
        params2_2.gravity = Gravity.CENTER;
        params2_2.setMargins(0, 0, padding_btn, 0);
        icon2.setLayoutParams(params2_2);
        icon2.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon2.setImageDrawable(getResources().getDrawable(R.drawable.enlight2));
        linearLayout.addView(icon2);

        TextView percentage = new TextView(this);
        LinearLayout.LayoutParams params39 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        percentage.setGravity(Gravity.CENTER);
        percentage.setTextColor(getResources().getColor(R.color.yellow));
        percentage.setTypeface(tp2, Typeface.BOLD);
        percentage.setLayoutParams(params39);
        percentage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textdimen));
        int share_spell = sp.getInt("share_spell", 0);
        if (curr_num>1){
            share_spell = sp.getInt("share_spell"+curr_num, 0);
        }
        percentage.setText(String.valueOf(share_spell) + "%");
        linearLayout.addView(percentage);
        mLinearLayout101.addView(linearLayout);

        mLinearLayout100.addView(mLinearLayout101);
        layout_lat.addView(mLinearLayout100);
        mLinearLayout100.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // Saving the page number first makes the dialog and add_power/remove_power work on
               // this row's suffixed keys.
               sp.edit().putInt("curr_spell_page",curr_num).commit();
               showProtectionDialog("spell");
            }
        });
    }

    /**
     * Moves one point from the element back to the pool. The element never goes below zero here,
     * and nothing changes when it is already 0.
     */
    public void remove_power2(String element) {
        if (sp.getInt(element, 0) > 0) {
            sp.edit().putInt(element, sp.getInt(element, 0) - 1).commit();
            sp.edit().putInt("remain_amount", sp.getInt("remain_amount", 100) + 1).commit();
        }
        refreshAmountLeft();
    }

    public void remove_power(String s, TextView txt) {
        // "entities" and "energy_entities" are the same stored power, so both names map to one
        // key.
        if (s.equals("entities")){
            s = "energy_entities";
        }

        int curr = sp.getInt("curr_spell_page",1);
        // Spell page 1 uses the bare key. Pages 2 and up add the page number, so "spell" on page 3
        // becomes "share_spell3".
        String real_s = "share_"+s;
        if (curr>1&&s.contains("spell")) {
            real_s = "share_" + s + curr;
        }

        int max = 0;
        boolean unlimited = false;
        switch(s){
            case "nature":
                unlimited = true;
                break;
            case "universe":
                unlimited = true;
                break;
            case "earth":
                unlimited = true;
                break;
            case "energy_entities":
                unlimited = true;
                break;
            case "ocean":
                unlimited = true;
                break;
            case "insects":
                unlimited = true;
                break;
            case "minerals":
                unlimited = true;
                break;
            case "human":
                unlimited = true;
                break;
            case "dimension":
                unlimited = true;
                break;
        }
        // how far below zero each power can be extracted
        switch(s){
            case "nature":
                max = 2;
                break;
            case "universe":
                max = 7;
                break;
            case "earth":
                max = 1;
                break;
            case "energy_entities":
                max = 5;
                break;
            case "ocean":
                max = 15;
                break;
            case "insects":
                max = 5;
                break;
            case "minerals":
                max = 9;
                break;
            case "human":
                max = 3;
                break;
            case "dimension":
                max = 6;
                break;
        }



        // Positive shares drop by one down to zero. Unlimited powers may also go below zero, down
        // to -max. For example, ocean at -14 goes to -15, and at -15 the extract_max message shows
        // instead.
        if (sp.getInt(real_s, 0) > 0||unlimited) {
            if (sp.getInt(real_s, 0) > -max) {
                sp.edit().putInt(real_s, sp.getInt(real_s, 0) - 1).commit();
                // Every point taken from a share goes back to the common pool, which starts at 100
                // when unset.
                sp.edit().putInt("remain_amount", sp.getInt("remain_amount", 100) + 1).commit();
                // Undoing an add also frees one slot of the hourly add limit that add_power
                // counts, but never below zero.
                if (sp.getInt("curr_add_"+real_s,0)>0){
                    sp.edit().putInt("curr_add_"+real_s, sp.getInt("curr_add_"+real_s,0)-1).commit();
                }
            }else{
                showMessage(getResources().getString(R.string.extract_max));
            }
        }

        if(txt!=null) {
            int amu = sp.getInt("curr_amu", 1);
            int ring = sp.getInt("curr_ring", 1);
            int ring_bonus = UtilMethods.getMagicItemBonus(magic_items,"ring" + ring, s);
            int amu_bonus = UtilMethods.getMagicItemBonus(magic_items,"amu" + amu, s);
            // The shown value is the stored share plus the ring and amulet bonuses for this power.
            // For example, a share of -2 with bonuses of 3 and 1 shows "2%".
            int items_bonus = ring_bonus + amu_bonus;
            int curr_share = sp.getInt(real_s, 0);
            txt.setText(String.valueOf(curr_share + items_bonus) + "%");
            if (curr_share + items_bonus < 0) {
                txt.setTextColor(getResources().getColor(R.color.red));
                // The animation starts only if none is running, so repeated taps don't restart it.
                if (txt.getAnimation() == null) {
                    txt.startAnimation(get_animation());
                }
            } else {
                if (items_bonus==0&&amu_bonus==0){
                    txt.setTextColor(getResources().getColor(R.color.yellow));
                }else{
                    txt.setTextColor(getResources().getColor(R.color.orange));
                }
                if (txt.getAnimation() != null) {
                    txt.clearAnimation();
                }
            }
        }

        refreshAmountLeft();
    }

    public void add_power(String s, TextView txt) {
        // The pool is read once, before any change, and that value decides whether an add is
        // allowed.
        final int remain = sp.getInt("remain_amount", 100);
        if (s.equals("entities")){
            s = "energy_entities";
        }

        String real_s = "share_"+s;
        // The energy pool is stored under its own name, with no "share_" prefix and no page
        // suffix.
        if (s.equals("energy_pool")){
            real_s = s;
        }else{
            int curr = sp.getInt("curr_spell_page",1);
            if (curr>1&&s.contains("spell")) {
                real_s = "share_" + s + curr;
            }
        }

        //MAX 5 per hour
        long first_add = 0;
        // getLong throws if the key holds a value of another type, so the key is rewritten as a
        // long 0, which means no open window.
        try {
            first_add = sp.getLong("first_add_" + real_s, 0);
        }catch(Exception ex){
            first_add = 0;
            sp.edit().putLong("first_add_" + real_s, 0).commit();
        }
        int curr_add = sp.getInt("curr_add_" + real_s, 0);
        long hour = ADD_REFRESH;
        // abs keeps a clock that moved backwards from giving a negative difference.
        long diff = Math.abs(System.currentTimeMillis() - first_add);
        if (diff >= hour) {
            sp.edit().putLong("first_add_" + real_s, 0).commit();
            sp.edit().putInt("curr_add_" + real_s, 0).commit();
        } else {
            int max_add = MAX_ENERGY_ADD;
            if (curr_add >= max_add) {
                // The message shows the time left in the window. For example, after five adds and
                // 40 minutes it shows the remaining 20 minutes (1,200,000 ms).
                String time = convertDate2(String.valueOf(hour - diff));
                showMessage(getResources().getString(R.string.add_limit) + " " + max_add + " " + getResources().getString(R.string.add_limit2) + "\n\n" + time);
                return;
            }
        }


        // Nothing is added when the pool is empty. If the pool is below zero, nothing is added and
        // no message is shown either.
        if (remain > 0) {
            if (sp.getInt(real_s, 0) < 100) {
                // Shares whose name contains "duhnnae" stop at 1, and every other share stops at
                // 100.
                if(s.contains("duhnnae") && sp.getInt(real_s, 0)>0){
                    showMessage(getResources().getString(R.string.duhnnae_limit));
                }else {
                    sp.edit().putInt(real_s, sp.getInt(real_s, 0) + 1).commit();
                    sp.edit().putInt("remain_amount", sp.getInt("remain_amount", 100) - 1).commit();
                    // The window opens on the first add only. Later adds inside the hour keep the
                    // original start.
                    if (sp.getLong("first_add_" + real_s, 0) == 0) {
                        sp.edit().putLong("first_add_" + real_s, System.currentTimeMillis()).commit();
                    }
                    // Only adds that leave the share positive count toward the hourly limit.
                    // Raising a negative share back toward zero resets the count.
                    if (sp.getInt(real_s, 0) > 0) {
                        sp.edit().putInt("curr_add_" + real_s, sp.getInt("curr_add_" + real_s, 0) + 1).commit();
                    } else {
                        sp.edit().putInt("curr_add_" + real_s, 0).commit();
                    }
                }
            }
        } else if (remain==0){
            showMessage(getResources().getString(R.string.no_energy_left));
        }

        if(txt!=null) {
            int ring_id = sp.getInt("curr_ring", 1);
            int amu_id = sp.getInt("curr_amu", 1);
            int items_bonus = UtilMethods.getMagicItemBonus(magic_items,"ring" + ring_id, s)+UtilMethods.getMagicItemBonus(magic_items,"amu" + amu_id, s);
            int curr_share = sp.getInt(real_s, 0);
            txt.setText(String.valueOf(curr_share + items_bonus) + "%");
            if (curr_share + items_bonus < 0) {
                txt.setTextColor(getResources().getColor(R.color.red));
                if (txt.getAnimation() == null) {
                    txt.startAnimation(get_animation());
                }
            } else {
                if (items_bonus==0&&UtilMethods.getMagicItemBonus(magic_items,"amu" + amu_id, s)==0){
                    txt.setTextColor(getResources().getColor(R.color.yellow));
                }else{
                    txt.setTextColor(getResources().getColor(R.color.orange));
                }
                if (txt.getAnimation() != null) {
                    txt.clearAnimation();
                }
            }
        }

        refreshAmountLeft();
    }

    /**
     * Four rune slots are stored as "curr_rune1".."curr_rune4". An empty string marks a free slot,
     * otherwise the slot holds the category it is assigned to. Element and spell dialogs have no
     * runes.
     */
    public void set_curr_rune(final String rune_category, final View dialogView){
        if (rune_category.equals("element") || rune_category.contains("spell")){
            dialogView.findViewById(R.id.layout_runes).setVisibility(View.GONE);
            return;
        }

        boolean is_curr = false;
        ImageView rune_selected = null;
        int position_selected = 0;
        for (int i = 1; i <= NUM_RUNES; i++) {
            ImageView rune = (ImageView) dialogView.findViewById(getResources().getIdentifier("rune" + i, "id", getPackageName()));
            if (sp.getString("curr_rune" + i, "").equals("")) { //not selected
                rune.setVisibility(View.VISIBLE);
            } else {
                if (sp.getString("curr_rune" + i, "").equals(rune_category)) { //is selected
                    ImageView framework = ((ImageView) dialogView.findViewById(R.id.framework));
                    framework.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("framework" + i, "drawable", getPackageName())));

                    framework.setVisibility(View.VISIBLE);
                    RelativeLayout layoutDialog = ((RelativeLayout) dialogView.findViewById(R.id.layoutDialog));
                    framework.setMaxHeight(layoutDialog.getHeight());
                    is_curr = true;
                    rune_selected = framework;
                    position_selected = i;
                } else {
                    rune.setVisibility(View.GONE);
                }
            }

            final int curr = i;
            rune.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The info message appears on the first rune click only. A long press shows it
                    // every time.
                    if (!sp.getBoolean("rune_shown", false)) {
                        sp.edit().putBoolean("rune_shown", true).commit();
                        showMessage(getResources().getString(R.string.power_runes_info));
                    }
                    // A click toggles this slot between free and this category, then the whole
                    // rune view is redrawn from the stored state.
                    if (sp.getString("curr_rune" + curr, "").equals(rune_category)) { //it was selected
                        sp.edit().putString("curr_rune" + curr, "").commit();
                    } else {
                        sp.edit().putString("curr_rune" + curr, rune_category).commit();
                    }
                    set_curr_rune(rune_category, dialogView);
                }
            });
            rune.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMessage(getResources().getString(R.string.power_runes_info));
                    return true;
                }
            });
        }

        // If this category holds a rune, only that slot stays visible. If it holds none, every
        // free slot is visible.
        for (int i = 1; i <= NUM_RUNES; i++) {
            ImageView rune = (ImageView) dialogView.findViewById(getResources().getIdentifier("rune" + i, "id", getPackageName()));
            if (!is_curr && sp.getString("curr_rune" + i, "").equals("")) {
                rune.setVisibility(View.VISIBLE);
            } else if (i == position_selected) {
                rune.setVisibility(View.VISIBLE);
                if (rune_selected!=null && sp.getBoolean("s_allow_animations",true)) {
                    // Uses random values in the ranges 500–1499, 5–10 and 1000–1999, so each
                    // opening moves a little differently.
                    AnimationDuhnn.animate_move_lateral2(rune_selected, new Random().nextInt(1000) + 500, new Random().nextInt(6) + 5, new Random().nextInt(1000) + 1000);
                }
            }else{
                rune.setVisibility(View.GONE);
            }
        }
        boolean free_slot = check_free_rune();

        LinearLayout layout_runes = ((LinearLayout) dialogView.findViewById(R.id.layout_runes));
        // With no rune assigned to this category, the frame is hidden and its animation is
        // cancelled.
        if (!is_curr){ //not current frame available
            ImageView framework = (ImageView) dialogView.findViewById(R.id.framework);
            framework.setVisibility(View.GONE);
            if (framework.getAnimation()!=null) {
                framework.getAnimation().cancel();
            }
        }
        // Runes are offered only for a power with a nonzero share. They are also hidden when all
        // four slots are taken by other categories.
        if (sp.getInt("share_"+rune_category,0)==0){
            layout_runes.setVisibility(View.GONE);
        }else {
            if (!free_slot && !is_curr) {
                layout_runes.setVisibility(View.GONE);
            } else {
                layout_runes.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Builds the dialog for one protection. Spell types get focus and intensity controls, while
     * the others get element or planet extras and runes.
     */
    public void showProtectionDialog(final String protection) {
        // Without a connection and without ad-free, no dialog is built. The valid_country flag
        // only chooses which message is shown.
        if(!CallPhpServer.isOnline(activity) && !MainActivity.isAdFreeActive(activity)){
            if(sp.getBoolean("valid_country",false)){
                showMessage(getResources().getString(R.string.check_connex2));
            }
            else showMessage(getResources().getString(R.string.check_connex));

            return;
        }
        // Page 1 uses the bare preference keys, and pages above 1 append the page number, e.g.
        // "curr_focus_spell2". Every spell key built below follows this rule.
        final int clickPage = sp.getInt("curr_spell_page", 1);
        int widthButton4 = getResources().getDimensionPixelOffset(R.dimen.widthButton4);
        final int widthButton2 =  getResources().getDimensionPixelOffset(R.dimen.widthButton2);

        Typeface fontFamily = UtilMethods.getDefaultTypeface(activity);
        Typeface fontAwesome = UtilMethods.getAwesomeTypeface(activity);

        View dialogView = createDialog("custom_dialog_protection");

        // Stores which protection dialog is open. commit() writes synchronously before the dialog
        // is populated.
        sp.edit().putString("curr_page","protect").commit();
        sp.edit().putString("curr_page_prot",protection).commit();

        String title = String.valueOf(sp.getInt("share_" + protection, 0)) + "%";
        // On spell pages above 1 the title shows that page's own share key, e.g. "share_spell2".
        if (clickPage > 1 && protection.contains("spell"))   title = String.valueOf(sp.getInt("share_" + protection+clickPage, 0)) + "%";

        TextView share_tv = ((TextView) dialogView.findViewById(R.id.dialogTitleSettings));
        share_tv.setText(title);
        share_tv.setTypeface(fontAwesome, Typeface.BOLD);
        share_tv.setShadowLayer(4.5f, 1, 1, Color.WHITE);
        share_tv.setVisibility(View.VISIBLE);

        ((LinearLayout) dialogView.findViewById(R.id.layout_title)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(protection.equals("spell"))       showMessage(getResources().getString(R.string.curr_amount_spell));
                else
                    showMessage(getResources().getString(R.string.curr_amount));
            }
        });

        ImageView icon_img = ((ImageView) dialogView.findViewById(R.id.icon_hint));
        icon_img.setImageDrawable(getResources().getDrawable(R.drawable.enlight2));
        icon_img.setVisibility(View.VISIBLE);

        String msg_body = "";
        // getIdentifier returns 0 for a missing name and getString(0) throws, so every non-custom
        // protection needs a "<protection>_info" string resource.
        if(!protection.contains("custom")) msg_body = getResources().getString(getResources().getIdentifier(protection + "_info", "string", getPackageName()));

        TextView ed_msg = ((TextView) dialogView.findViewById(R.id.editTextBody));
        ed_msg.setText(msg_body);
        ed_msg.setTypeface(fontFamily);

        if(protection.equals("ring") || protection.equals("amu")){
            if(magic_items != null) {
                 // The item key is the protection plus its current index, e.g. "ring" with
                 // curr_ring 3 gives "ring3".
                 String bonus_txt = UtilMethods.getMagicItemStats(magic_items, protection+sp.getInt("curr_"+protection,1),activity);
                 if(bonus_txt.length()>0){
                     dialogView.findViewById(R.id.linear_bonus).setVisibility(View.VISIBLE);
                     ((TextView) dialogView.findViewById(R.id.bonus_title)).setTypeface(fontAwesome);
                     ((TextView) dialogView.findViewById(R.id.item_bonus)).setTypeface(fontFamily);
                     ((TextView) dialogView.findViewById(R.id.item_bonus)).setText(bonus_txt);
                   }
            }
        }
        ImageView img_icon = ((ImageView) dialogView.findViewById(R.id.img_protection));
        if(protection.equals("ring") || protection.equals("amu") || protection.equals("shield") || protection.equals("spell")){
            LinearLayout.LayoutParams para;
            LinearLayout imView =  ((LinearLayout) dialogView.findViewById(R.id.layout_protection));
            if(imView!=null){
                para = (LinearLayout.LayoutParams) imView.getLayoutParams();
                para.width = widthButton4;
                para.height = widthButton4;
                if(protection.equals("spell"))   imView.setBackground(getResources().getDrawable(R.drawable.back_item3));
                else     imView.setBackground(getResources().getDrawable(R.drawable.back_item_sq2));
                imView.setLayoutParams(para);
            }
        }
        else if(protection.equals("candle")){
            // Candles only get a taller image; their width is left as laid out.
            ViewGroup.LayoutParams para = img_icon.getLayoutParams();
            para.height = widthButton2;
            img_icon.setLayoutParams(para);
        }

        if(protection.contains("spell")){
            String curr_spell = (clickPage>1 && protection.contains("spell") ? sp.getString("curr_spell" + clickPage, "shield"):sp.getString("curr_spell", "shield"));
            try{
                // This is the same view as img_icon. It is resized again so spells always get the
                // widthButton4 square.
                ImageView img_curr_spell =  ((ImageView) dialogView.findViewById(R.id.img_protection));

                ViewGroup.LayoutParams params = img_curr_spell.getLayoutParams();
                params.width = widthButton4;
                params.height = widthButton4;
                img_curr_spell.setLayoutParams(params);

                // Built-in spells load "spell_<id>.png". Custom spells load the image name stored
                // under "spell_<id>_img" instead.
                if(!curr_spell.contains("custom")) load_remote_img(folder+"spell_"+curr_spell+".png",img_curr_spell);
                else
                    load_remote_img(folder+"spell_"+sp.getString("spell_"+curr_spell+"_img","")+".png",img_curr_spell);
            }
            catch (Exception e){  }

            TextView spell_tv = (TextView) dialogView.findViewById(R.id.tv_title_spell);
            spell_tv.setTypeface(fontAwesome);
            spell_tv.setVisibility(View.VISIBLE);
            spell_tv.setShadowLayer(4.5f, 2, 2, Color.BLACK);

            try {
                if(!curr_spell.contains("custom")) spell_tv.setText(getResources().getString(getResources().getIdentifier("spell_"+curr_spell,"string", getPackageName())));
                else spell_tv.setText(UtilMethods.capitalize(sp.getString("spell_"+curr_spell+"_txt","")));
            }
            catch (Exception e){  }

            LinearLayout actions = (LinearLayout) dialogView.findViewById(R.id.layout_actions);
            actions.setVisibility(View.VISIBLE);

            ed_msg.setVisibility(View.GONE);

            ImageView img_cast = (ImageView) dialogView.findViewById(R.id.cast_icon);
            img_cast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(curr_spell.contains("custom")) {
                        UtilMethods.shareBlessing2(getResources().getString(R.string.cast_share)+" '" + sp.getString("spell_" + curr_spell + "_txt", "") + "' " +     getResources().getString(R.string.cast_share2),activity);
                    }
                    else{
                        UtilMethods.shareBlessing2(getResources().getString(R.string.cast_share)+" '" + getResources().getString(getResources().getIdentifier("spell_" + curr_spell, "string", getPackageName())) + "' " +     getResources().getString(R.string.cast_share2),activity);
                    }
                }
            });
            img_cast.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showMessage(getResources().getString(R.string.info_cast));
                    return true;
                }
            });

            final ProgressBar progress_spell = (ProgressBar) dialogView.findViewById(R.id.progress_spell);
            progress_spell.setVisibility(View.VISIBLE);

            try {
                progress_spell.getProgressDrawable().setColorFilter(getResources().getColor(R.color.yellow2), android.graphics.PorterDuff.Mode.MULTIPLY);
            } catch (Exception e) { e.printStackTrace(); }
            final ImageView iv_bg = (ImageView) dialogView.findViewById(R.id.spell_completed);
            show_image_glide(iv_bg,R.drawable.bg_spell);
            iv_bg.setVisibility(View.VISIBLE);
            final ImageView focus_icon =  (ImageView) dialogView.findViewById(R.id.focus_icon);

            focus_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // last_spell_focus holds the time when focusing is allowed again. A non-zero
                    // value still in the future blocks the click and shows the time remaining.
                    if(sp.getLong("last_spell_focus", 0) -  System.currentTimeMillis() >= 0 &&  sp.getLong("last_spell_focus", 0)!=0){
                        sp.edit().putBoolean("show_reward",false).commit();
                        int msg_id = getResources().getIdentifier("next_focus", "string", getPackageName());
                        // Remaining time is at most 100 s, so the mm:ss format never needs hours.
                        showMessage(getResources().getString(msg_id)+":\n\n"+   convertDate(String.valueOf(sp.getLong("last_spell_focus", 0) -  System.currentTimeMillis()),"mm:ss"));
                        return;
                    }

                    String curr_slot = "curr_focus_spell";

                    if(clickPage>1){
                        curr_slot += clickPage;
                    }
                    // Cooldown is 100000*3 / (3..10) ms, so between 30000 ms (30 s) and 100000 ms
                    // (100 s). The key has no page suffix, so one cooldown covers every spell
                    // page.
                    sp.edit().putLong("last_spell_focus", TIME_TO_NEW_ENHACE*3/(new Random().nextInt(8)+3) + System.currentTimeMillis()).commit();
                    // Each focus adds 5 to AMOUNT_FOCUS_INCREASE+4. Random.nextInt needs a
                    // positive bound, so AMOUNT_FOCUS_INCREASE must be at least 1 here.
                    sp.edit().putInt(curr_slot, sp.getInt(curr_slot, 0)+new Random().nextInt(AMOUNT_FOCUS_INCREASE)+5).commit();

                    progress_spell.setProgress(sp.getInt(curr_slot,0));
                    if (sp.getInt(curr_slot, 0) >= 100) {
                        try {
                            share_tv.setShadowLayer(4.5f, 1, 1, Color.BLACK);
                            progress_spell.setVisibility(View.GONE);
                        } catch (Exception e) { e.printStackTrace();   }
                        iv_bg.setImageDrawable(getResources().getDrawable(R.drawable.bg_spell));
                        iv_bg.setAlpha(0.8f);
                        animate_background(dialogView, protection, 0.75f);
                        focus_icon.setVisibility(View.GONE);
                    } else {
                        sp.edit().putBoolean("show_reward",false).commit();
                        showCustomToast(getResources().getString(getResources().getIdentifier("spell_focus"+(new Random().nextInt(3)+1), "string", getPackageName())));
                    }
                }
            });

            String focus_key = clickPage>1 ? "curr_focus_spell" + clickPage : "curr_focus_spell";
            int val = sp.getInt(focus_key, 0);

            progress_spell.setProgress(val);

            if (val >= 100) {
                try {
                    progress_spell.setVisibility(View.GONE);
                    share_tv.setShadowLayer(4.5f, 1, 1, Color.BLACK);
                } catch (Exception e) { e.printStackTrace();   }

                focus_icon.setVisibility(View.GONE);

                animate_background(dialogView,protection,0.75f);
            }
            else iv_bg.setAlpha(0.16f);

            ProgressBar progress_itensity = (ProgressBar) dialogView.findViewById(R.id.progress_intensity);
            progress_itensity.setVisibility(View.GONE);

            final ImageView background_power =  (ImageView) dialogView.findViewById(R.id.background_power);
            final ImageView intensity_icon =  (ImageView) dialogView.findViewById(R.id.intensity_icon);

            intensity_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String curr_inte_spell = "curr_intensity_spell";
                    String last_spell = "last_spell_intensity";
                    if(clickPage>1){
                        curr_inte_spell += clickPage;
                        last_spell += clickPage;
                    }

                    // Each tap adds 2 to AMOUNT_FOCUS_INCREASE/4+1. The bound
                    // AMOUNT_FOCUS_INCREASE/4 must be positive, so AMOUNT_FOCUS_INCREASE has to be
                    // at least 4 or nextInt throws.
                    sp.edit().putInt(curr_inte_spell, sp.getInt(curr_inte_spell, 0)+new Random().nextInt(AMOUNT_FOCUS_INCREASE/4)+2).commit();
                    background_power.setVisibility(View.VISIBLE);
                    // Alpha follows intensity as a fraction of 100. The default here is 1, unlike
                    // the 0 default used for the increment above.
                    background_power.setAlpha(sp.getInt(curr_inte_spell, 1) / 100f);
                    sp.edit().putLong(last_spell,System.currentTimeMillis()).commit();
                    if(sp.getInt(curr_inte_spell,0)>=100)    intensity_icon.setVisibility(View.GONE);

                    if(!sp.getBoolean("intensity_shown",false)){
                        sp.edit().putBoolean("intensity_shown",true).commit();
                        showMessage(getResources().getString(R.string.intensity_info)) ;
                    }
                }
            });

            intensity_icon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showMessage(getResources().getString(R.string.intensity_info));
                    return true;
                }
            });

            progress_itensity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMessage(getResources().getString(R.string.intensity_info));
                }
            });

            String curr_int_spell = "curr_intensity_spell";
            String last_spell = "last_spell_intensity";
            if(clickPage>1){
                curr_int_spell += clickPage;
                last_spell += clickPage;
            }

            int intensity = sp.getInt(curr_int_spell, 1);
            // Math.abs makes a stored time ahead of the clock count as elapsed too. With no stored
            // time the default 0 makes diff the whole epoch offset, so a first open always lands
            // in the over-6-h band and is stored as 1.
            long diff = Math.abs(sp.getLong(last_spell, 0) - System.currentTimeMillis());

            // The longer the spell was left alone, the more of its intensity fades
            if (diff > AMOUNT_TIME_DECREASE_INTENSITY && intensity > 0) {
                if (diff > AMOUNT_TIME_DECREASE_INTENSITY * 24) intensity = 0;
                else if (diff > AMOUNT_TIME_DECREASE_INTENSITY * 12)
                    intensity -= intensity / 4;
                else if (diff > AMOUNT_TIME_DECREASE_INTENSITY * 6)
                    intensity -= intensity / 6;
                else if (diff > AMOUNT_TIME_DECREASE_INTENSITY * 3)
                    intensity -= intensity / 8;
                else intensity -= intensity / 10;
                // The timer restarts only when decay was applied, so idle spans under 15 min keep
                // adding up until a later open passes the threshold.
                sp.edit().putLong(last_spell, System.currentTimeMillis()).commit();
                if(intensity<=0)intensity=1;
                sp.edit().putInt(curr_int_spell, intensity).commit();
            }

            background_power.setVisibility(View.VISIBLE);
            if(intensity==1) background_power.setAlpha(0f);
            else background_power.setAlpha(intensity / 100f);
            if(intensity>=100)  intensity_icon.setVisibility(View.GONE);

            if(curr_spell.contains("custom"))  dialogView.findViewById(R.id.icon_edit).setVisibility(View.GONE);

            dialogView.findViewById(R.id.switch_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(protection.equals("spell"))  showDialogChooseSpell(clickPage);
                    else  showDialogChooseSwitch(protection);
                }
            });

            dialogView.findViewById(R.id.switch_icon).setVisibility(View.GONE);

        } else {
            int curr_elem = sp.getInt("curr_"+protection,1);

            if (protection.equals("element")){
                show_image_glide((ImageView) dialogView.findViewById(R.id.spell_completed),R.drawable.bg_spell3);
                animate_background(dialogView,protection,0.8f);
                // Same rule for elements: "element_desc<curr_elem>" must exist for every element
                // index, e.g. element_desc3.
                int elem_id = getResources().getIdentifier("element_desc"+curr_elem, "string", getPackageName());
                String elem_desc = getResources().getString(elem_id);

                if(elem_desc!=null){
                    TextView spell_tv = (TextView) dialogView.findViewById(R.id.tv_title_spell);
                    spell_tv.setTypeface(fontAwesome);
                    spell_tv.setVisibility(View.VISIBLE);
                    spell_tv.setText(UtilMethods.capitalize(elem_desc));
                }

                update_animation_element(dialogView,protection,img_icon);
            }
            if (protection.equals("planet")){
                // One full spin takes between 45000 and 47999 ms, so repeated opens do not look
                // identical.
                int spinMillis = 45000+new Random().nextInt(3000);

                AnimationDuhnn.animate_spin(img_icon, spinMillis, false);
            }

            // Image URL is folder + protection + current index, e.g. ".../planet2.png" for planet
            // 2.
            load_remote_img(folder+protection+curr_elem+".png",img_icon);

            if(protection!="element") {
                ((LinearLayout)dialogView.findViewById(R.id.layout_runes)).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showMessage(getResources().getString(R.string.power_runes_info));
                        return false;
                    }
                });
                ((TextView) dialogView.findViewById(R.id.tv_runes)).setTypeface(fontAwesome);
            }
        }

        img_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(protection.equals("spell")) showDialogChooseSpell(clickPage);
                else showDialogChooseSwitch(protection);
            }
        });

        ((ImageView) dialogView.findViewById(R.id.img_increase)).setOnClickListener(new View.OnClickListener() {
            String protection_in = protection;

            @Override
            public void onClick(View view) {
                add_power(protection_in,share_tv);
                // The runes panel appears only for non-element, non-spell protections with a
                // positive share and only when check_free_rune() allows it.
                if(protection != "element" && !protection.contains("spell") && sp.getInt("share_" + protection_in, 0)>0 && check_free_rune()) {
                    ((LinearLayout) dialogView.findViewById(R.id.layout_runes)).setVisibility(View.VISIBLE);
                }
                if(protection.equals("element"))    update_animation_element(dialogView,protection,(ImageView)dialogView.findViewById(R.id.img_protection));
            }
        });

        ((ImageView) dialogView.findViewById(R.id.img_decrease)).setOnClickListener(new View.OnClickListener() {
            String protection_in = protection;

            @Override
            public void onClick(View view) {
                remove_power(protection_in,share_tv);
                if(protection!="element") {
                    // Once the share reaches 0 the protection loses its rune. Only the first of
                    // slots 1..4 holding it is cleared, then the runes panel is hidden.
                    if (sp.getInt("share_" + protection_in, 0) == 0) {
                        for (int index = 1; index <= NUM_RUNES; index++) {
                            final String curr_rune_refresh = "curr_rune" + index;
                            if (sp.getString(curr_rune_refresh, "").equals(protection_in)) {
                                Log.d("com.example.blessings", "Removing rune");
                                sp.edit().putString(curr_rune_refresh, "").commit();
                                set_curr_rune(protection_in, dialogView);
                                break;
                            }
                        }
                        ((LinearLayout) dialogView.findViewById(R.id.layout_runes)).setVisibility(View.GONE);
                    }
                }
                if(protection.equals("element"))    update_animation_element(dialogView,protection,(ImageView)dialogView.findViewById(R.id.img_protection));
            }
        });

        dialogView.findViewById(R.id.icon_switch).setVisibility(View.VISIBLE);

        dialogView.findViewById(R.id.icon_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(protection.equals("spell"))  showDialogChooseSpell(clickPage);
                else  showDialogChooseSwitch(protection);
            }
        });

        ((ImageView) dialogView.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_inters_new();
                // The interstitial is requested before the dialog is dismissed through back
                // navigation.
                onBackPressed();
            }
        });

        set_curr_rune(protection,dialogView);

        displayAd(dialogView);

    }

    /**
     * Runs the wrapped interpolator backwards.
     */
    class ReverseInterpolator implements Interpolator {
        private final Interpolator delegate;

        public ReverseInterpolator(Interpolator delegate) {
            this.delegate = delegate;
        }

        public ReverseInterpolator() {
            this(new LinearInterpolator());
        }

        @Override
        public float getInterpolation(float input) {
            // This flips the delegate's output. With the linear default, 0 maps to 1 and 1 maps to
            // 0. With AccelerateInterpolator the result is 1 - t², so the value falls slowly at
            // first and then quickly.
            return 1.0f - delegate.getInterpolation(input);
        }
    }

    public void update_animation_element(View view, String element, ImageView elementImage) {
        Animation anim = elementImage.getAnimation();
        if (sp.getInt("share_" + element, 0) > 0) {
            // the more shares, the faster the spin
            int shareBonus = sp.getInt("share_" + element, 0) * 2000;
            int cappedBonus = shareBonus > 35000 ? 35000 : shareBonus;
            int speed = new Random().nextInt(2000) + 40000 - cappedBonus;
            int offset = new Random().nextInt(2000) + 5000;
            sp.edit().putInt("speed_element", speed).commit();
            // The spin starts only when the image has no animation, so later calls store a new
            // speed without restarting a running spin.
            if (anim == null) {
                new AnimationDuhnn().animate_spin2(activity, element, elementImage, speed, offset, 0, 0.8f, true, true);
            }
        } else {
            // With no shares, the stored speed is reset to 0 and any running spin is stopped.
            sp.edit().putInt("speed_element", 0).commit();
            if (anim != null) {
                anim.cancel();
                elementImage.setAnimation(null);
            }
        }
    }

    public void animate_background(View view, String element, float alpha) {
        try {
            ImageView spellCompleted = (ImageView) view.findViewById(R.id.spell_completed);
            // Any running fade is cleared first so the new one always restarts from 0.1.
            if (spellCompleted.getAnimation() != null) {
                spellCompleted.clearAnimation();
                spellCompleted.setAnimation(null);
            }
            spellCompleted.setVisibility(View.VISIBLE);
            AlphaAnimation anim = new AlphaAnimation(0.1f, alpha);
            anim.setDuration(1800);
            anim.setStartOffset(150);
            // The view keeps the final alpha after the fade ends.
            anim.setFillAfter(true);
            spellCompleted.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void animate_background2(ImageView view) {
        try {
            AlphaAnimation anim = new AlphaAnimation(0.45f, 1.0f);
            anim.setDuration(1800);
            anim.setStartOffset(150);
            anim.setFillAfter(false);
            anim.setRepeatCount(Animation.INFINITE);
            // Because of the reversed interpolator, each cycle starts at alpha 1.0 and dims to
            // 0.45, then jumps back to 1.0 on restart.
            anim.setInterpolator(new ReverseInterpolator(new AccelerateInterpolator()));
            view.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void animate_view(View view) {
        try {
            // This is a one-shot fade from 0.45 to 1.0 after a 400 ms delay. Afterwards the view
            // returns to its own alpha.
            AlphaAnimation anim = new AlphaAnimation(0.45f, 1.0f);
            anim.setDuration(1500);
            anim.setStartOffset(400);
            anim.setFillAfter(false);
            view.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean check_free_rune() {
        for (int i = 1; i <= NUM_RUNES; i++) {
            // Returns true when any of the slots curr_rune1 to curr_rune4 is missing or empty.
            if (sp.getString("curr_rune" + i, "").equals("")) {
                return true;
            }
        }
        return false;
    }

    public void refreshAmountLeft() {
        TextView amountRemain = (TextView) findViewById(R.id.amount_remain);
        // With no stored value the display shows 100%. Below 25 the text turns red and pulses.
        int remain = sp.getInt("remain_amount", 100);
        amountRemain.setText(String.valueOf(remain) + "%");
        if (remain < 25) {
            amountRemain.setTextColor(Color.RED);
            Animation current = amountRemain.getAnimation();
            // A pulse that is already running is left alone, so refreshing does not restart it.
            // With infinite repeat it never ends on its own.
            if (current != null && current.hasStarted() && !current.hasEnded()) {
                return;
            }
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.custom_anim_fade);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setInterpolator(new ReverseInterpolator(new AccelerateInterpolator()));
            amountRemain.startAnimation(anim);
            return;
        }
        // At 25 or above, any pulse is stopped and the text goes back to white.
        Animation current = amountRemain.getAnimation();
        if (current != null) {
            try {
                current.cancel();
                amountRemain.clearAnimation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        amountRemain.setTextColor(Color.WHITE);
    }

    public Animation get_animation() {
        try {
            // This returns null if the animation cannot be loaded, so callers must check before
            // using it.
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.custom_anim_fade);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setInterpolator(new ReverseInterpolator(new AccelerateInterpolator()));
            return anim;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Formats a millisecond string as minutes and seconds, e.g. "2m 5s", "2m " or "5s".
     */
    public static String convertDate(String tmpMilliseconds, String format) {
        // Long.parseLong throws NumberFormatException for null or non-numeric text.
        long milliseconds = Long.parseLong(tmpMilliseconds);

        // For example, 125000 ms gives 2 minutes and 5 seconds, shown as "2m 5s". 120000 gives "2m
        // " with a trailing space. 5000 gives "5s".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
        long secondsNumber = TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds));

        if (minutes == 0) {
            // The regex strips leading zeros but keeps a single 0, so 0 ms gives "0s".
            return String.valueOf(secondsNumber).replaceFirst("^0+(?!$)", "") + "s";
        }

        String minutesText = String.valueOf(minutes).replaceFirst("^0+(?!$)", "") + "m ";
        if (secondsNumber != 0) {
            return minutesText + String.valueOf(secondsNumber).replaceFirst("^0+(?!$)", "") + "s";
        }
        return minutesText;
    }

    public void startUpgradeProcess() {
        // The orientation lock set here is released at the end of upgradeBlessing.
        lockOrientation();
        step = 2;
        if (sp.getInt("current_bless_upgrade", 0) < 100) {
            // nextInt(100) gives 0 to 99, which splits into bands of 33, 33 and 34. The last test
            // is always true in this branch.
            int probability = new Random().nextInt(100);

            if (probability < 33) {
                showDialog(activity.getResources().getString(R.string.blessing1));
            } else if (probability < 66) {
                showDialog(activity.getResources().getString(R.string.blessing2));

            } else if (probability < 100) {
                showDialog(activity.getResources().getString(R.string.blessing3));
            }
        } else {
            // finish the blessing
            showMessage(getResources().getString(R.string.blessing_complete));
        }


    }

    public void upgradeBlessing() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // When no value is stored, the default of 1 makes this 0, so the next dialog shows a focus
        // phrase.
        sp.edit().putInt("times_to_focus", sp.getInt("times_to_focus", 1) - 1).commit();
        int current = sp.getInt("current_bless_upgrade", 0);
        // Each upgrade adds a random gain of 3 to 21 (nextInt(19) + 3). The result is capped at
        // 100.
        int fakeHappyBlessing = new Random().nextInt(amount_upgrade) + 3;

        current = current + fakeHappyBlessing;
        if (current > 100) {
            current = 100;
        }
        sp.edit().putInt("current_bless_upgrade", current).commit();
        showUpgrade();

        // The value is read back after the commit, so it reflects the cap applied above.
        if (sp.getInt("current_bless_upgrade", 0) == 100) {
            showMessage(getResources().getString(R.string.blessing_complete));
            show_completed();
        } else {
            int probabilityComplete = new Random().nextInt(100);


            if (probabilityComplete < 33) {
                showMessage(getResources().getString(R.string.continue_blessing1));

            } else if (probabilityComplete < 66) {

                showMessage(getResources().getString(R.string.continue_blessing2));
            } else {
                showMessage(getResources().getString(R.string.continue_blessing3));
            }
        }


        sp.edit().putLong("last_upgrade", System.currentTimeMillis()).commit();
        Button statButton = (Button) findViewById(R.id.button_upgrade);
        statButton.setBackground(getResources().getDrawable(R.drawable.button_shadow4));

        try {


            ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.firstBar2);

            int current_level = sp.getInt("current_bless_upgrade", 0);
            // A stored 0 is shown as amount_upgrade (19%), which matches the starting level set in
            // showUpgrade.
            if (current_level == 0) {
                current_level = amount_upgrade;
            }
            mProgressBar.setProgress(current_level);
            TextView amount_progress = (TextView)findViewById(R.id.amount_progress);
            amount_progress.setText(String.valueOf(current_level) + "%");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Animate it
        animateProgress();
        unlockOrientation();
        showBlessing(sp.getString("curr_blessing",""));

    }

    public void show_completed(){
        TextView tv_last_upgrade = (TextView) findViewById(R.id.upgrade_average);

        tv_last_upgrade.setTextColor(getResources().getColor(R.color.green));

        tv_last_upgrade.setText("100% " +getResources().getString(R.string.bless_active));

        Button statButton = (Button) findViewById(R.id.button_upgrade);
        statButton.setVisibility(View.GONE);
    }

    public void showDialog(String text) {

        // Any open dialog is closed first, so the field only ever holds the newest dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.custom_dialog_showinganswer);
        // The dialog cannot be closed by the back key or by touching outside it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Typeface font = UtilMethods.getDefaultTypeface(activity);

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
        dialogTitle.setText(activity.getResources().getString(R.string.status));
        dialogTitle.setVisibility(View.GONE);
        dialogTitle.setTypeface(font, Typeface.BOLD);

        body = (TextView) dialog.findViewById(R.id.editTextBody);

        body.setText(text);
        body.setTypeface(font);
        dialog.show();


        Log.d("com.duhnnae.blessings", "Times left to focus: " + sp.getInt("times_to_focus", 1));
        // When the counter runs out, a focus phrase replaces the dialog text. The counter is then
        // reset to 1 or 2, so a phrase appears every one or two dialogs.
        if (sp.getInt("times_to_focus", 1) <= 0) {
            String phrase_name = "maintain_focus" + sp.getInt("curr_focus", 1);

            // getIdentifier returns 0 when no string named maintain_focusN exists. In that case
            // the phrase index wraps back to 1; otherwise it moves to the next phrase for the
            // following time.
            int message = getResources().getIdentifier(phrase_name, "string", "blessings.duhnnae.com.blessings_bendiciones");
            if (message == 0) {
                Log.e("com.duhnnae.blessings", "Lookup id for resource '" + phrase_name + "' failed");
                Log.e("com.duhnnae.blessings", "Back to phrase 1");
                sp.edit().putInt("curr_focus", 1).commit();
                message = getResources().getIdentifier("maintain_focus1", "string", "blessings.duhnnae.com.blessings_bendiciones");


            } else {
                sp.edit().putInt("curr_focus", sp.getInt("curr_focus", 1) + 1).commit();
            }


            body.setText(getResources().getString(message));

            sp.edit().putInt("times_to_focus", new Random().nextInt(2) + 1).commit();


            ProgressBar progressdialog = (ProgressBar) dialog.findViewById(R.id.progress_dialog);

            try {

                progressdialog.getProgressDrawable().setColorFilter(
                        getResources().getColor(R.color.progress), PorterDuff.Mode.MULTIPLY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressdialog.setVisibility(View.VISIBLE);


            new StayFocus(progressdialog).execute(body.getText().toString());

        } else {
            new AskWish().execute();

        }


    }

    public void showBlessing(String dayBlessing) {

            // A null or empty blessing falls back to the first continue text.
            if(dayBlessing == null || dayBlessing.length() == 0){
                dayBlessing = getResources().getString(R.string.continue_blessing1);
            }
            ((TextView) findViewById(R.id.tv_day_blessing)).setText(dayBlessing);

        TextView amount_progress = (TextView)findViewById(R.id.amount_progress);
        int shown_upgrade = sp.getInt("current_bless_upgrade", 0);
        // A missing or zero level is shown as amount_upgrade (19), the level a new blessing starts at.
        if (shown_upgrade == 0) {
            shown_upgrade = amount_upgrade;
        }
        amount_progress.setText(String.valueOf(shown_upgrade)+ "%");

        ProgressBar mProgressBar = (ProgressBar)findViewById(R.id.firstBar2);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(shown_upgrade);

        // At 100% or above, the background becomes fully opaque and the progress bar and
        // percentage are hidden.
        if(shown_upgrade >= 100){
            ( findViewById(R.id.bg_blessing)).setAlpha(1f);
            mProgressBar.setVisibility(View.GONE);
            amount_progress.setVisibility(View.GONE);
        }else{
            ( (ImageView)findViewById(R.id.bg_blessing)).setAlpha(0.7f  );
            mProgressBar.setVisibility(View.VISIBLE);
            amount_progress.setVisibility(View.VISIBLE);
        }
        // The default of true is written back, so the flag is stored explicitly after the first
        // call.
        if (sp.getBoolean("keep_blessing", true)) {
            sp.edit().putBoolean("keep_blessing", true).commit();

            showUpgrade();


        }


        RelativeLayout capsule = (RelativeLayout) findViewById(R.id.tv_day_capsule);
        if (!sp.getBoolean("capsule_visible", true)) {
            capsule.setVisibility(View.GONE);
            findViewById(R.id.icon_edit).setVisibility(View.GONE);
            findViewById(R.id.icon_bless_stat).setVisibility(View.GONE);
            findViewById(R.id.icon_change_bless).setVisibility(View.GONE);
        } else {
            capsule.setVisibility(View.VISIBLE);
            findViewById(R.id.icon_edit).setVisibility(View.VISIBLE);
            findViewById(R.id.icon_bless_stat).setVisibility(View.VISIBLE);

            // The change icon stays hidden while last_blessing is in the future. When nothing is
            // stored, 0 lies in the past, so the icon is shown.
            if (sp.getLong("last_blessing", 0) - System.currentTimeMillis() >= 0) {
                findViewById(R.id.icon_change_bless).setVisibility(View.GONE);
            } else {
                findViewById(R.id.icon_change_bless).setVisibility(View.VISIBLE);
            }


        }


    }


    public void setAdView(AdView adView) {
        this.adView = adView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // The settings item is consumed here with no further action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    public void hideUpgrade() {

        final LinearLayout upgrade_layout = (LinearLayout) findViewById(R.id.upgrade_layout);
        upgrade_layout.setVisibility(View.GONE);

    }

    public void showUpgrade() {


        final LinearLayout upgrade_layout = (LinearLayout) findViewById(R.id.upgrade_layout);
        // The upgrade layout is hidden on every call, including when the blessing is complete.
        upgrade_layout.setVisibility(View.GONE);

        // A missing or zero level is stored as amount_upgrade, so a new blessing starts at 19%.
        int currLeve = sp.getInt("current_bless_upgrade", 0);
        if (currLeve == 0) {
            currLeve = amount_upgrade;
            sp.edit().putInt("current_bless_upgrade", amount_upgrade).commit();

        }

        // place text
        TextView tv_last_upgrade = (TextView) findViewById(R.id.upgrade_average);
        Typeface font = UtilMethods.getDefaultTypeface(this);
        tv_last_upgrade.setTypeface(font);
        tv_last_upgrade.setText(String.valueOf(currLeve) + "%");


        Button statButton = (Button) findViewById(R.id.button_upgrade);
        statButton.setBackground(getResources().getDrawable(R.drawable.button_shadow3));
        if (sp.getInt("current_bless_upgrade", 0) == 100) {
            show_completed();

            animateProgress();
        } else {
            ((TextView) findViewById(R.id.upgrade_average)).setTextColor(getResources().getColor(R.color.black));
            statButton.setVisibility(View.VISIBLE);
        }


    }


    private void setBackgroundColor() {
        final RelativeLayout relLay = (RelativeLayout) findViewById(R.id.relLayoutMain);
        Object[] colors = new Object[2];
        colors[0] = getResources().getColor(R.color.white);
        colors[1] = getResources().getColor(R.color.gray2);
        // The background moves from white to gray2 and back over 9 s each way, repeating without
        // end.
        ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), colors);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                relLay.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });
        colorAnim.setDuration(9000);
        colorAnim.setInterpolator(new LinearInterpolator());
        colorAnim.setRepeatCount(ValueAnimator.INFINITE);
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.start();
    }

    private void setBackgroundColor2() {
        final RelativeLayout relLay = (RelativeLayout) findViewById(R.id.relLayoutMain);
        Object[] colors = new Object[2];
        colors[0] = getResources().getColor(R.color.white);
        colors[1] = getResources().getColor(R.color.gray2);
        ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), colors);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                relLay.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });
        // This is the same white and gray2 cycle, but at 7 s each way.
        colorAnim.setDuration(7000);
        colorAnim.setInterpolator(new LinearInterpolator());
        colorAnim.setRepeatCount(ValueAnimator.INFINITE);
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.start();
    }

    public void create_inters() {
        try{
            // A load is attempted only when more than 25000 ms have passed since the last recorded
            // failure. With no failure stored, the default of 0 always passes. Math.abs measures
            // the distance, so a failure time in the future also blocks loading for 25 s.
            if (Math.abs(sp.getLong("last_adsense_inter_fail", 0) - System.currentTimeMillis()) > 1000 * 25) {

                InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000",
                        new AdRequest.Builder().build(),
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                // The mInterstitialAd reference will be null until
                                // an ad is loaded.
                                mInterstitialAd = interstitialAd;
                                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        super.onAdFailedToShowFullScreenContent(adError);

                                        sp.edit().putLong("inter_shown", System.currentTimeMillis()).commit();

                                        // Don't forget to set the FAD to null
                                        mInterstitialAd = null;
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {

                                        sp.edit().putLong("inter_shown", System.currentTimeMillis()).commit();

                                        super.onAdDismissedFullScreenContent();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        sp.edit().putLong("inter_shown", System.currentTimeMillis()).commit();
                                        super.onAdShowedFullScreenContent();

                                        // Don't forget to set the FAD to null
                                        mInterstitialAd = null;
                                    }
                                });


                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {

                                // A failed load records its time for the gate above and then calls
                                // the other interstitial loaders.
                                mInterstitialAd = null;
                                sp.edit().putBoolean("adsense_inter_failed", true).commit();
                                sp.edit().putLong("last_adsense_inter_fail", System.currentTimeMillis()).commit();

                                load_unity_inters(activity);

                                AdsDuhnn ads =  new AdsDuhnn();
                                ads.load_inters_fb(activity);
                            }
                        });
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    // Display and loading of interstitial, banner and rewarded ads.

    public void setIntersFb(com.facebook.ads.InterstitialAd intersFb) {
        this.interstitialAd = intersFb;
    }

    public com.facebook.ads.InterstitialAd getIntersFb() {
        return interstitialAd;
    }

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
            boolean show_fb_inters = (intersFb != null && intersFb.isAdLoaded() && sp.getInt("show_fb_ads", 1) == 1);
            long diff;
            long firstInter;
            // getLong throws ClassCastException if a key was stored with another type. The catch
            // resets app_opened to now, so the first interstitial then waits a full first_inter
            // again.
            try {
                //wait before the first interstitial after the app was opened
                diff = Math.abs(sp.getLong("app_opened", 0) - System.currentTimeMillis());
                firstInter = sp.getLong("first_inter", TIME_FIRST_INT);
            } catch (Exception e) {
                sp.edit().putLong("app_opened", System.currentTimeMillis()).commit();
                e.printStackTrace();
                return;
            }
            // Two gates must both pass: at least first_inter ms since app_opened (default 120000,
            // 2 min), and more than inters_interval ms since inter_shown (default 300000, 5 min).
            // Math.abs measures distance, so a clock moved backwards still counts as elapsed time.
            if (diff >= firstInter
                    && Math.abs(sp.getLong("inter_shown", 0) - System.currentTimeMillis()) > sp.getLong("inters_interval", 300000)) {
                // Within 25 s of the last recorded AdMob interstitial failure, AdMob is skipped
                // and the fb or Unity interstitial is used instead.
                if(Math.abs(sp.getLong("last_adsense_inter_fail", 0) - System.currentTimeMillis()) < 25000) {
                    if (show_fb_inters) {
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
                        if (show_fb_inters) {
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
                                if(getUserClicks() > MAX_CLICKS){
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
            long time_to_next_rew = (sp.getLong("reward_interval", 60000) - Math.abs(sp.getLong("last_reward", 0) - System.currentTimeMillis()));
            showCustomToast(getResources().getString(R.string.wait_reward) + " " + convertDate2(String.valueOf(time_to_next_rew)));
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
                        // The failed ad is not shown again: the next call loads a new one.
                        sp.edit().putBoolean("unity_rewarded_loaded", false).commit();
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

    public void showAdDuhnn(View view, LinearLayout adContainerD) {
        if(view != null) {
            // A container found inside the given view takes priority over the container passed in.
            adContainerD = (LinearLayout) view.findViewById(R.id.ad_container);
        }
        // When offline, nothing is added and the container is left unchanged.
        if (CallPhpServer.isOnline(activity)) {
            if(adContainerD != null) {
                Log.d("com.example.blessings", "Loading duhnn ads");

                    try {
                        final ArrayList<DuhnnApps> applist = getDuhnnApps();

                        // An empty app list makes nextInt(0) throw IllegalArgumentException. The
                        // catch below handles it and no ad row is added.
                        final DuhnnApps app = applist.get(new Random().nextInt(applist.size()));
                        Typeface tf = UtilMethods.getDefaultTypeface(activity);

                        int padding = getResources().getDimensionPixelOffset(R.dimen.paddingButton);
                        int iconH = getResources().getDimensionPixelOffset(R.dimen.icon_dimen);
                        LinearLayout internalL = new LinearLayout(this);
                        internalL.setOrientation(LinearLayout.HORIZONTAL);
                        internalL.setBackground(getResources().getDrawable(R.drawable.custom_btn_white));
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        param.gravity = Gravity.CENTER;
                        param.setMargins(0, 0, 0, 0);
                        internalL.setLayoutParams(param);

                        ImageView iconAd = new ImageView(this);
                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                                iconH,
                                iconH
                        );
                        p.gravity = Gravity.CENTER;
                        p.setMargins(0, 0, 0, 0);

                        iconAd.setLayoutParams(p);

                        load_remote_img(folder.replace("blessings", "wishes") + app.drawable_name + ".png", iconAd);

                        internalL.addView(iconAd);

                        LinearLayout descriptionCol = new LinearLayout(this);
                        descriptionCol.setOrientation(LinearLayout.VERTICAL);
                        LinearLayout.LayoutParams para1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        para1.gravity = Gravity.CENTER;
                        para1.setMargins(0, padding, 0, padding);
                        descriptionCol.setLayoutParams(para1);
                        TextView downloadtext = new TextView(this);
                        LinearLayout.LayoutParams para11 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        para11.gravity = Gravity.CENTER;
                        para11.setMargins(0, 0, 0, padding/2);
                        downloadtext.setPadding(0, 0, padding*2, 0);
                        downloadtext.setTextColor(Color.BLACK);
                        downloadtext.setGravity(Gravity.CENTER);
                        downloadtext.setTypeface(tf);
                        downloadtext.setLayoutParams(para11);
                        float pixels = activity.getResources().getDimension(R.dimen.fab_margin);
                        // getDimension() returns pixels, but setTextSize(float) reads its value as
                        // sp. Dividing by density turns it back into the dp value, e.g. 32 px /
                        // 2.0 = 16, so the user's font scale still applies.
                        float dps = pixels / activity.getResources().getDisplayMetrics().density;
                        downloadtext.setTextSize(dps);
                        downloadtext.setText(getResources().getString(R.string.app_down));

                        TextView namett = new TextView(this);
                        LinearLayout.LayoutParams parax = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        parax.gravity = Gravity.CENTER;
                        parax.setMargins(0, 0, 0, 0);

                        namett.setTextColor(Color.BLACK);
                        namett.setPadding(0, 0, padding, 0);
                        namett.setTypeface(tf, Typeface.BOLD);
                        namett.setGravity(Gravity.CENTER);
                        namett.setLayoutParams(parax);
                        pixels = activity.getResources().getDimension(R.dimen.heightButton);
                        dps = pixels / activity.getResources().getDisplayMetrics().density;
                        namett.setTextSize(dps);
                        // Apps show their Spanish name only when the stored language is "es". A
                        // missing preference counts as "en".
                        namett.setText((sp.getString("language", "en").equals("es") ? app.app_name_es : app.app_name));

                        internalL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goto_pro_googleplay(app.package_name);
                            }
                        });

                        descriptionCol.addView(downloadtext);
                        descriptionCol.addView(namett);
                        internalL.addView(descriptionCol);

                        adContainerD.addView(internalL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

            } else {
                Log.d("com.example.blessings", "Container for duhnn ad null");
                if(adContainerD != null) {
                    adContainerD.setVisibility(View.GONE);
                }
            }
        }
    }

    public View createDialog(String layout) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layoutDialog = (RelativeLayout) findViewById(R.id.layout_dialog);
        // Only one dialog is shown at a time; earlier content is removed first.
        if (layoutDialog.getChildCount() > 0)
            layoutDialog.removeAllViews();
        // The layout is looked up by resource name, so the argument must name an existing layout
        // file. With a non-null root, inflate() attaches the new layout to to_inflate and returns
        // that root, not the layout's own top view.
        View inflatedInSlot = inflater.inflate(this.getResources().getLayout(this.getResources().getIdentifier(layout, "layout", this.getPackageName())), (ViewGroup) findViewById(R.id.to_inflate));

        adjustFontScale(inflatedInSlot.getResources().getConfiguration());

        final LinearLayout adMain = (LinearLayout) findViewById(R.id.ad_main);
        int paddingL = getResources().getDimensionPixelOffset(R.dimen.paddingButton);
        int paddingL2 = getResources().getDimensionPixelOffset(R.dimen.paddingLow);

        boolean isShields = layout.equals("custom_dialog_protection");

        // The protection dialog is no wider than widthButton6
        int sideM = getResources().getDimensionPixelOffset(R.dimen.widthButton6);
        // getWidth() is 0 until relLayoutMain has been laid out, and then the dialog starts at
        // zero width.
        int width = ((RelativeLayout)findViewById(R.id.relLayoutMain)).getWidth();
        // Only the protection dialog is capped. Example: main width 1080 px and widthButton6 800
        // px give 800 for protection and 1080 for every other dialog.
        if (width > sideM && isShields) {
            width = sideM;
        }

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, paddingL, 0, 0);

        params.addRule(RelativeLayout.BELOW, adMain.getId());
        // centres the dialog horizontally under ad_main
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        layoutDialog.setLayoutParams(params);
        layoutDialog.setPadding(paddingL2, paddingL2, paddingL2, paddingL2);

        layoutDialog.setAlpha(1);

        try {
            // addView() throws IllegalStateException if the view already has a parent; this catch
            // logs it and the dialog is still made visible.
            layoutDialog.addView(inflatedInSlot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        layoutDialog.setVisibility(View.VISIBLE);

        inflatedInSlot.setPadding(paddingL2, paddingL2 * 2, paddingL2, paddingL2);
        inflatedInSlot.setVisibility(View.VISIBLE);

        inflatedInSlot.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_shadow2));
        try {
            if (!isShields) {
                // Other dialogs start collapsed and grow to full width over 250 ms. The protection
                // dialog appears at full width at once.
                inflatedInSlot.getLayoutParams().width = 0;
                startAnimationWidth(inflatedInSlot, width);
            }
            View v2 = inflatedInSlot.findViewById(R.id.layoutDialog);
            // setOnClickListener(null) still marks the view clickable, so taps on the dialog body
            // are consumed instead of reaching views beneath it. If layoutDialog is not in the
            // inflated layout, the exception is swallowed.
            v2.setOnClickListener(null);

        } catch (Exception e) {

        }

        inflatedInSlot.bringToFront();

        // commit() writes synchronously, so the cleared value is on disk before this method
        // returns.
        sp.edit().putString("set_ondismiss", "").commit();
        // Only the first dialog opened records curr_page. Later dialogs keep that value until it
        // is cleared to empty again.
        if (sp.getString("curr_page", "").length() == 0)
            sp.edit().putString("curr_page", layout).commit();

        return inflatedInSlot;
    }

    public void startAnimationWidth(final View view, final int width) {
        try {
            // Only cancels a view Animation; a width animator that is still running is not
            // stopped. With no animation, getAnimation() is null and the exception is ignored.
            view.getAnimation().cancel();
        } catch (Exception e) {

        }
        // adjust the width
        final ValueAnimator widthAnimator = ValueAnimator.ofInt(view.getMeasuredWidth(), width);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = val;
                // Reassigning the layout params requests a new layout on each frame, so the width
                // change shows up while it animates.
                view.setLayoutParams(layoutParams);
            }
        });
        widthAnimator.setDuration(250);
        widthAnimator.start();
    }

    public void load_remote_img(String uri, ImageView imageView) {
        try {
            show_image_glide3(imageView, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades out, swaps in the bitmap only once the fade-out ends, then fades in. A null ImageView
     * does nothing.
     */
    public static void change_background_anim(Context context, final ImageView imageView, final Bitmap new_image) {
        if (imageView != null) {
            try {
                final Animation animOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
                final Animation animIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                animOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        imageView.setImageBitmap(new_image);
                        animIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }
                        });
                        imageView.startAnimation(animIn);
                    }
                });
                imageView.startAnimation(animOut);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same sequence as change_background_anim, but swaps a Drawable.
     */
    public static void change_background_anim2(Context context, final ImageView imageView, final Drawable new_image) {
        if (imageView != null) {
            try {
                final Animation animOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
                final Animation animIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                animOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        imageView.setImageDrawable(new_image);
                        animIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }
                        });
                        imageView.startAnimation(animIn);
                    }
                });
                imageView.startAnimation(animOut);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer, ad view and sound pool before super.onDestroy(), so none of them run
        // against a destroyed activity.
        if(timer != null)
            timer.cancel();

        if(adView != null) {
            adView.destroy();
        }

        if(soundpool != null) {
            try {
                soundpool.release();
            } catch(Exception e) {

            }
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        if(timer != null)
            timer.cancel();
        // The timer is cancelled before the remote update so it cannot fire while the activity
        // stops.
        update_remote_data(1);
        super.onStop();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }

        // Callers can check screen_out to tell whether the activity is off screen; onResume clears
        // it.
        screen_out = true;
        dismiss_timer();

        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // onRestart runs before onResume, so after a restart check_if_subs_ended runs twice: here
        // and again in onResume.
        new AdsDuhnn().initialize_admob(activity);

        check_if_subs_ended();
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }

        screen_out = false;

        check_if_subs_ended();

        loadAdMain(activity);

        check_remote_settings();

        // The search counter goes back to 0 each time the activity returns to the foreground.
        sp.edit().putInt("done_all_searchs", 0).commit();

        renew_phrases(activity);

        super.onResume();
    }

    public void setTextOnBody(String text_p) {
        if (body != null) {
            body.setText(text_p);
            body.invalidate();
        }
    }

    public void showCustomToast(String text) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text_d = (TextView) layout.findViewById(R.id.textToast);
        text_d.setText(text);
        text_d.setTypeface(UtilMethods.getDefaultTypeface(activity));

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        // Bottom padding lifts the toast text by icon_button2 above the screen edge.
        layout.setPadding(0, 0, 0, activity.getResources().getDimensionPixelOffset(R.dimen.icon_button2));
        toast.show();
    }

    public void unlockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public void lockOrientation() {
        int orientation = 0;
        try {
            // Locks the orientation the screen has now. ROTATION_270 and any other value map to
            // reverse landscape.
            int rotationCompat = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            switch (rotationCompat) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
            }
            setRequestedOrientation(orientation);
        } catch (Exception e) {
        }
    }

    public void animateProgress() {
        final Animation animMain = AnimationUtils.loadAnimation(this, R.anim.custom_anim);
        // Overrides whatever duration custom_anim defines.
        animMain.setDuration(700);
        animMain.setFillAfter(true);
        // Reversed acceleration gives 1 - v²: at v = 0.5 the value is 0.75. Change is slow at
        // first and fastest at the end. With fillAfter the view stays at custom_anim's starting
        // state.
        animMain.setInterpolator(new ReverseInterpolator(new AccelerateInterpolator()));

        TextView upgrade_average = (TextView) findViewById(R.id.upgrade_average);
        upgrade_average.startAnimation(animMain);
    }

    public void showDialogChooseSwitch(String type_bless) {

        hideDialog();
        if(!CallPhpServer.isOnline(activity)){showMessage(getResources().getString(R.string.check_connex));}
        else {
            String choose_val = "choose_"+type_bless;
            int curr_num=6;
            String curr_title = getResources().getString(getResources().getIdentifier(choose_val, "string", getPackageName()));
            View view=createDialog("custom_dialog_list");
            sp.edit().putString("curr_page","choose").commit();
            //close_dialog
            ((ImageView) view.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show_inters_new();
                    dismissDialog();

                }
            });
            // Title
            TextView txt_title=(TextView)view.findViewById(R.id.dialogTitleSettings);
            Typeface face = UtilMethods.getDefaultTypeface(this);

            txt_title.setText(curr_title); txt_title.setTypeface(face, Typeface.BOLD);
            txt_title.setShadowLayer(4.5f, 2f, 2f, Color.WHITE);


            // number of items for each type
            if(type_bless.equals("shield")){curr_num = 10;}else
            if(type_bless.equals("element")){curr_num = 12;}else
            if(type_bless.equals("plant")){curr_num = 8;}else
            if(type_bless.equals("candle")){curr_num = 10;}else
            if(type_bless.equals("planet")){curr_num = 12;}else
            if(type_bless.equals("ring")){curr_num = 12;}else
            if(type_bless.equals("amu")){curr_num = 12;}else
            if(type_bless.equals("mineral")){curr_num = 10;}else
            if(type_bless.equals("offer")){curr_num = 14;}

            premium=sp.getBoolean("unlock_unlock",false);

            int count;

                GridLayout layout_grid= (GridLayout) view.findViewById(R.id.layout_grid);
                layout_grid.setColumnCount(2);

                for(count=1; count<=curr_num; count++) {
                  try {
                    sp.edit().putBoolean("unlock_"+type_bless+count, true).commit();
                    // define width of button
                    int width_button = getResources().getDimensionPixelOffset(R.dimen.widthButton4);
                    int widthButtonModified = getResources().getDimensionPixelOffset(R.dimen.widthButton2);
                    int icon_button = getResources().getDimensionPixelOffset(R.dimen.icon_button);
                    int paddingButton = getResources().getDimensionPixelOffset(R.dimen.paddingButton);

                    // 1st layout for item layout
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width_button, width_button);
                    if(type_bless.equals("ring") || type_bless.equals("amu")) params = new RelativeLayout.LayoutParams((int) (width_button*1.2), widthButtonModified);

                    params.setMargins(0, paddingButton, 0, 0);

                    RelativeLayout curr_layout = new RelativeLayout(this);
                    curr_layout.setGravity(Gravity.CENTER);
                    curr_layout.setLayoutParams(params);

                    //RELATIVELAYOUT with icon.
                    ImageView imgview = new ImageView(this);
                    RelativeLayout.LayoutParams params_img = new RelativeLayout.LayoutParams(icon_button, icon_button);
                    params_img.setMargins( 0,0, 0, 0);
                    params_img.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    imgview.setLayoutParams(params_img);
                    imgview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    load_remote_img(folder+type_bless+count+".png", imgview);
                    curr_layout.addView(imgview);


                        if(type_bless.equals("ring") || type_bless.equals("amu")){
                            // Hashmap for short info preview
                            String short_info = UtilMethods.getMagicItemStats(magic_items, type_bless + count, activity);

                            // stats text only when there is something to show
                            if(short_info.length() > 0){
                                TextView txt_title1 = new TextView(this);
                                RelativeLayout.LayoutParams params_title = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                params_title.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                params_title.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                                txt_title1.setTypeface(face);
                                txt_title1.setMinLines(2);
                                params_title.setMargins(0, -paddingButton, 0, 0);

                                txt_title1.setLayoutParams(params_title);
                                txt_title1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin));
                                txt_title1.setTextColor(getResources().getColor(R.color.white));
                                txt_title1.setShadowLayer(4.0f, 1,1, Color.BLACK);
                                txt_title1.setText(short_info);
                                curr_layout.addView(txt_title1);
                                txt_title1.bringToFront();
                                curr_layout.setBackground(getResources().getDrawable(R.drawable.back_item_sq));
                            }
                        }else{
                            // LAYOUT
                            if(type_bless.equals("element")){
                                String title = getResources().getString(getResources().getIdentifier("element_desc"+count, "string", getPackageName()));
                                if(title!=null) {
                                    TextView txt_title1 = new TextView(this);
                                    RelativeLayout.LayoutParams params_title = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    params_title.setMargins(0, paddingButton, 0, 0);
                                    params_title.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                                    params_title.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                                    txt_title1.setGravity(Gravity.CENTER);
                                    txt_title1.setTypeface(face);
                                    txt_title1.setLayoutParams(params_title);
                                    txt_title1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin));
                                    txt_title1.setTextColor(getResources().getColor(R.color.yellow));
                                    txt_title1.setShadowLayer(3.5f, 2f, 2f, Color.WHITE);
                                    txt_title1.setText(title);
                                    curr_layout.addView(txt_title1);
                                    txt_title1.bringToFront();
                                }
                            }

                            // planets keep no background
                            if(type_bless.equals("offer")) curr_layout.setBackground(getResources().getDrawable(R.drawable.back_item5));
                            else if(type_bless.equals("shield")) curr_layout.setBackground(getResources().getDrawable(R.drawable.back_item_sq2));
                            else if(!type_bless.equals("planet")) curr_layout.setBackground(getResources().getDrawable(R.drawable.back_item3));

                        }


                    layout_grid.addView(curr_layout);

                    //LISTENER for imgview for each item.
                    final int curr_item = count;
                    imgview.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            change_protection(type_bless, curr_item);
                        }
                    });
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                }

            view.findViewById(R.id.buy_premium).setVisibility(View.GONE);
        displayAd(view);
        }
    }

    /**
     * Builds the spell picker for the given spell_page. Each tile passes that page on to
     * change_spell, and the create button passes it to createSpellDialog.
     */
    public void showDialogChooseSpell(final int spell_page){
        dismissDialog();
        //Saving the last dialog shown
        sp.edit().putInt("last_dialog",1).commit();
        String title=getResources().getString(R.string.choose_spell);
        View dialogView=createDialog("custom_dialog_spell");
        sp.edit().putString("curr_page","choose_spell").commit();
        dialogView.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The interstitial is requested before the dialog is hidden.
                show_inters_new();
                hideDialog();
            }
        });
        TextView dialogTitleSettings=(TextView)dialogView.findViewById(R.id.dialogTitleSettings);
        Typeface typeFace=UtilMethods.getDefaultTypeface(this);

        //Dialog title
        dialogTitleSettings.setText(title);
        dialogTitleSettings.setShadowLayer(4.5f, 3, 3, Color.WHITE);
        dialogTitleSettings.setTypeface(typeFace,Typeface.BOLD);

        // Image view travelerN pairs with layout_spellN. Spells 1-4 and 9-12 are always
        // selectable, while 5-8 are gated below.
        load_remote_img(folder+"spell_shield.png",(ImageView)dialogView.findViewById(R.id.traveler1));
        load_remote_img(folder+"spell_freshair.png",(ImageView)dialogView.findViewById(R.id.traveler2));
        load_remote_img(folder+"spell_magic.png",(ImageView)dialogView.findViewById(R.id.traveler3));
        load_remote_img(folder+"spell_knowledge.png",(ImageView)dialogView.findViewById(R.id.traveler4));
        load_remote_img(folder+"spell_power.png",(ImageView)dialogView.findViewById(R.id.traveler9));
        load_remote_img(folder+"spell_recharge.png",(ImageView)dialogView.findViewById(R.id.traveler10));
        load_remote_img(folder+"spell_nature.png",(ImageView)dialogView.findViewById(R.id.traveler11));
        load_remote_img(folder+"spell_universe.png",(ImageView)dialogView.findViewById(R.id.traveler12));
        load_remote_img(folder+"spell_health.png",(ImageView)dialogView.findViewById(R.id.traveler5));
        load_remote_img(folder+"spell_purify.png",(ImageView)dialogView.findViewById(R.id.traveler6));
        load_remote_img(folder+"spell_bless.png",(ImageView)dialogView.findViewById(R.id.traveler7));
        load_remote_img(folder+"spell_sacred.png",(ImageView)dialogView.findViewById(R.id.traveler8));


        (dialogView.findViewById(R.id.layout_spell1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_spell("shield",spell_page);
            }
        });
        (dialogView.findViewById(R.id.layout_spell2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_spell("freshair",spell_page);
            }
        });
        (dialogView.findViewById(R.id.layout_spell3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_spell("magic",spell_page);
            }
        });
        (dialogView.findViewById(R.id.layout_spell4)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_spell("knowledge",spell_page);
            }
        });
        (dialogView.findViewById(R.id.layout_spell9)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_spell("power",spell_page);
            }
        });
        (dialogView.findViewById(R.id.layout_spell10)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_spell("recharge",spell_page);
            }
        });
        (dialogView.findViewById(R.id.layout_spell11)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_spell("nature",spell_page);
            }
        });
        (dialogView.findViewById(R.id.layout_spell12)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_spell("universe",spell_page);
            }
        });

        // Read once here for the tile alpha. The click listeners read the field when clicked, so a
        // later change to premium alters click behaviour but not the dimmed look.
        premium = sp.getBoolean("unlock_unlock",false);

        LinearLayout layout=(LinearLayout)dialogView.findViewById(R.id.layout_spell5);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A gated spell opens when either the global "unlock_unlock" flag or its own
                // "unlock_spell_<name>" flag is set. Otherwise the purchase dialog opens.
                if(!premium){
                    if(!sp.getBoolean("unlock_spell_health",false)){
                        showPurchaseItemDialog("spell_health");
                    }else{
                        change_spell("health",spell_page);
                    }
                }
                else change_spell("health",spell_page);
            }
        });
        // Locked tiles are dimmed. A progress bar is added only when stored progress is above 0.
        if(!premium&&!sp.getBoolean("unlock_spell_health",false)){
            layout.setAlpha(ALPHA_NO_PREMIUM);
            int curr_focus=sp.getInt("progress_spell_health",0);
            if(curr_focus>0){
                addProgressBar("layout_spell5",curr_focus);
            }
        }
        layout=(LinearLayout)dialogView.findViewById(R.id.layout_spell6);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!premium){
                    if(!sp.getBoolean("unlock_spell_purify",false)){
                        showPurchaseItemDialog("spell_purify");
                    }else{
                        change_spell("purify",spell_page);
                    }
                }
                else change_spell("purify",spell_page);
            }
        });
        if(!premium&&!sp.getBoolean("unlock_spell_purify",false)){
            layout.setAlpha(ALPHA_NO_PREMIUM);
            int curr_focus=sp.getInt("progress_spell_purify",0);
            if(curr_focus>0){
                addProgressBar("layout_spell6",curr_focus);
            }
        }
        layout=(LinearLayout)dialogView.findViewById(R.id.layout_spell7);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!premium){
                    if(!sp.getBoolean("unlock_spell_bless",false)){
                        showPurchaseItemDialog("spell_bless");
                    }else{
                        change_spell("bless",spell_page);
                    }
                }
                else change_spell("bless",spell_page);
            }
        });
        if(!premium&&!sp.getBoolean("unlock_spell_bless",false)){
            layout.setAlpha(ALPHA_NO_PREMIUM);
            int curr_focus=sp.getInt("progress_spell_bless",0);
            if(curr_focus>0){
                addProgressBar("layout_spell7",curr_focus);
            }
        }
        layout=(LinearLayout)dialogView.findViewById(R.id.layout_spell8);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!premium){
                    if(!sp.getBoolean("unlock_spell_sacred",false)){
                        showPurchaseItemDialog("spell_sacred");
                    }else{
                        change_spell("sacred",spell_page);
                    }
                }
                else change_spell("sacred",spell_page);
            }
        });
        if(!premium&&!sp.getBoolean("unlock_spell_sacred",false)){
            layout.setAlpha(ALPHA_NO_PREMIUM);
            int curr_focus=sp.getInt("progress_spell_sacred",0);
            if(curr_focus>0){
                addProgressBar("layout_spell8",curr_focus);
            }
        }
        LinearLayout layout_table=null;
        LinearLayout layout_spell;
        // Number of user-made spells. A count of 0 or less skips the custom section entirely.
        int buttons=sp.getInt("curr_custom_spell",0);
        int w=getResources().getDimensionPixelOffset(R.dimen.widthButton4);
        int h=getResources().getDimensionPixelOffset(R.dimen.widthButton2);
        int margin=getResources().getDimensionPixelOffset(R.dimen.paddingButton2);
        int padding=getResources().getDimensionPixelOffset(R.dimen.paddingButton);

        //Custom spells, two per row
        if(buttons>0){
            int icon_button=getResources().getDimensionPixelOffset(R.dimen.icon_button);
            for (int i = 0; i < buttons; i++) {
                // Each custom spell is wrapped separately, so one failing entry is logged and the
                // loop moves on to the next.
                try {
                    if(i%2==0){
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layout_table= new LinearLayout(this);
                        layout_table.setOrientation(LinearLayout.HORIZONTAL);
                        layout_table.setGravity(Gravity.CENTER);
                        layout_table.setWeightSum(1f);
                        layout_table.setLayoutParams(layoutParams);
                        ((LinearLayout)dialogView.findViewById(R.id.layout_table)).addView(layout_table);
                    }

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
                    layout_spell= new LinearLayout(this);
                    layout_spell.setOrientation(LinearLayout.VERTICAL);
                    layout_spell.setGravity(Gravity.CENTER);
                    layout_spell.setWeightSum(0.5f);
                    layout_spell.setLayoutParams(layoutParams);
                    layout_spell.setBackground(getResources().getDrawable(R.drawable.back_item5));
                    ImageView item= new ImageView(this);
                    layoutParams = new LinearLayout.LayoutParams(icon_button, icon_button);
                    layoutParams.gravity= Gravity.CENTER;
                    // The bottom margin is doubled to leave room between the icon and its label.
                    layoutParams.setMargins(margin , margin,margin,margin*2);
                    item.setLayoutParams(layoutParams);
                    // The image and label for custom spell i come from keys "spell_custom_<i>_img"
                    // and "spell_custom_<i>_txt".
                    String curr_img="spell_"+sp.getString("spell_custom_"+i+"_img","");
                    Log.d("com.example.blessings","Draw name: "+curr_img);
                    load_remote_img(folder+curr_img+".png",item);
                    item.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    layout_spell.addView(item);

                    TextView label= new TextView(this);
                    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    label.setGravity(Gravity.CENTER);
                    label.setPadding(padding,0,padding,0);
                    label.setTypeface(typeFace,Typeface.BOLD);
                    label.setLayoutParams(layoutParams);
                    // Labels wrap to at most 2 lines within 1.25 times the icon width. For
                    // example, an 80px icon allows 100px.
                    label.setMaxWidth(icon_button+icon_button/4);
                    label.setMaxLines(2);
                    // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being
                    // scaled again.
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.default_text_size));
                    label.setTextColor(getResources().getColor(R.color.yellow));
                    label.setText(UtilMethods.capitalize(sp.getString("spell_custom_"+i+"_txt","")));
                    layout_spell.addView(label);
                    layout_table.addView(layout_spell);
                    // The final copy gives each listener its own index. The name builds the keys
                    // "unlock_spell_custom_<i>" and "progress_spell_custom_<i>", plus the purchase
                    // item "spell_custom_<i>".
                    final String curr_spell_name="custom_"+i;
                    layout_spell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Custom spells check only their own unlock flag. The premium flag
                            // does not open them.
                            if(!sp.getBoolean("unlock_spell_"+curr_spell_name,false)){
                                showPurchaseItemDialog("spell_"+curr_spell_name);
                            }
                            else change_spell(curr_spell_name,spell_page);
                        }
                    });
                    if(!sp.getBoolean("unlock_spell_"+curr_spell_name,false)){
                        layout_spell.setAlpha(ALPHA_NO_PREMIUM);
                        int curr_focus=sp.getInt("progress_spell_"+curr_spell_name,0);
                        Log.d("com.example.blessings","curr_focus: "+curr_focus);
                        if(curr_focus>0){
                            // Custom tiles have no resource id, so the view itself is passed
                            // instead of a layout name.
                            addProgressBar(layout_spell,curr_focus);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Restyles the fixed tiles by name. getIdentifier returns 0 for an unknown name and the
        // lookup then yields null, hence the null checks. Fixed tiles get the same w×h and
        // background as the custom ones.
        for (int i = 1; i <=12; i++) {
            TextView text_amount=(TextView)dialogView.findViewById(getResources().getIdentifier("tv_amount"+i, "id",getPackageName()));
            if(text_amount!=null){
                text_amount.setTypeface(typeFace,Typeface.BOLD);
                text_amount.setShadowLayer(4.5f, 3, 3, Color.BLACK);
                text_amount.setPadding(padding,0,padding,0);
            }
            layout=(LinearLayout) dialogView.findViewById(getResources().getIdentifier("layout_spell"+i, "id",getPackageName()));
            if(layout!=null){
                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                layoutParams.width=w;
                layoutParams.height=h;
                layout.setBackground(getResources().getDrawable(R.drawable.back_item5));
                layout.setLayoutParams(layoutParams);
            }
        }
        ((TextView)dialogView.findViewById(R.id.text_desc)).setTypeface(typeFace);
        ((TextView)dialogView.findViewById(R.id.create_txt)).setTypeface(typeFace);
        ((TextView)dialogView.findViewById(R.id.create_txt)).setShadowLayer(4.0f, 1, 1, Color.BLACK);
        // The create button is made visible each time this dialog is built.
        dialogView.findViewById(R.id.create_spell).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.create_spell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createSpellDialog(spell_page);
            }
        });
        // The ad is attached last, once the view is fully populated.
        displayAd(dialogView);
    }

    public void createSpellDialog(final int spell_page) {
        sp.edit().putString("curr_page", "create").commit();

        dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_create_spell);
        dialog.setCanceledOnTouchOutside(true);

        ImageView close_ico = (ImageView) dialog.findViewById(R.id.close_dialog);
        close_ico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    dialog.dismiss();
                }catch(Exception e){}
            }
        });

        TextView tv_title_spell = (TextView) dialog.findViewById(R.id.tv_title_spell);
        Typeface def_typ = UtilMethods.getDefaultTypeface(this);
        Typeface awe_typ= UtilMethods.getAwesomeTypeface(this);
        tv_title_spell.setTypeface(awe_typ);
        final TextView dialogTitle = (TextView) dialog.findViewById(R.id.create_txt);
        dialogTitle.setTypeface(def_typ);

        final ImageView spell_left = (ImageView) dialog.findViewById(R.id.spell_left);
        final ImageView spell_right = (ImageView) dialog.findViewById(R.id.spell_right);
        final ImageView spell_ico = (ImageView) dialog.findViewById(R.id.spell_icon);

        // The selection is reset to the first icon so it matches the image loaded on the next
        // line.
        sp.edit().putInt("curr_selected_img",0).commit();
        load_remote_img(folder+"spell_"+spell_icons[0]+".png",spell_ico);

        spell_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    int curr_selected = sp.getInt("curr_selected_img",0);
                    curr_selected--;
                    // Stepping left from index 0 wraps to the last icon (index 14).
                    if(curr_selected < 0) curr_selected = spell_icons.length-1;
                    load_remote_img(folder+"spell_"+spell_icons[curr_selected]+".png",spell_ico);
                    // The new index is stored only after the image call returns. If that call
                    // throws, the stored selection stays where it was.
                    sp.edit().putInt("curr_selected_img", curr_selected).commit();
                }catch(Exception e){}
            }
        });

        spell_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    int curr_selected = sp.getInt("curr_selected_img",0);
                    curr_selected++;
                    // Stepping right past index 14 wraps back to 0.
                    if(curr_selected >= spell_icons.length) curr_selected = 0;
                    load_remote_img(folder+"spell_"+spell_icons[curr_selected]+".png",spell_ico);
                    sp.edit().putInt("curr_selected_img",curr_selected).commit();
                }catch(Exception e){}
            }
        });

        final EditText dialog_edittext = (EditText) dialog.findViewById(R.id.dialog_edittext);
        dialog_edittext.setTypeface(def_typ);

        // Drops input made of symbols not allowed in spell names
        InputFilter alpha_filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                // The whole inserted chunk is tested as a substring of the symbol list. A single
                // typed symbol is dropped, but a longer chunk is kept unless it appears in that
                // exact order in the list. Returning null keeps the input unchanged.
                if (source != null && "~¡[]()#^|$%&* !\"'\\/".contains(("" + source))) {
                    return "";
                }
                return null;
            }
        };

        // Filters run in array order, so the symbol filter sees the input before the 40-character
        // limit trims it.
        dialog_edittext.setFilters(new InputFilter[]{alpha_filter, new InputFilter.LengthFilter(40)});
        dialog_edittext.setInputType(InputType.TYPE_CLASS_TEXT);

        dialog.findViewById(R.id.create_spell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String spell_txt = dialog_edittext.getText().toString();
                // At least two characters are required; shorter text only shows the length
                // message.
                if(spell_txt.length() > 1){
                    try{


                        // Custom spells are numbered from 0 by a counter. The first one saved
                        // writes spell_custom_0_txt and spell_custom_0_img and leaves the counter
                        // at 1.
                        int curr_custom = sp.getInt("curr_custom_spell",0);

                        sp.edit().putString("spell_custom_"+curr_custom+"_txt", spell_txt).commit();
                        int selected_img = sp.getInt("curr_selected_img",0);
                        sp.edit().putString("spell_custom_"+curr_custom+"_img", spell_icons[selected_img]).commit();
                        // The counter moves only after both keys are written. If an earlier write
                        // throws, the same slot is reused next time.
                        sp.edit().putInt("curr_custom_spell", curr_custom+1).commit();


                        hideDialog();
                    }catch(Exception e){}


                    // This is outside the try, so the chooser opens even if saving failed.
                    showDialogChooseSpell(spell_page);



                }else{
                    showMessage(getResources().getString(R.string.spell_length));
                }
            }
        });
        dialog.show();


    }

    public void showEditSpell(final String curr_spell) {
        Log.d("com.example.blessings","Curr spell: "+curr_spell);
        dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_create_spell);
        dialog.setCanceledOnTouchOutside(true);

        ImageView close_ico = (ImageView) dialog.findViewById(R.id.close_dialog);
        close_ico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    dialog.dismiss();
                }catch(Exception e){}
                // Closing the edit dialog goes back to the protection dialog for spells, unlike
                // the create dialog, which only dismisses.
                showProtectionDialog("spell");
            }
        });

        TextView tv_title_spell = (TextView) dialog.findViewById(R.id.tv_title_spell);
        Typeface def_typ = UtilMethods.getDefaultTypeface(this);
        Typeface awe_typ= UtilMethods.getAwesomeTypeface(this);
        tv_title_spell.setTypeface(awe_typ);
        final TextView dialogTitle = (TextView) dialog.findViewById(R.id.create_txt);
        dialogTitle.setTypeface(def_typ);
        dialogTitle.setText(getResources().getString(R.string.edit_spell));

        final ImageView spell_left = (ImageView) dialog.findViewById(R.id.spell_left);
        final ImageView spell_right = (ImageView) dialog.findViewById(R.id.spell_right);
        final ImageView spell_ico = (ImageView) dialog.findViewById(R.id.spell_icon);

        try{
            String draw_iden = sp.getString("spell_"+curr_spell+"_img","");
            Log.d("com.example.blessings","Draw iden: "+draw_iden);
            // The edit dialog uses bundled drawables named spell_<icon>, while the create dialog
            // loads remote PNGs. If this lookup throws, the index sync below is skipped as well.
            spell_ico.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("spell_"+draw_iden, "drawable", getPackageName())));

            // If the stored icon name is not in spell_icons, curr_selected_img keeps whatever
            // value was stored before.
            for(int i = 0; i < spell_icons.length;i++){
                if(spell_icons[i].equals(sp.getString("spell_"+curr_spell+"_img",""))){
                    sp.edit().putInt("curr_selected_img",i).commit();
                }
            }
        }catch(Exception e){}

        spell_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    int curr_selected = sp.getInt("curr_selected_img",0);
                    curr_selected--;
                    if(curr_selected < 0) curr_selected = spell_icons.length-1;
                    spell_ico.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("spell_"+spell_icons[curr_selected], "drawable", getPackageName())));

                    sp.edit().putInt("curr_selected_img", curr_selected).commit();
                }catch(Exception e){}
            }
        });

        spell_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    int curr_selected = sp.getInt("curr_selected_img",0);
                    curr_selected++;
                    if(curr_selected >= spell_icons.length) curr_selected = 0;
                    spell_ico.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("spell_"+spell_icons[curr_selected], "drawable", getPackageName())));
                    sp.edit().putInt("curr_selected_img",curr_selected).commit();
                }catch(Exception e){}
            }
        });

        final EditText dialog_edittext = (EditText) dialog.findViewById(R.id.dialog_edittext);
        dialog_edittext.setTypeface(def_typ);

        try{
            dialog_edittext.setText(sp.getString("spell_"+curr_spell+"_txt",""));
        }catch(Exception e){}

        dialog.findViewById(R.id.create_spell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String spell_txt = dialog_edittext.getText().toString();
                if(spell_txt.length() > 1){
                    try{
                        Log.d("com.example.blessings","Curr custom is: "+curr_spell.replace("custom_",""));
                        // curr_spell must look like custom_N. Any other value makes
                        // Integer.valueOf throw; the exception is swallowed, nothing is saved and
                        // the dialog stays open.
                        int curr_custom = Integer.valueOf(curr_spell.replace("custom_",""));
                        sp.edit().putString("spell_custom_"+curr_custom+"_txt", spell_txt).commit();
                        int selected_img = sp.getInt("curr_selected_img",0);
                        sp.edit().putString("spell_custom_"+curr_custom+"_img", spell_icons[selected_img]).commit();


                        // Page 1 uses the unsuffixed keys, and later pages append the page number.
                        // For example, page 3 gives curr_focus_spell3 and curr_intensity_spell3.
                        int curr_page = sp.getInt("curr_spell_page",1);
                        String focus_key = "curr_focus_spell",intensity_key = "curr_intensity_spell";
                        if(curr_page > 1){
                            focus_key += curr_page;
                            intensity_key += curr_page;
                        }
                        // Editing a spell resets its focus to 5 and its intensity to 0 on the
                        // current page.
                        sp.edit().putInt(focus_key,5).commit();
                        sp.edit().putInt(intensity_key,0).commit();

                        hideDialog();

                        showProtectionDialog("spell");

                    }catch(Exception e){}

                }else{
                    showMessage(getResources().getString(R.string.spell_length));
                }
            }
        });
        dialog.show();


    }

    public void showOverviewDialog(){

        String dialogTitleStr = getResources().getString(R.string.magic_items);
        View view = createDialog("custom_dialog_overview");
        sp.edit().putString("curr_page", "overview").commit();
        ImageView close_ico = (ImageView) view.findViewById(R.id.close_dialog);
        close_ico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interstitial is requested before leaving the overview.
                show_inters_new();
                onBackPressed();
            }
        });

        TextView dialogTitle = (TextView) view.findViewById(R.id.dialogTitleSettings);
        Typeface def_typ = UtilMethods.getDefaultTypeface(this);
        Typeface awe_typ= UtilMethods.getAwesomeTypeface(this);
        dialogTitle.setText(dialogTitleStr);
        dialogTitle.setTypeface(def_typ, Typeface.BOLD);

        dialogTitle.setShadowLayer(4.5f, 2f, 2f, Color.WHITE);

        int width_traveler4 = getResources().getDimensionPixelOffset(R.dimen.widthButton4);
        int width_traveler2 = getResources().getDimensionPixelOffset(R.dimen.widthButton2);

        // This overview has only three items, so the fourth slot is hidden.
        view.findViewById(R.id.linear_traveler4).setVisibility(View.GONE);

        String[] protections = new String[]{"amu","ring","shield"};

        // Views are numbered from 1 (traveler1, tv_amount1, linear_traveler1), and i-1 maps each
        // number to its protection.
        for(int i =1; i<=3;i++){
            final String final_protection = protections[i-1];
            final ImageView traveler_icon = (ImageView) view.findViewById(getResources().getIdentifier("traveler"+i, "id", getPackageName()));

            traveler_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProtectionDialog(final_protection);
                }
            });

            // Items with a 0% share are drawn half transparent.
            if(sp.getInt("share_"+final_protection,0) == 0){
                traveler_icon.setAlpha(0.5f);
            }else{
                traveler_icon.setAlpha(1f);
            }

            // String literals are interned, so == matches here, because final_protection always
            // comes from the literal array above.
            if(final_protection == "shield"){
                int padding_normal = getResources().getDimensionPixelOffset(R.dimen.paddingButton2);
                LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) traveler_icon.getLayoutParams();
                lParams.setMargins(padding_normal, padding_normal*2,padding_normal,0);
                traveler_icon.setLayoutParams(lParams);
            }

            // The image number defaults to 1. For example, "ring" with curr_ring unset loads
            // folder + "ring1.png".
            load_remote_img(folder+final_protection+sp.getInt("curr_"+final_protection,1)+".png",traveler_icon);
            TextView tv_amount = (TextView) view.findViewById(getResources().getIdentifier("tv_amount"+i, "id", getPackageName()));
            tv_amount.setText(sp.getInt("share_"+final_protection,0)+"%");
            tv_amount.setTypeface(awe_typ, Typeface.BOLD);
            tv_amount.setShadowLayer(4.5f, 2f, 2f, Color.BLACK);

            LinearLayout linear_traveler = (LinearLayout) view.findViewById(getResources().getIdentifier("linear_traveler" + i, "id", getPackageName()));
            int curr_has_rune = check_has_rune(final_protection);
            if(curr_has_rune > 0) {
                Log.d("com.example.blessings", "Adding rune view");
                try {
                    ImageView item_rune_ico = new ImageView(this);
                    item_rune_ico.setImageResource(getResources().getIdentifier("rune" + curr_has_rune, "drawable", getPackageName()));
                    int textdimen2 = getResources().getDimensionPixelOffset(R.dimen.textdimen2);

                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                            textdimen2,
                            textdimen2
                    );
                    lp2.gravity = Gravity.LEFT;

                    // Right and bottom margins equal to minus the icon size give the rune no net
                    // footprint. Added at index 0, it overlays the item instead of pushing it
                    // aside.
                    int padding2 = -textdimen2;
                    lp2.setMargins(0, 0, padding2, padding2);
                    item_rune_ico.setLayoutParams(lp2);
                    item_rune_ico.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    if(linear_traveler != null)
                        linear_traveler.addView(item_rune_ico, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Each slot is resized to widthButton4 wide by widthButton2 tall on the square item
            // background.
            if(linear_traveler != null){
                LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) linear_traveler.getLayoutParams();
                lparams.width=width_traveler4;
                lparams.height=width_traveler2;
                linear_traveler.setBackground(getResources().getDrawable(R.drawable.back_item_sq));
                linear_traveler.setLayoutParams(lparams);
                linear_traveler.setGravity(Gravity.LEFT);

            }

        }

        TextView dialog_desc_txt = (TextView) view.findViewById(R.id.text_desc);
        dialog_desc_txt.setTypeface(def_typ);

        displayAd(view);
    }

    /**
     * The aura entry point shares the protection flow under the "element" key.
     */
    public void showDialogAura() {
        goto_protection("element");
    }


    public void showOverviewDialog2(){
        // The overview opens only when online or when ad-free mode is active. Otherwise a
        // connection message is shown, and its wording depends on valid_country.
        if(CallPhpServer.isOnline(activity) || isAdFreeActive(activity)){
            String dialogTitleStr = getResources().getString(R.string.overview);
            View view = createDialog("custom_dialog_overview");
            sp.edit().putString("curr_page", "overview").commit();
            ImageView close_ico = (ImageView) view.findViewById(R.id.close_dialog);
            close_ico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show_inters_new();

                    dismissDialog();
                }
            });

            TextView dialogTitle = (TextView) view.findViewById(R.id.dialogTitleSettings);
            Typeface def_typ = UtilMethods.getDefaultTypeface(this);
            Typeface awe_typ= UtilMethods.getAwesomeTypeface(this);
            dialogTitle.setText(dialogTitleStr);
            dialogTitle.setTypeface(def_typ, Typeface.BOLD);

            dialogTitle.setShadowLayer(3.5f, 2f, 2f, Color.WHITE);

            // Four items fill all four slots, so none is hidden here.
            String[] protections = new String[]{"planet","mineral","plant","candle"};

            for(int i =1; i<=4;i++){
                final String final_protection = protections[i-1];
                final ImageView traveler_icon = (ImageView) view.findViewById(getResources().getIdentifier("traveler"+i, "id", getPackageName()));

                traveler_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goto_protection(final_protection);
                    }
                });

                if(sp.getInt("share_"+final_protection,0) == 0){
                    traveler_icon.setAlpha(0.5f);
                }else{
                    traveler_icon.setAlpha(1f);
                }

                load_remote_img(folder+final_protection+sp.getInt("curr_"+final_protection,1)+".png",traveler_icon);
                TextView tv_amount = (TextView) view.findViewById(getResources().getIdentifier("tv_amount"+i, "id", getPackageName()));
                tv_amount.setText(sp.getInt("share_"+final_protection,0)+"%");
                tv_amount.setTypeface(awe_typ, Typeface.BOLD);
                tv_amount.setShadowLayer(3.5f, 2f, 2f, Color.WHITE);
                int curr_has_rune = check_has_rune(final_protection);
                if(curr_has_rune > 0){
                    Log.d("com.example.blessings","Adding rune view");
                    try{
                        ImageView item_rune_ico = new ImageView(this);
                        item_rune_ico.setImageResource(getResources().getIdentifier("rune"+curr_has_rune, "drawable", getPackageName()));
                        int textdimen2 = getResources().getDimensionPixelOffset(R.dimen.textdimen2);
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                                textdimen2,
                                textdimen2
                        );
                        lp2.gravity = Gravity.LEFT;
                        // The negative icon size makes the overlay match the one in showOverviewDialog.
                        int padding2 = -textdimen2;
                        lp2.setMargins(0, 0, padding2, padding2);
                        item_rune_ico.setLayoutParams(lp2);
                        item_rune_ico.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        LinearLayout linear_traveler = (LinearLayout) view.findViewById(getResources().getIdentifier("linear_traveler"+i, "id", getPackageName()));
                        linear_traveler.addView(item_rune_ico, 0);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
            }

            TextView dialog_desc_txt = (TextView) view.findViewById(R.id.text_desc);
            dialog_desc_txt.setText(getResources().getString(R.string.talisman_desc));
            dialog_desc_txt.setTypeface(def_typ);

            displayAd(view);
        }else{
            if(sp.getBoolean("valid_country", false))
                showMessage(getResources().getString(R.string.check_connex2));
            else
                showMessage(getResources().getString(R.string.check_connex));
        }

    }


    /**
     * Only these four identifiers return true; any other value, including an empty one, returns
     * false.
     */
    public boolean is_protection_change_img(String iden){
        switch(iden){
            case "intell":
            case "wisdom":
            case "learn":
            case "knowledge":
                return true;
            default:
                return false;
        }
    }

    public void showEnergyDistribution() {

        // Builds the energy distribution dialog: one icon and percentage per entry, plus the sum
        // of positive shares.
        final View view = createDialog("dialog_energy_share");
        // The current page is saved before the dialog is filled.
        sp.edit().putString("curr_page", "overview").commit();

        ((ImageView) view.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interstitial is requested before the dialog closes.
                show_inters_new();
                dismissDialog();
            }
        });
        Typeface default_font = UtilMethods.getDefaultTypeface(this);
        TextView tv_title_dialog = (TextView) view.findViewById(R.id.dialogTitleSettings);
        tv_title_dialog.setTypeface(default_font, Typeface.BOLD);
        tv_title_dialog.setShadowLayer(4, 1, 1, Color.WHITE);

        ((TextView) view.findViewById(R.id.total_shared)).setTypeface(default_font);
        ((TextView) view.findViewById(R.id.total_shared)).setShadowLayer(4.5f, 1, 1, Color.WHITE);

        view.findViewById(R.id.layout_total).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessage(getResources().getString(R.string.total_energy));
            }
        });

        ((TextView) view.findViewById(R.id.text_desc)).setTypeface(default_font);

        GridLayout grid = (GridLayout) view.findViewById(R.id.grid_layout);
        int icon_size = activity.getResources().getDimensionPixelOffset(R.dimen.icon_dimen2);
        int padding = activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton) / 2;
        ArrayList<String> names = new ArrayList<>();
        String[] array_names = new String[]{
                "planet",
                "mineral",
                "plant",
                "candle",
                "amu",
                "ring",
                "shield",
                "element",
                "spell",
                "spell2",
                "spell3",
                "birds",
                "pastfuture",
                "duhnnae",
                "universe",
                "ocean",
                "nature",
                "human",
                "dimension",
                "minerals",
                "insects",
                "family",
                "earth",
                "charm",
                "fear",
                "dark",
                "disease",
                "emotions",
                "energy_entities",
                "wisdom",
                "knowledge",
                "attention",
                "intell",
                "patience",
                "learn",
                "comprehension",
                "focus2",
                "percep",

                "custom",
                "custom2",
                "custom3"

        };
        for (int i = 0; i < array_names.length; i++) {
            names.add(array_names[i]);
        }
        int amount_user_shared_social_media = sp.getInt("amount_user_shared_energy", 1);
        // Only user shares that currently hold energy are listed
        for (int i = 1; i <= amount_user_shared_social_media; i++) {
            // User shares are numbered from 1 up to the stored count. The count defaults to 1, so
            // user_shared_energy_1 is always checked.
            String temp_name = "user_shared_energy_" + i;
            int base_energy = sp.getInt("share_" + temp_name, 0);
            if (base_energy > 0) {
                names.add(temp_name);
            }
        }
        int counter = 0;
        int amount_total = 0;
        for (String name : names) {

            int base_energy = sp.getInt("share_" + name, 0);
            // Only positive shares count toward the total. Negative ones are still listed, in red.
            // For shares 5, -3 and 2 the total is 7.
            amount_total = base_energy > 0 ? amount_total + base_energy : amount_total;
            LinearLayout layout_shared_item = new LinearLayout(activity);
            layout_shared_item.setOrientation(LinearLayout.HORIZONTAL);
            ViewGroup.LayoutParams layout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout_shared_item.setLayoutParams(layout_params);
            grid.addView(layout_shared_item);


            ImageView iv_icon = new ImageView(activity);
            ViewGroup.LayoutParams iv_icon_params = new ViewGroup.LayoutParams(icon_size, icon_size);
            iv_icon.setLayoutParams(iv_icon_params);

            iv_icon.setPadding(padding, padding, 0, padding);
            int res_id = 0;
            boolean enabled_click_method = false;
            String final_name = "";
            String final_res_str_name = "";
            // The icon rule depends on the position in names, so reordering array_names changes
            // icons. Indices 0-7 (planet to element) show their current-level image. Indices 8-10
            // are the spells. Indices 11-22 (birds to earth) use "energy_" images. From 23 (charm)
            // on, each name is handled by name.
            if (counter < 8) {
                // The first entries show the image of their current level
                final_name = name;
                int curr = sp.getInt("curr_" + name, 1);
                res_id = getResources().getIdentifier(name + curr, "drawable", getPackageName());
                enabled_click_method = false;
            } else {

                // The spell check comes before the index check, so spell, spell2 and spell3 never
                // get an "energy_" icon.
                if (!name.contains("spell")) {
                    if (counter < 23) {
                        res_id = getResources().getIdentifier("energy_" + name, "drawable", getPackageName());
                        enabled_click_method = true;
                        final_name = name;
                    } else {
                        if (!name.contains("user_shared_energy_")) {
                            if (name.contains("entities")) {
                                final_name = "entities";
                                res_id = getResources().getIdentifier(final_name, "drawable", getPackageName());
                                enabled_click_method = true;
                            } else if (name.equals("charm")) {
                                // Charm gets a fixed image and no click listener.
                                final_name = "papyr1";
                                res_id = getResources().getIdentifier(final_name, "drawable", getPackageName());

                            } else if (name.equals("custom")) {
                                // A user label stored under "<name>_share" takes priority. An
                                // empty label falls back to the built-in string.
                                final_res_str_name = sp.getString(name + "_share", "");
                                if (final_res_str_name.length() == 0) {
                                    final_res_str_name = getResources().getString(R.string.shared_energy);
                                }
                                final_name = "shared";
                                res_id = getResources().getIdentifier(final_name, "drawable", getPackageName());
                                enabled_click_method = true;
                            } else if (name.equals("custom2")) {
                                final_res_str_name = sp.getString(name + "_share", "");
                                if (final_res_str_name.length() == 0) {
                                    final_res_str_name = getResources().getString(R.string.fight_energy);
                                }
                                final_name = "fight";
                                res_id = getResources().getIdentifier(final_name, "drawable", getPackageName());
                                enabled_click_method = true;
                            } else if (name.equals("custom3")) {
                                final_res_str_name = sp.getString(name + "_share", "");
                                if (final_res_str_name.length() == 0) {
                                    final_res_str_name = getResources().getString(R.string.skills_energy);
                                }
                                final_name = "skills";
                                res_id = getResources().getIdentifier(final_name, "drawable", getPackageName());
                                enabled_click_method = true;
                            } else {
                                final_name = name;
                                int share = sp.getInt("share_" + name, 0);
                                // Protection icons switch to their "2" image once the share
                                // reaches 5. For example, "ring" becomes "ring2".
                                if (is_protection_change_img(name)) {

                                    if (share >= MIN_CHANGE_IMG) {

                                        final_name += "2";
                                    }
                                }
                                res_id = getResources().getIdentifier(final_name, "drawable", getPackageName());
                                enabled_click_method = true;
                            }


                        } else {

                            // The avatar key reuses the share's number, so user_shared_energy_3
                            // reads selected_avatar_share_3, defaulting to avatar 1.
                            String temp_avatar = "selected_avatar_share_" + name.replace("user_shared_energy_", "");


                            int selected_avatar = sp.getInt(temp_avatar, 1);


                            res_id = getResources().getIdentifier("avatar" + selected_avatar, "drawable", getPackageName());
                            final_res_str_name = sp.getString(name, "");
                            enabled_click_method = true;
                            final_name = name;
                        }

                    }
                } else {
                    String curr_spell_name = "curr_" + name;

                    String spell_img = sp.getString(curr_spell_name, "shield");
                    // Custom spells store their image separately under spell_<name>_img. Unset
                    // values fall back to shield.
                    if (spell_img.contains("custom")) {

                        spell_img = sp.getString("spell_" + spell_img + "_img", "shield");
                    }
                    Log.d("com.example.blessings", "Curr spell icon: " + spell_img);
                    res_id = getResources().getIdentifier("spell_" + spell_img, "drawable", getPackageName());
                    enabled_click_method = false;
                }
            }


            if (enabled_click_method) {
                final String final_name_intern = final_name;
                final String final_res_str_name_intern = final_res_str_name;
                layout_shared_item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // A custom label is shown if there is one. Otherwise the
                        // "energy_<final_name>" string is shown, and nothing is shown when that
                        // resource does not exist.
                        String intern_final_name = "energy_" + final_name_intern;
                        if (final_res_str_name_intern.length() > 0) {
                            showMessage(final_res_str_name_intern);
                        } else {
                            int res_id = getResources().getIdentifier(intern_final_name, "string", getPackageName());
                            if (res_id > 0) {
                                showMessage(getResources().getString(res_id));
                            }
                        }
                    }
                });
            }
            // getIdentifier returns 0 for a missing drawable, and the icon is then left empty.
            if (res_id > 0) {
                iv_icon.setImageDrawable(getResources().getDrawable(res_id));
            }
            TextView tv_amount = new TextView(activity);
            LinearLayout.LayoutParams tv_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            int padding_left = getResources().getDimensionPixelOffset(R.dimen.paddingButton);
            tv_amount.setLayoutParams(tv_layout_params);
            tv_amount.setGravity(Gravity.CENTER);
            // The negative left padding pulls the amount text toward the icon by half the button
            // padding.
            tv_amount.setPadding(-padding_left / 2, 0, 0, 0);
            tv_amount.setTextColor(getResources().getColor(R.color.white));
            if (base_energy < 0) {
                tv_amount.setTextColor(getResources().getColor(R.color.red));
            }
            tv_amount.setTypeface(default_font);
            // getDimension gives pixels, and dividing by density undoes the scaling, so the text
            // size matches the dimension's dp value on every screen.
            tv_amount.setTextSize(activity.getResources().getDimension(R.dimen.fab_margin) / activity.getResources().getDisplayMetrics().density);
            tv_amount.setText(" " + base_energy + "%");
            tv_amount.setShadowLayer(5, 1, 1, getResources().getColor(R.color.yellow));

            layout_shared_item.addView(iv_icon);
            layout_shared_item.addView(tv_amount);
            counter++;

        }
        ((TextView) view.findViewById(R.id.total_shared)).setText(String.valueOf(amount_total));

        displayAd(view);
    }


    /**
     * Returns the first rune slot (1-4) whose stored name equals check_name, or 0 when none does.
     */
    public int check_has_rune(String check_name) {
        for (int i = 1; i <= NUM_RUNES; i++) {
            String temp = sp.getString("curr_rune" + i, "");

            if (temp.equals(check_name)) {
                return i;
            }

        }


        return 0;
    }

    public void goto_protection(String prot_name) {
        // The first visit to a protection that has never been changed opens the chooser. Later
        // visits open the protection dialog.
        if (!sp.getBoolean(prot_name + "_change", false)) {

            showDialogChooseSwitch(prot_name);
            return;
        }
        showProtectionDialog(prot_name);

    }

    /**
     * The keys embed curr_offering. For name "offer" and offering 2 they become offer2_change,
     * last_offer2 and curr_offer2.
     */
    public void change_offering(String name, int position_curr) {
        int curr_offering = sp.getInt("curr_offering", 1);
        sp.edit().putBoolean(name + curr_offering + "_change", true).commit();
        // The unlock time is set 25 000 to 74 999 ms ahead when TIME_TO_NEW_ENHACE is 100 000: now
        // + T/4 + nextInt(T/2). The cast applies before the division, so T must fit in an int and
        // be at least 2, or nextInt throws.
        sp.edit().putLong("last_" + name + curr_offering, System.currentTimeMillis() + TIME_TO_NEW_ENHACE / 4 + new Random().nextInt((int) TIME_TO_NEW_ENHACE / 2)).commit();
        sp.edit().putInt("curr_" + name + curr_offering, position_curr).commit();

        // A string resource named "<name>_changed" must exist. getIdentifier returns 0 otherwise,
        // and getString(0) throws.
        int changed_text_res_id = getResources().getIdentifier(name + "_changed", "string", getPackageName());
        getResources().getString(changed_text_res_id);


        hideDialog();
        showOffering();

    }

    public void change_protection(String name, int position_curr) {


        // Any name containing "offer" goes to change_offering. Its keys carry the current offering
        // number, and no sound is played.
        if (name.contains("offer")) {
            change_offering(name, position_curr);
            return;
        }
        sp.edit().putBoolean(name + "_change", true).commit();
        sp.edit().putLong("last_" + name, System.currentTimeMillis() + TIME_TO_NEW_ENHACE / 4 + new Random().nextInt((int) TIME_TO_NEW_ENHACE / 2)).commit();
        sp.edit().putInt("curr_" + name, position_curr).commit();

        int changed_text_res_id = getResources().getIdentifier(name + "_changed", "string", getPackageName());
        getResources().getString(changed_text_res_id);
        try {
            if (sp.getBoolean("sound_active", true)) {
                soundpool.play(magic2_id, sound_volume, sound_volume, 0, 0, 1.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        hideDialog();
        showProtectionDialog(name);

    }

    public void change_spell(final String name, final int position_curr) {

        boolean can_select = true;
        // A spell already held in any of the three slots is refused, and no energy is taken.
        for (int i = 1; i <= 3; i++) {
            String temp_spell_img = sp.getString("curr_spell" + i, "");
            if (temp_spell_img.equals(name)) {
                can_select = false;
            }
        }
        if (!can_select) {

            showMessage(getResources().getString(R.string.spell_already_casted));
            return;
        }


        final Dialog dialog_confirm = new Dialog(activity, R.style.FullHeightDialog);

        // The flags are applied to the decor view before the content is set, so the confirmation
        // opens full screen.
        dialog_confirm.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog_confirm.setContentView(R.layout.custom_dialog_confirm);
        dialog_confirm.setCanceledOnTouchOutside(true);

        ((TextView) dialog_confirm.findViewById(R.id.tv1)).setTypeface(UtilMethods.getDefaultTypeface(activity));
        ((TextView) dialog_confirm.findViewById(R.id.tv1)).setText(getResources().getString(R.string.confirm3));

        ((TextView) dialog_confirm.findViewById(R.id.tv2)).setTypeface(UtilMethods.getDefaultTypeface(activity));
        ((TextView) dialog_confirm.findViewById(R.id.dialog_desc)).setTypeface(UtilMethods.getDefaultTypeface(activity));
        ((TextView) dialog_confirm.findViewById(R.id.dialogTitleSettings)).setTypeface(UtilMethods.getDefaultTypeface(activity));
        ((TextView) dialog_confirm.findViewById(R.id.dialog_desc)).setText(getResources().getString(R.string.confirm2));
        ((TextView) dialog_confirm.findViewById(R.id.dialogTitleSettings)).setText(getResources().getString(R.string.confirm));


        dialog_confirm.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (dialog_confirm != null) {
                        dialog_confirm.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        dialog_confirm.findViewById(R.id.linear_extingue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Casting a spell costs 2 energy
                if (sp.getInt("remain_amount", 100) < COST_SPELL) {
                    showMessage(getResources().getString(R.string.not_enough_energy_2));
                    return;
                }


                try {
                    if (dialog_confirm != null) {
                        dialog_confirm.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Energy is deducted only after confirmation, and before the spell is stored.
                sp.edit().putInt("remain_amount", sp.getInt("remain_amount", 100) - COST_SPELL).commit();
                refreshAmountLeft();

                change_spell_confirm(name, position_curr);



            }
        });

        dialog_confirm.findViewById(R.id.linear_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (dialog_confirm != null) {
                        dialog_confirm.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog_confirm.show();

    }

    public void change_spell_confirm(String spell_name, int spell_page) {

        // The change flag and unlock time are written before the slot itself.
        sp.edit().putBoolean("spell_change", true).commit();

        sp.edit().putLong("last_spell", System.currentTimeMillis() + TIME_TO_NEW_ENHACE / 4 + new Random().nextInt((int) TIME_TO_NEW_ENHACE / 2)).commit();
        // Page 1 also keeps the unsuffixed keys curr_spell, curr_focus_spell and
        // curr_intensity_spell. Other pages only use keys with the page number appended.
        if (spell_page ==1) {
            sp.edit().putString("curr_spell", spell_name).commit();
        }
        // This writes curr_spell1 for page 1 too, so the duplicate check in change_spell covers
        // every page.
        sp.edit().putString("curr_spell" + spell_page, spell_name).commit();

        int changed_text_res_id = getResources().getIdentifier("spell_changed", "string", getPackageName());
        getResources().getString(changed_text_res_id);

        if (spell_page == 1) {
            // The focus value is drawn from 1 to AMOUNT_FOCUS_INCREASE inclusive.
            // AMOUNT_FOCUS_INCREASE must be positive before this runs, because nextInt throws on a
            // bound of zero or less.
            sp.edit().putInt("curr_focus_spell", new Random().nextInt(AMOUNT_FOCUS_INCREASE) + 1).commit();
        } else {
            sp.edit().putInt("curr_focus_spell" + spell_page, new Random().nextInt(AMOUNT_FOCUS_INCREASE) + 1).commit();
        }

        if (spell_page == 1) {
            sp.edit().putInt("curr_intensity_spell", 1).commit();
        } else {
            sp.edit().putInt("curr_intensity_spell" + spell_page, 1).commit();
        }

        sp.edit().putInt("curr_spell_page", spell_page).commit();

        // The current dialog is closed before the spell dialog is reopened with the new slot
        // values.
        dismissDialog();

        showProtectionDialog("spell");

        // amount_spells grows by one at most per cast. Casting on page 3 when it is 1 leaves it at
        // 2, not 3.
        if (sp.getInt("amount_spells", 1) < spell_page) {

            sp.edit().putInt("amount_spells", sp.getInt("amount_spells", 1) + 1).commit();
        }
        try {

            if (sp.getBoolean("sound_active", true)) {
                soundpool.play(spell_id, sound_volume, sound_volume, 0, 0, 1.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds the dialog for one sku. The user can either buy the item or raise its stored progress
     * by focusing on it, with a cooldown between focuses. The sku's substrings pick the title, the
     * text, the cooldown key and the picture.
     */
    public void showPurchaseItemDialog(final String sku) {
        Typeface typeface1;
        View dialog = createDialog("custom_dialog_blessing");

        ImageView ic_close = (ImageView) dialog.findViewById(R.id.close_dialog);
        ic_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The interstitial is requested before the dialog is hidden.
                show_inters_new();
                hideDialog();
            }
        });

        String title = getResources().getString(R.string.purchase_item);
        // Title uses the first matching substring. The "unlock" title is set only in the
        // description chain below, and only when no earlier branch matched.
        if(sku.contains("spell")){
            title = getResources().getString(R.string.purchase_item2);
        } else if(sku.contains("planet")){
            title = getResources().getString(R.string.purchase_item3);
        } else if(sku.contains("offer")){
            title = getResources().getString(R.string.purchase_item4);
        }

        TextView tv_msg = (TextView) dialog.findViewById(R.id.editTextBody);
        tv_msg.setText(getResources().getString(R.string.purchase_item_desc));

        // Spell items also get a square picture, widthButton4 on each side, with even padding.
        if(sku.contains("spell")){
            tv_msg.setText(getResources().getString(R.string.purchase_item2_desc));
            dialog.findViewById(R.id.view_purchased).setBackground(getResources().getDrawable(R.drawable.back_item3));

            int widthButton4 = activity.getResources().getDimensionPixelOffset(R.dimen.widthButton4);
            int paddingButton = activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton);

            ViewGroup.LayoutParams params = dialog.findViewById(R.id.view_purchased).getLayoutParams();
            params.width = widthButton4;
            params.height = widthButton4;
            dialog.findViewById(R.id.view_purchased).setPadding(paddingButton,paddingButton,paddingButton,paddingButton);

            dialog.findViewById(R.id.view_purchased).setLayoutParams(params);

        } else if(sku.contains("planet")){
            tv_msg.setText(getResources().getString(R.string.purchase_item3_desc));
        } else if(sku.contains("offer")){
            tv_msg.setText(getResources().getString(R.string.purchase_item4_desc));
        } else if(sku.contains("unlock")) {
            tv_msg.setText(getResources().getString(R.string.purchase_all_desc));
            title = getResources().getString(R.string.purchase_all);
        }
        TextView tv_title = (TextView) dialog.findViewById( R.id.dialogTitleSettings);
        typeface1 = UtilMethods.getDefaultTypeface(this);
        Typeface awesome_typeface = UtilMethods.getAwesomeTypeface(this);

        tv_title.setText(title);
        tv_title.setTypeface(awesome_typeface, Typeface.BOLD);
        tv_title.setShadowLayer(3.5f, 2, 2, Color.WHITE);
        tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.default_button_text_size));
        tv_msg.setTypeface(typeface1);

        // Progress is stored per sku under "progress_" plus the sku and starts at 0. The click
        // handler below reads it again from storage rather than reusing this value.
        final int amount_progress = sp.getInt("progress_"+sku,0);

        final ProgressBar bless_progress = (ProgressBar)dialog.findViewById( R.id.firstBar);
        // Any failure while styling the percentage label or tinting the bar is ignored, so
        // setProgress below still runs.
        try{
               ((TextView) dialog.findViewById(R.id.amount_progress)).setTypeface(typeface1);
               ((TextView) dialog.findViewById(R.id.amount_progress)).setShadowLayer(4.5f, 3, 3, Color.BLACK);
               ((TextView) dialog.findViewById(R.id.amount_progress)).setText(String.valueOf(amount_progress)+"%");
               bless_progress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progress), PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {

        }
        bless_progress.setProgress(amount_progress);

        ((TextView) dialog.findViewById(R.id.tv_progress)).setTypeface(typeface1);
        ((TextView) dialog.findViewById(R.id.tv_progress)).setText(String.valueOf(amount_progress)+"%");
        ((TextView) dialog.findViewById(R.id.tv_progress)).setShadowLayer(4f, 1, 1, Color.BLACK);
        ((TextView) dialog.findViewById(R.id.dialogButtonUpgrade)).setShadowLayer(4f, 1, 1, Color.BLACK);

        final LinearLayout linear_increase = (LinearLayout) dialog.findViewById(R.id.linear_increase);
        linear_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cooldown key comes from the first substring that matches, so the order of
                // these checks decides it. A sku containing both "spell" and "offer" uses the
                // spell key. Skus matching none share "last_item_focus", and so share one
                // cooldown.
                String last_item_focus = "last_item_focus";
                if(sku.contains("spell")){
                    last_item_focus = "last_item_focus_spell";
                } else if(sku.contains("planet")){
                    last_item_focus = "last_item_planet_focus";
                } else if(sku.contains("ring")){
                    last_item_focus = "last_item_ring_focus";
                } else if(sku.contains("amu")){
                    last_item_focus = "last_item_amu_focus";
                } else if(sku.contains("plant")){
                    last_item_focus = "last_item_plant_focus";
                } else if(sku.contains("shield")){
                    last_item_focus = "last_item_shield_focus";
                } else if(sku.contains("element")){
                    last_item_focus = "last_item_element_focus";
                } else if(sku.contains("mineral")){
                    last_item_focus = "last_item_mineral_focus";
                } else if(sku.contains("candle")){
                    last_item_focus = "last_item_candle_focus";
                } else if(sku.contains("offer")){
                    last_item_focus = "last_item_offer_focus";
                }

                // The stored value is the time of the next allowed focus
                long millisleft = System.currentTimeMillis() - sp.getLong(last_item_focus,0);
                // The stored value is the earliest time of the next focus, so this difference is
                // negative while the cooldown runs. A missing key reads as 0 and always passes. In
                // the else branch, Math.abs turns the negative gap into the time still left.
                if(millisleft>=-1){
                    // Starts a 100 second cooldown for this focus key, measured from now.
                    sp.edit().putLong(last_item_focus,(System.currentTimeMillis()+(100*1000))).commit();
                    // Each focus adds 8 to 25 points, since nextInt(18) gives 0..17. The sum is
                    // not capped: 95 plus 20 stores 115.
                    sp.edit().putInt("progress_"+sku,sp.getInt("progress_"+sku,0) + (new Random().nextInt(18)+8)).commit();
                    int amount_progress = sp.getInt("progress_"+sku,0);
                    bless_progress.setProgress(amount_progress);
                    ((TextView) dialog.findViewById(R.id.tv_progress)).setText(String.valueOf(amount_progress)+"%");

                    // The sku unlocks once progress reaches 100, and any overshoot counts.
                    // Clearing "set_ondismiss" undoes the value written when the dialog opened.
                    if(amount_progress>=100){
                        sp.edit().putString("set_ondismiss","").commit();
                        sp.edit().putBoolean("unlock_"+sku,true).commit();
                        sp.edit().putInt("last_dialog",0).commit();
                        hideDialog();
                        showMessage(getResources().getString(R.string.item_activated));
                    }
                    // The focus button is dimmed after each accepted focus.
                    linear_increase.setAlpha(ALPHA_NO_PREMIUM);

                } else {
                    showMessage(getResources().getString(R.string.next_focus2)+"\n\n"+UtilMethods.getTimeLeftUpdate(activity,Math.abs(millisleft)));
                }
            }
        });

        linear_increase.setVisibility(View.VISIBLE);
        linear_increase.setGravity(Gravity.LEFT);

        ViewGroup.LayoutParams params = linear_increase.getLayoutParams();
        params.width = activity.getResources().getDimensionPixelOffset(R.dimen.widthButton);
        params.height = activity.getResources().getDimensionPixelOffset(R.dimen.play_button_dimen);
        linear_increase.setLayoutParams(params);

        linear_increase.setBackground(getResources().getDrawable(R.drawable.button_back2));


        final ImageView view = (ImageView) dialog.findViewById( R.id.view_purchased);
        dialog.findViewById( R.id.view_purchased).setVisibility(View.VISIBLE);

        ImageView view_incre = (ImageView) dialog.findViewById( R.id.view_incre);


        // Custom skus take their image name from the stored "<sku>_img" value, prefixed with
        // "spell_". All other skus use their own name, so "ring3" loads folder plus "ring3.png".
        if(sku.contains("custom_")){
            try{
                load_remote_img(folder + "spell_" + sp.getString(sku + "_img","") + ".png" ,view );
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            load_remote_img(folder + sku + ".png" ,view );

        }
        dialog.findViewById( R.id.layout_prog).setVisibility(View.VISIBLE);


        final TextView upgrade = (TextView)dialog.findViewById( R.id.dialogButtonUpgrade);
        upgrade.setText(getResources().getString(R.string.aquire));
        upgrade.setGravity(Gravity.CENTER);
        upgrade.setTypeface(typeface1);

        final LinearLayout linear_change  = (LinearLayout) dialog.findViewById(R.id.linear_change);
        final LinearLayout linear_bless  = (LinearLayout) dialog.findViewById(R.id.linear_bless);

        linear_bless.setVisibility(View.GONE);
        linear_change.setVisibility(View.GONE);



        displayAd(dialog);
        // Written last, after the dialog and ad are set up, so it names the sku whose purchase
        // dialog is now showing.
        sp.edit().putString("set_ondismiss", sku).commit();
    }


    /**
     * Shows the view with id "button_" plus label and picks the drawable named label plus level.
     * Levels 2 to 6 map directly; any other value uses level 1. For example, "shield" with 4 gives
     * "shield4", and "shield" with 0 gives "shield1".
     */
    public void set_protection(String label, int level) {
        ImageView view = (ImageView)findViewById(getResources().getIdentifier("button_"+label,"id",getPackageName()));
        view.setVisibility(View.VISIBLE);
        switch (level){
            case 2:
                view.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(label+"2","drawable",getPackageName())));
                break;
            case 3:
                view.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(label+"3","drawable",getPackageName())));
                break;
            case 4:
                view.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(label+"4","drawable",getPackageName())));
                break;
            case 5:
                view.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(label+"5","drawable",getPackageName())));
                break;
            case 6:
                view.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(label+"6","drawable",getPackageName())));
                break;
            default:
                view.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(label+"1","drawable",getPackageName())));
                break;
        }
    }



    public void showMessage(String message)
    {
        // Stores the text while the dialog is open. The dismiss listener clears it again.
        // String.valueOf stores "null" for a null message.
        sp.edit().putString("last_shown_message",String.valueOf(message)).commit();
        Typeface typeface = UtilMethods.getDefaultTypeface(activity);
        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog4);
        // Hides the navigation and status bars for this dialog's window only.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.custom_dialog_info);
        dialog.setCanceledOnTouchOutside(true);

        TextView tv_title = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
        tv_title.setText(activity.getResources().getString(R.string.info));
        tv_title.setTypeface(typeface, Typeface.BOLD);
        ((LinearLayout) dialog.findViewById(R.id.layout_title)).setVisibility(View.GONE);

        TextView tv_msg = (TextView) dialog.findViewById( R.id.editTextBody);
        tv_msg.setText(message);
        tv_msg.setTypeface(typeface);

        ImageView ic_close = (ImageView) dialog.findViewById(R.id.close_dialog);
        ic_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // The reward row appears only when "show_reward" is set and "remain_amount" is below 100.
        // A missing amount reads as 100 and hides the row. The flag is cleared at once, so the row
        // is shown for one message only.
        if(sp.getBoolean("show_reward",false) && sp.getInt("remain_amount",100)<100){
            sp.edit().putBoolean("show_reward",false).commit();
            dialog.findViewById(R.id.separator2).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.linear_ad).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.linear_ad).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    showRewarded();
                }
            });
            dialog.findViewById(R.id.tv_ad_txt).setVisibility(View.VISIBLE);
            ((TextView)dialog.findViewById(R.id.tv_ad_txt)).setTypeface(UtilMethods.getDefaultTypeface(activity));
            ((TextView)dialog.findViewById(R.id.tv_ad)).setTypeface(UtilMethods.getDefaultTypeface(activity));
            ((TextView)dialog.findViewById(R.id.tv_ad)).setShadowLayer(4f, 1, 1, Color.BLACK);

            // The purchase row needs all four conditions. Only e10SkuDetails is checked here, so
            // the second button checks e50SkuDetails itself when clicked.
            if(sp.getInt("show_purchase",0)==1 && mBillingClient!=null && e10SkuDetails!=null && sp.getBoolean("valid_country",false)){

                ((TextView)dialog.findViewById(R.id.amount_1)).setTypeface(UtilMethods.getAwesomeTypeface(activity));
                ((TextView)dialog.findViewById(R.id.price_1)).setTypeface(UtilMethods.getDefaultTypeface(activity));
                ((TextView)dialog.findViewById(R.id.price_1)).setShadowLayer(4f, 1, 1, Color.WHITE);
                ((TextView)dialog.findViewById(R.id.amount_2)).setTypeface(UtilMethods.getAwesomeTypeface(activity));
                ((TextView)dialog.findViewById(R.id.price_2)).setTypeface(UtilMethods.getDefaultTypeface(activity));
                ((TextView)dialog.findViewById(R.id.price_2)).setShadowLayer(4f, 1, 1, Color.WHITE);
                ((TextView)dialog.findViewById(R.id.desc_purchase)).setTypeface(UtilMethods.getDefaultTypeface(activity),Typeface.BOLD);
                ((TextView)dialog.findViewById(R.id.desc_purchase)).setShadowLayer(4.5f, 2, 2, Color.YELLOW);

                ((TextView)dialog.findViewById(R.id.price_1)).setText(price_e10);
                dialog.findViewById(R.id.linear_purchase).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.purchase_1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is closed before the billing flow starts. Missing details
                        // open a fresh message dialog with an error instead.
                        if(mBillingClient!=null){

                            try{
                                if(dialog!=null){
                                    dialog.dismiss();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if (e10SkuDetails != null) {
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(e10SkuDetails)
                                        .build();
                                int responseCode =  mBillingClient.launchBillingFlow(activity, billingFlowParams)
                                        .getResponseCode();
                            }else{
                                showMessage(getResources().getString(R.string.error_show_purchase));
                            }
                        }
                    }
                });

                ((TextView)dialog.findViewById(R.id.price_2)).setText(price_e50);
                dialog.findViewById(R.id.purchase_2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mBillingClient!=null){

                            try{
                                if(dialog!=null){
                                    dialog.dismiss();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if (e50SkuDetails != null) {
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(e50SkuDetails)
                                        .build();
                                int responseCode =  mBillingClient.launchBillingFlow(activity, billingFlowParams)
                                        .getResponseCode();
                            }else{
                                showMessage(getResources().getString(R.string.error_show_purchase));
                            }

                        }
                    }
                });
            }

        }

        ImageView icon_hint = (ImageView) dialog.findViewById( R.id.icon_hint);
        icon_hint.setImageDrawable(getResources().getDrawable(R.drawable.info));
        icon_hint.setVisibility(View.VISIBLE);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cleared on every kind of dismissal: the close icon, a touch outside, the reward
                // button or a purchase button.
                sp.edit().putString("last_shown_message","").commit();
            }
        });

        dialog.show();
    }

    public void showBlessingDialog(){

        final Typeface tf = UtilMethods.getDefaultTypeface(activity);

        final View dialog = createDialog("custom_dialog_blessing");

        // The current page name is written synchronously with commit before the dialog is filled.
        sp.edit().putString("curr_page","blessing").commit();

        TextView text = dialog.findViewById(R.id.dialogTitleSettings);
        // The title shows the progress percentage, such as "40% " followed by the completed
        // string.
        text.setText(sp.getInt("current_bless_upgrade", 0) + "% "+getResources().getString(R.string.completed));
        text.setTypeface(tf, Typeface.BOLD);


        text.setShadowLayer(4.5f,3,3, Color.WHITE);

        TextView div_txt = dialog.findViewById(R.id.editTextBody);
        div_txt.setText(getResources().getString(R.string.current_bless));
        div_txt.setTypeface(tf);

        ImageView close = dialog.findViewById(R.id.close_dialog);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_inters_new();
                onBackPressed();
            }
        });

        ImageView icon_hint = dialog.findViewById(R.id.icon_hint);
        icon_hint.setImageDrawable(getResources().getDrawable(R.drawable.info));
        icon_hint.setVisibility(View.GONE);

        LinearLayout layout_title = dialog.findViewById(R.id.layout_title);
        layout_title.setVisibility(View.VISIBLE);


        TextView dialogButtonShare = dialog.findViewById(R.id.dialogButtonShare);
        dialogButtonShare.setTypeface(tf);
        dialogButtonShare.setShadowLayer(4,1,1,Color.BLACK);
        LinearLayout linearButtonShare = dialog.findViewById(R.id.linear_bless);
        linearButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethods.shareBlessing(sp.getString("curr_blessing",""), activity);

            }
        });
        TextView dialogButtonChange = dialog.findViewById(R.id.dialogButtonChange);
        dialogButtonChange.setTypeface(tf);
        dialogButtonChange.setShadowLayer(4,1,1,Color.BLACK);
        LinearLayout linear_change = dialog.findViewById(R.id.linear_change);
        linear_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                showDialogChooseBlessing();
            }
        });

        TextView dialogButtonUpgrade = dialog.findViewById(R.id.dialogButtonUpgrade);
        dialogButtonUpgrade.setTypeface(tf);
        dialogButtonUpgrade.setShadowLayer(4,1,1,Color.BLACK);

        LinearLayout linear_increase = dialog.findViewById(R.id.linear_increase);
        linear_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( sp.getLong("last_upgrade",0)==0) {
                    sp.edit().putLong("last_upgrade",0).commit();
                }
                // Math.abs measures distance from the last upgrade in either direction, so a clock
                // set backwards still has to move the full interval away. When last_upgrade is
                // still 0, the distance is the whole epoch time, so the first upgrade is always
                // allowed.
                if(Math.abs(sp.getLong("last_upgrade",0) - System.currentTimeMillis())>TIME_TO_NEW_ENHACE){
                    int curr_progress = sp.getInt("current_bless_upgrade", 0);
                    // Progress is treated as finished at 100, and no upgrade starts from there.
                    if(curr_progress<100) {
                        hideDialog();
                        startUpgradeProcess();
                    } else {
                        showCustomToast( getResources().getString(R.string.blessing_complete));
                    }
                } else {
                    // This is the remaining wait in milliseconds. For example, an upgrade 40000 ms
                    // ago leaves 100000 - 40000 = 60000 ms.
                    long time = TIME_TO_NEW_ENHACE - Math.abs(sp.getLong("last_upgrade",0) - System.currentTimeMillis());

                    showMessage( getResources().getString(R.string.time_next_rise)+":\n\n"
                            +  UtilMethods.getTimeLeftUpdate(activity, time));
                }

            }
        });

        // At 100% or more, the upgrade button is hidden and the body switches to the completed
        // message.
        if(sp.getInt("current_bless_upgrade", 0)>=100){
            linear_increase.setVisibility(View.GONE);
            div_txt.setText(getResources().getString( R.string.blessing_complete));
        }

        displayAd(dialog);

    }


    public void showDialogChooseCharm(){
        final Typeface tf = UtilMethods.getDefaultTypeface(activity);

        final View dialog = createDialog("dialog_choose_charm");

        sp.edit().putString("curr_page","choose_charm").commit();

        TextView text =  dialog.findViewById(R.id.dialogTitleSettings);
        text.setText(activity.getResources().getString(R.string.choose_charm));
        text.setTypeface(tf, Typeface.BOLD);

        ImageView icon_hint = dialog.findViewById(R.id.icon_hint);
        icon_hint.setImageDrawable(getResources().getDrawable( R.drawable.papyr_ico));

        ((TextView)dialog.findViewById(R.id.add_txt)).setTypeface(tf);
        ((TextView)dialog.findViewById(R.id.add_txt)).setShadowLayer(3f,0,0,  Color.BLACK);
        TextView tv_desc = dialog.findViewById(R.id.tv_desc);
        tv_desc.setTypeface(tf);
        tv_desc.setText(getResources().getText(R.string.charm_desc));




        ListView lv = dialog.findViewById(R.id.list_view);
        ArrayList<Charm> c_list = getCharmItems();
        AdapterCharm ap = new AdapterCharm(activity, c_list);
        lv.setAdapter(ap);
        // Returning false lets the list still scroll itself, while its parent is told not to take
        // over the gesture.
        lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        ImageView imgView = dialog.findViewById(R.id.close_dialog);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_inters_new();
                hideDialog();
            }
        });

        dialog.findViewById(R.id.add_charm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                showDialogAddCharm();
            }
        });

        displayAd(dialog);
    }


    public void showEditBlessing(){
        final Typeface tf = UtilMethods.getDefaultTypeface(activity);

        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);

        //to hide navigation buttons
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialog_edit_blessing);

        dialog.setCanceledOnTouchOutside(true);

        EditText dialogDreamBody = dialog.findViewById(R.id.dialogDreamBody);
        dialogDreamBody.setTypeface(tf);
        dialogDreamBody.setText(sp.getString("curr_blessing",""));

        InputFilter[] newFilters = new InputFilter[2];
        newFilters[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // The whole inserted chunk must be a substring of this set to be dropped. A single
                // typed blocked character is removed, but a paste mixing allowed and blocked
                // characters passes as is. Returning "" discards the insertion and null keeps it.
                // This set includes the space, '?' and '¿'.
                if (source != null && "~¡[]()#?¿^|$%&* !\"'\\/".contains(("" + source))) {
                    return "";
                }
                return null;

            }
        };
        // A blessing is capped at 100 characters.
        newFilters[1] = new InputFilter.LengthFilter(100) ;
        dialogDreamBody.setFilters(newFilters);

        dialogDreamBody.setInputType(InputType.TYPE_CLASS_TEXT);

        TextView dialogTitleSettings = dialog.findViewById(R.id.add_txt);
        dialogTitleSettings.setShadowLayer(3f,0,0, Color.BLACK);
        dialogTitleSettings.setTypeface(tf);


        ImageView imgView = dialog.findViewById(R.id.close_dialog);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss may throw if the dialog's window is already gone. The exception is
                // caught so the click does not crash the activity.
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        View bt1 = dialog.findViewById(R.id.add_charm);
        bt1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String new_blessing = dialogDreamBody.getText().toString();
                // At least 3 characters are required before the blessing is saved. Shorter input
                // only shows a message.
                if(new_blessing.length()>2) {
                    sp.edit().putString("curr_blessing", new_blessing).commit();

                    ((TextView)findViewById(R.id.tv_day_blessing)).setText(new_blessing);

                    try {
                        dialog.dismiss();
                    } catch (Exception e){

                    }
                    show_inters_new();
                } else {
                    showMessage(getResources().getString(R.string.blessing_low));
                }


            }
        });

        dialog.show();
    }


    public void  showDialogAddCharm(){
        final Typeface tf = UtilMethods.getDefaultTypeface(activity);

        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);

        //to hide navigation buttons
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.custom_dialog_add_charm);

        dialog.setCanceledOnTouchOutside(true);

        EditText dialogDreamBody = dialog.findViewById(R.id.dialogDreamBody);
        dialogDreamBody.setTypeface(tf);

        InputFilter[] newFilters = new InputFilter[2];
        newFilters[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // This set has no space, '?' or '¿', so charm names may contain them while
                // blessings may not. An inserted text holding any character of the set is dropped.
                for (int i = start; source != null && i < end; i++) {
                    if ("~¡[]()#^|$%&*!\"'\\/".indexOf(source.charAt(i)) >= 0) return "";
                }
                return null;

            }
        };
        // A charm name is capped at 80 characters.
        newFilters[1] = new InputFilter.LengthFilter(80) ;
        dialogDreamBody.setFilters(newFilters);

        TextView dialogTitleSettings = dialog.findViewById(R.id.add_txt);
        dialogTitleSettings.setShadowLayer(3f,0,0, Color.BLACK);
        dialogTitleSettings.setTypeface(tf);


        ImageView imgView = dialog.findViewById(R.id.close_dialog);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        View bt1 = dialog.findViewById(R.id.add_charm);
        bt1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String new_charm = dialogDreamBody.getText().toString();
                if(new_charm.length()>2) {
                    // User charm numbers start at 100 and only grow. The first is stored as
                    // "curr_u_charm100", the next as "curr_u_charm101", and so on.
                    int num = sp.getInt("curr_user_charm_num", 100);
                    sp.edit().putString("curr_u_charm"+ num, new_charm).commit();

                    // The new charm becomes the selected one before the counter moves on. Each
                    // commit writes on its own, so a failure between them can leave the counter
                    // unchanged for an already stored name.
                    sp.edit().putInt("curr_charm",num).commit();
                    sp.edit().putInt("curr_user_charm_num",num+1).commit();
                    try {
                        dialog.dismiss();
                    } catch (Exception e){

                    }
                    showCharm(num);
                } else {
                    showMessage(getResources().getString(R.string.charm_low));
                }


            }
        });

        dialog.show();
    }


    public void  showCandleVidChoose(){
        final Typeface tf = UtilMethods.getDefaultTypeface(activity);
        final View candle = createDialog("dialog_angel_vid_choose");

        sp.edit().putString("curr_page","candle_choose").commit();

        TextView text =  candle.findViewById(R.id.dialogTitleSettings);
        text.setTypeface(tf, Typeface.BOLD);
        text.setText(getResources().getString(R.string.set_candle));
        text.setShadowLayer(3f,0,0, Color.WHITE);

        ImageView imgView = candle.findViewById(R.id.close_dialog);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCandle();
            }
        });

        // The reward option appears only while ads are active and valid_country is set. The same
        // condition makes candles above 6 premium.
        if( !isAdFreeActive(activity)&& sp.getBoolean("valid_country",false)){
            candle.findViewById(R.id.separator3).setVisibility(View.VISIBLE);
            candle.findViewById(R.id.editTextBody).setVisibility(View.VISIBLE);
            candle.findViewById(R.id.linear_reward).setVisibility(View.VISIBLE);
            ((TextView)candle.findViewById(R.id.editTextBody)).setTypeface(tf);
            ((TextView)candle.findViewById(R.id.tv_reward)).setTypeface(tf);
            ((TextView)candle.findViewById(R.id.tv_reward)).setShadowLayer(4f,1,1,Color.BLACK);
            candle.findViewById(R.id.linear_reward).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    hideDialog2();
                    dismissDialog();
                    showDialogRemoveAds();
                }
            });
        }

        // The layout has nine fixed slots. Slots up to NUM_CANDLES are filled and the rest are
        // hidden.
        for(int i=1;i<=9;i++){
            // Slots up to NUM_CANDLES get a thumbnail, a click handler and an optional custom
            // label. Any failure is caught per slot, so one bad resource does not stop the others.
            if(i<=NUM_CANDLES) {
                final int pos_final = i;
                // The view id is resolved by name, "angel_" plus the slot number. If no view is
                // found, the slot is skipped.
                ImageView img = candle.findViewById(getResources().getIdentifier("angel_" + i, "id", getPackageName()));
                if (img != null) {

                    try {

                        // The thumbnail comes from the raw resource "video_candle" plus the same
                        // slot number, so slot and video stay paired.
                        Bitmap bitmap = get_thumb_img( getResources().getIdentifier("video_candle" + i, "raw", getPackageName()));


                        img.setImageBitmap(bitmap);
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // candles above 6 are premium where ads are active
                                if(pos_final>6 && !isAdFreeActive(activity) && sp.getBoolean("valid_country", false)){
                                    showCustomToast( getResources().getString(R.string.available_premium));
                                } else {
                                    // The chosen slot number from 1 to 9 is saved before
                                    // showCandle runs, so the candle shown matches the pick.
                                    sp.edit().putInt("curr_sel_candle", pos_final).commit();

                                    showCandle();
                                }
                            }
                        });

                        String custom_candle = sp.getString("custom_candle"+i,"");
                        if(custom_candle!=null&& custom_candle.length()>0){
                            // Names longer than 10 characters are cut to their first 10 plus
                            // "...". For example, "abcdefghijkl" becomes "abcdefghij...".
                            if(custom_candle.length()>10){
                                custom_candle = custom_candle.substring(0,10)+"...";
                            }

                            LinearLayout lay = candle.findViewById(getResources().getIdentifier("linear_angel_" + i, "id", getPackageName()));


                            TextView tv = new TextView(activity);
                            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            int buttonPadding = getResources().getDimensionPixelOffset(R.dimen.paddingButton);
                            // The negative top margin of four paddings pulls the label up so it
                            // overlaps the bottom of the thumbnail.
                            buttonLayoutParams.setMargins(buttonPadding,-buttonPadding*4,buttonPadding,0);
                            buttonLayoutParams.gravity = Gravity.CENTER;
                            tv.setLayoutParams(buttonLayoutParams);
                            tv.setGravity(Gravity.CENTER);
                            tv.setTextColor(getResources().getColor(R.color.white));
                            tv.setTypeface(tf);
                            // getDimension returns pixels, and setTextSize expects scaled units,
                            // so the value is divided by density. For example, 32 px at density 2
                            // gives a size of 16.
                            tv.setTextSize(activity.getResources().getDimension(R.dimen.fab_margin) / activity.getResources().getDisplayMetrics().density);
                            tv.setShadowLayer(4f,1,1,getResources().getColor(R.color.yellow));
                            tv.setText(custom_candle);

                            // Index 1 places the label right after the first child of the slot's
                            // layout.
                            lay.addView(tv,1);

                        }

                    } catch (Exception e){
                        e.printStackTrace();
                    }


                }
            } else {
                // This view is used without a null check, unlike the filled slots above.
                ImageView img = candle.findViewById(getResources().getIdentifier("angel_" + i, "id", getPackageName()));
                img.setVisibility(View.GONE);
            }
        }

    }

    public void showCandle(){


        final Typeface typeffs = UtilMethods.getDefaultTypeface(activity);
        final Typeface typeffs_icon = UtilMethods.getAwesomeTypeface(activity);
        final View view_dialog = createDialog("dialog_candle2");
        sp.edit().putString("curr_page","candle").commit();
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        view_dialog.findViewById(R.id.icon_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCandleVidChoose();
            }
        });

        TextView dialogTitleSettings = (TextView) view_dialog.findViewById(R.id.dialogTitleSettings);
        dialogTitleSettings.setTypeface(typeffs_icon, Typeface.BOLD);
        dialogTitleSettings.setShadowLayer(2, 0, 0, Color.WHITE);

        dialogTitleSettings.setVisibility(View.VISIBLE);



        VideoView video_view = (VideoView) view_dialog.findViewById(R.id.videoViewCandle);
        int num_vid=sp.getInt("curr_sel_candle",1);
        String use_custom=sp.getString("custom_candle"+num_vid,"");
        // getIdentifier returns 0 when no raw resource has that name, so the index must match an
        // existing video.
        prepare_video(video_view,getResources().getIdentifier("video_candle"+num_vid, "raw", getPackageName()),0.4f);

        ((TextView)view_dialog.findViewById(R.id.editTextBody)).setTypeface(typeffs);




        ((ImageView)view_dialog.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_inters_new();
                dismissDialog();

            }
        });

        ((TextView)view_dialog.findViewById(R.id.energy_custom)).setTypeface(typeffs_icon);
        ((TextView)view_dialog.findViewById(R.id.energy_custom)).setText(use_custom);
        view_dialog.findViewById(R.id.layout_custom_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-read here because the arrows change the selection after the dialog opened, so
                // the num_vid captured above can be stale.
                int num_vid=sp.getInt("curr_sel_candle",1);
                showDialogAsk("custom_candle"+num_vid,(TextView)view_dialog.findViewById(R.id.energy_custom));
            }
        });
        view_dialog.findViewById(R.id.arrow_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps forward. With the limit of 6, moving from 6 gives 7 > 6, so it returns to
                // 1.
                int new_vid_num=sp.getInt("curr_sel_candle",1)+1;
                // Without ad-free in a valid country only the first 6 candles are available
                if(new_vid_num>(isAdFreeActive(activity) || (!sp.getBoolean("valid_country",false)) ? NUM_CANDLES:6)){
                    new_vid_num=1;
                }
                // Committed before the video changes so every handler reading curr_sel_candle sees
                // the new index.
                sp.edit().putInt("curr_sel_candle",new_vid_num).commit();
                prepare_video(video_view,getResources().getIdentifier("video_candle"+new_vid_num, "raw", getPackageName()),0.4f);
                String use_custom=sp.getString("custom_candle"+new_vid_num,"");
                ((TextView)view_dialog.findViewById(R.id.energy_custom)).setText(use_custom);

            }
        });
        view_dialog.findViewById(R.id.arrow_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int new_vid_num=sp.getInt("curr_sel_candle",1)-1;
                int request_candle_max_num= (isAdFreeActive(activity) || (!sp.getBoolean("valid_country",false)) ? NUM_CANDLES:6);
                // Wraps backward: from 1 this gives 0, which becomes the limit, 6 or NUM_CANDLES.
                if(new_vid_num<1){
                    new_vid_num=request_candle_max_num;
                }
                sp.edit().putInt("curr_sel_candle",new_vid_num).commit();
                prepare_video(video_view,getResources().getIdentifier("video_candle"+new_vid_num, "raw", getPackageName()),0.4f);
                String use_custom=sp.getString("custom_candle"+new_vid_num,"");
                ((TextView)view_dialog.findViewById(R.id.energy_custom)).setText(use_custom);

            }
        });


    }


    public void showTree(){
        final Typeface typeffs = UtilMethods.getDefaultTypeface(activity);
        final Typeface typeffs_icon = UtilMethods.getAwesomeTypeface(activity);

        final View view_dialog = createDialog("dialog_tree");

        sp.edit().putString("curr_page","tree").commit();
        sp = PreferenceManager.getDefaultSharedPreferences(this);



        TextView dialogTitleSettings = (TextView) view_dialog.findViewById(R.id.dialogTitleSettings);
        dialogTitleSettings.setTypeface(typeffs_icon, Typeface.BOLD);
        dialogTitleSettings.setVisibility(View.VISIBLE);
        dialogTitleSettings.setShadowLayer(5, 2, 2, Color.BLACK);


        ((TextView)view_dialog.findViewById(R.id.editTextBody)).setTypeface(typeffs,Typeface.BOLD);
        ((TextView)view_dialog.findViewById(R.id.editTextBody)).setShadowLayer(3.5f, 2, 2, Color.BLACK);

        VideoView video_view = (VideoView) view_dialog.findViewById(R.id.videoViewCandle);
        RelativeLayout layout=(RelativeLayout)findViewById(R.id.relLayoutMain);

        // The main layout's width is read at call time and is 0 if the layout has not been
        // measured yet. For a width of 1000 px the height is 1700, and fruit_container gets 1700 -
        // 1700/4 = 1275.
        int fruit_width=(layout.getWidth());
        int fruit_height=(int) (layout.getWidth()*1.7f);
        int padding=activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton2);
        int padding_butt=activity.getResources().getDimensionPixelOffset(R.dimen.widthButton4);
        apply_new_dimensions(view_dialog.findViewById(R.id.video_row), (fruit_width), (fruit_height));
        apply_new_dimensions(view_dialog.findViewById(R.id.layoutDialog), (fruit_width), (fruit_height));

        view_dialog.findViewById(R.id.layoutDialog).setPadding(0,0,0,0);
        findViewById(R.id.layout_dialog).setPadding(0,0,0,0);

        apply_new_dimensions(view_dialog.findViewById(R.id.card_video), (fruit_width-padding), (fruit_height-padding));
        apply_new_dimensions(view_dialog.findViewById(R.id.fruit_container), (fruit_width), (fruit_height-fruit_height/4));
        view_dialog.findViewById(R.id.card_video).setBackground(getResources().getDrawable(R.drawable.tree_back));

        // The video is padding larger than the layout size while the card is padding smaller, so
        // the video exceeds the card by 2*padding on each axis.
        apply_new_dimensions(view_dialog.findViewById(R.id.videoViewCandle), (fruit_width+padding), (fruit_height+padding));

        prepare_video(video_view,getResources().getIdentifier("vid_tree", "raw", getPackageName()),0.2f);

        ((ImageView)view_dialog.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_inters_new();
                dismissDialog();

            }
        });

        prepare_tree(view_dialog);




    }


    /**
     * Spreads eight items over random tree positions the first time only (apple_tree_set); later
     * calls keep the stored tree. Every position is cleared first, so exactly eight end up
     * non-empty. AMOUNT_TREE_POSITIONS must be at least 8, or get(6)/get(7) throws.
     * TIME_APPLE_FLOWER, TIME_APPLE_FRUIT and the paddingButton2 size must be positive, because
     * Random.nextInt throws on a bound of zero or less.
     */
    public void check_apple_tree(){
        if(!sp.getBoolean("apple_tree_set",false)){
            sp.edit().putBoolean("apple_tree_set",true).commit();
            ArrayList<Integer> position_list=new ArrayList<Integer>();
            for(int i=1;i<=AMOUNT_TREE_POSITIONS;i++){
                sp.edit().putString("apple_tree_"+i,"").commit();
                position_list.add(i);
            }
            Collections.shuffle(position_list);
            Collections.shuffle(position_list);
            int flower1=position_list.get(0);
            int flower1b=position_list.get(1);
            int flower1c=position_list.get(6);
            int flower1d=position_list.get(7);

            int fruit1=position_list.get(2);
            int fruit2=position_list.get(3);

            int apple1=position_list.get(4);
            int apple2=position_list.get(5);
            int pad=activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton2);

            // Stored as "type-size-offset-time"
            sp.edit().putString("apple_tree_"+flower1,"flower-"+new Random().nextInt(3)+"-"+new Random().nextInt(pad*2)+"-"+(System.currentTimeMillis()+TIME_APPLE_FLOWER+(new Random().nextInt(TIME_APPLE_FLOWER)))).commit();
            sp.edit().putString("apple_tree_"+flower1b,"flower-"+new Random().nextInt(3)+"-"+new Random().nextInt(pad*2)+"-"+(System.currentTimeMillis()+TIME_APPLE_FLOWER+(new Random().nextInt(TIME_APPLE_FLOWER)))).commit();
            sp.edit().putString("apple_tree_"+flower1c,"flower-"+new Random().nextInt(3)+"-"+new Random().nextInt(pad*2)+"-"+(System.currentTimeMillis()+TIME_APPLE_FLOWER+(new Random().nextInt(TIME_APPLE_FLOWER)))).commit();
            sp.edit().putString("apple_tree_"+flower1d,"flower-"+new Random().nextInt(3)+"-"+new Random().nextInt(pad*2)+"-"+(System.currentTimeMillis()+TIME_APPLE_FLOWER+(new Random().nextInt(TIME_APPLE_FLOWER)))).commit();

            sp.edit().putString("apple_tree_"+fruit1,"fruit-"+new Random().nextInt(3)+"-"+new Random().nextInt(pad*2)+"-"+(System.currentTimeMillis()+TIME_APPLE_FRUIT+(new Random().nextInt(TIME_APPLE_FRUIT)))).commit();
            sp.edit().putString("apple_tree_"+fruit2,"fruit-"+new Random().nextInt(3)+"-"+new Random().nextInt(pad*2)+"-"+(System.currentTimeMillis()+TIME_APPLE_FRUIT+(new Random().nextInt(TIME_APPLE_FRUIT)))).commit();

            // Apples get the current time, so they are already due when stored.
            sp.edit().putString("apple_tree_"+apple1,"apple-"+new Random().nextInt(3)+"-"+new Random().nextInt(pad*2)+"-"+((System.currentTimeMillis()))).commit();
            sp.edit().putString("apple_tree_"+apple2,"apple-"+new Random().nextInt(3)+"-"+new Random().nextInt(pad*2)+"-"+((System.currentTimeMillis()))).commit();

        }
    }

    /**
     * Fills the tree positions fruit_1..fruit_AMOUNT_TREE_POSITIONS, which must exist as ids in
     * the dialog layout. An empty stored string means no item at that position.
     */
    public void prepare_tree(View view_dialog){

        int pad1=activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton2);

        check_apple_tree();

        int def_padding=activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton2);
        int def_apple_padding=activity.getResources().getDimensionPixelOffset(R.dimen.icon_button2);
        for(int i=1;i<=AMOUNT_TREE_POSITIONS;i++){
            ImageView fruit_position=((ImageView)view_dialog.findViewById(getResources().getIdentifier("fruit_"+i, "id", getPackageName())));
            String fruit_content=sp.getString("apple_tree_"+i,"");
            if(fruit_content.length()>0){

                try{
                    // The cast requires each fruit_N view to sit in a TableRow. A wrong parent, or
                    // a malformed stored string, lands in the catch below, and only that position
                    // is skipped.
                    TableRow.LayoutParams params = (TableRow.LayoutParams) fruit_position.getLayoutParams();
                    params.width=def_apple_padding;
                    params.height=def_apple_padding;
                    fruit_position.setLayoutParams(params);
                    String[] fruit_categ=fruit_content.split("-");
                    int pad_sel=Integer.valueOf(fruit_categ[2]);
                    // Maps the size code to a scale: 0 -> 0.6, 1 -> 1, 2 -> 1.5.
                    float size_sel=Integer.valueOf(fruit_categ[1]);
                   if(size_sel==0f){
                       size_sel=0.6f;
                   }else if(size_sel==2f){
                       size_sel=1.5f;
                   }
                    // With pad1=10 and size code 2 this gives 10*1.5*1.5 = 22.5 -> 22, and a
                    // flower then gets 22*1.3 = 28. The view size stays icon_button2, so more
                    // padding leaves less room for the drawable.
                    int pad = (int)(pad1*size_sel*1.5f);
                    // The offset's parity picks the direction: even moves left and down, odd moves
                    // right and up.
                    if(pad_sel%2==0){
                        fruit_position.setX(fruit_position.getX()-pad_sel);
                    }else{
                        fruit_position.setX(fruit_position.getX()+pad_sel);
                    }

                    fruit_position.setPivotX(fruit_position.getWidth() / 2);
                    fruit_position.setRotationX( 0.5f);

                    if(pad_sel%2==0){
                        fruit_position.setY(fruit_position.getY()+pad_sel);
                    }else{
                        fruit_position.setY(fruit_position.getY()-pad_sel);
                    }

                    fruit_position.setPivotY(fruit_position.getHeight() / 2);
                    fruit_position.setRotationY( 0.5f);
                   fruit_position.setBackground(null);
                   fruit_position.setBackgroundColor(getResources().getColor(R.color.transparent));

                    if(fruit_categ[0].equals("flower")){
                        pad=(int) (pad*1.3f);
                        fruit_position.setImageDrawable(getResources().getDrawable(R.drawable.fruit_apple3));
                    }else if(fruit_categ[0].equals("fruit")){
                        fruit_position.setImageDrawable(getResources().getDrawable(R.drawable.fruit_apple2));
                    }else if(fruit_categ[0].equals("apple")){
                        fruit_position.setImageDrawable(getResources().getDrawable(R.drawable.fruit_apple));
                        // Apples ignore the stored size and always use the default padding.
                        pad=def_padding;
                    }
                    fruit_position.setPadding(pad,pad,pad,pad);
                    if(fruit_categ[0].equals("flower")){
                        // Both animation durations are random in [6000, 12000) ms. Flowers pass 20
                        // where other items pass 12.
                        new AnimationDuhnn().animate_spin3( fruit_position,20,new Random().nextInt(6000)+6000,new Random().nextInt(6000)+6000,def_padding);
                    }else{
                        new AnimationDuhnn().animate_spin3( fruit_position,12,new Random().nextInt(6000)+6000,new Random().nextInt(6000)+6000,def_padding);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }


            }else{

                fruit_position.setBackground(null);

                fruit_position.setBackgroundColor(getResources().getColor(R.color.transparent));


            }


        }

    }
    /**
     * With a single value the animator runs from the current translationY to position, which is an
     * absolute offset rather than a delta.
     */
    public void animate_move_down(View view,int position,int duration){
        ObjectAnimator animation1 = ObjectAnimator.ofFloat(view, "translationY", position);

        animation1.setDuration(duration);
        animation1.start();
    }
    /**
     * Width and height are in pixels. The view must already have layout params, since they are
     * read and modified, not created.
     */
    public void apply_new_dimensions(View view,int width,int height){
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height=height;
        view.setLayoutParams(params);
    }

    /**
     * Plays a raw video resource muted and looping at the given speed.
     */
    public void prepare_video(VideoView video_view, int res_id,float video_speed){
        final float video_speed_local=video_speed;
        String videoResName = "android.resource://" + getPackageName() + "/" + res_id;
        video_view.setVideoURI(Uri.parse(videoResName));

        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                // Volume 0 on both channels keeps the looping video silent.
                mp.setVolume(0,0);
                PlaybackParams myPlaybackParams = new PlaybackParams();
                myPlaybackParams.setSpeed(video_speed_local);
                mp.setPlaybackParams(myPlaybackParams);

            }
        });

        video_view.start();
    }

    public void showPool(){
        Typeface typeface = UtilMethods.getDefaultTypeface(activity);
        Typeface typefaceIcon = UtilMethods.getAwesomeTypeface(activity);
        final View dialog = createDialog("dialog_pool");

        sp.edit().putString("curr_page","candle").commit();

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        TextView mTitle = (TextView)dialog.findViewById(R.id.dialogTitleSettings);
        mTitle.setTypeface(typefaceIcon, Typeface.BOLD);
        mTitle.setVisibility(View.VISIBLE);


        ((TextView)dialog.findViewById(R.id.bar_pool_txt)).setTypeface(typeface);
        ((TextView)dialog.findViewById(R.id.bar_pool_txt)).setShadowLayer(4, 1, 1, Color.BLACK);

        ((TextView)dialog.findViewById(R.id.clamable_energy)).setTypeface(typefaceIcon, Typeface.BOLD);

        ((TextView)dialog.findViewById(R.id.clamable_energy2)).setTypeface(typeface);

        ((TextView)dialog.findViewById(R.id.tv_reward)).setTypeface(typeface);
        ((TextView)dialog.findViewById(R.id.tv_reward)).setShadowLayer(4, 1, 1, Color.BLACK);

        ((TextView)dialog.findViewById(R.id.bar_pool_txt_reward)).setTypeface(typeface);
        ((TextView)dialog.findViewById(R.id.bar_pool_txt_reward)).setShadowLayer(4, 1, 1, Color.BLACK);

        check_pool_vid(dialog);

        dialog.findViewById(R.id.linear_reward).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                int value = sp.getInt("energy_pool_reward",1);
                if (value>0){

                    // Math.abs keeps the gap positive even if the device clock moved back since
                    // the last claim.
                    long spc_date = Math.abs(sp.getLong("last_claimed_pool",0) - new Date().getTime());

                    // One claim per 60000 ms (one minute), applied only when ad-free is inactive
                    // and valid_country is true. Otherwise claims are limited only by the reward
                    // count.
                    if (spc_date<60000 && !MainActivity.isAdFreeActive(activity) && sp.getBoolean("valid_country",false)) {


                        String hadblessings_powb = getResources().getString(R.string.time_next_claim2);
                        String powb = getResources().getString(R.string.time_next_claim);

                        // Shows the time left in the cooldown. For example, a claim 45000 ms ago
                        // passes "15000" to convertDate2.
                        showMessage(hadblessings_powb+convertDate2(String.valueOf(60000 - spc_date))+"\n\n"+powb);
                        return;
                    }


                    // The claim time is stored before the reward is spent, so the next tap within
                    // a minute hits the cooldown above.
                    sp.edit().putLong("last_claimed_pool",new Date().getTime()).commit();
                    sp.edit().putInt("energy_pool_reward",value-1).commit();

                    // remain_amount starts at 100 when unset, and each claim adds one to it.
                    int remain_am = sp.getInt("remain_amount",100);
                    sp.edit().putInt("remain_amount",remain_am+1).commit();

                    refreshAmountLeft();

                    int value2 = sp.getInt("energy_pool", 0);
                    // Every 6th claim lowers energy_pool by one and resets the counter. Because
                    // this needs energy_pool > 1, claims never take it below 1.
                    if (value2>1) {

                        sp.edit().putInt("pool_claimed", sp.getInt("pool_claimed", 0) + 1).commit();
                        if (sp.getInt("pool_claimed", 0) >= 6) {
                            sp.edit().putInt("pool_claimed", 0).commit();
                            sp.edit().putInt("energy_pool", value2 - 1).commit();
                            check_pool_vid(dialog);
                        }
                    }

                }


                // Runs even when no reward is left, so the bars always match the stored values.
                update_progress_pool(dialog);

            }
        });








        ((TextView)dialog.findViewById(R.id.editTextBody)).setTypeface(typeface);


        dialog.findViewById(R.id.img_increase).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                int pool_before = sp.getInt("energy_pool", 0);
                // energy_pool is capped at 10 here, matching the "/10" label.
                if (sp.getInt("energy_pool", 0)<10) {
                    add_power("energy_pool", null);

                    ((TextView) dialog.findViewById(R.id.bar_pool_txt)).setText(String.valueOf(sp.getInt("energy_pool", 0)) + "/10");

                    int pool_after = sp.getInt("energy_pool", 0);
                    // The video is reloaded only when the level changes tier (0, 1 to 9, or 10),
                    // since each tier has its own clip.
                    if (pool_before == 0 && pool_after > 0)
                        check_pool_vid(dialog);
                    else if (pool_before > 0 && pool_after == 10)
                        check_pool_vid(dialog);

                    update_progress_pool(dialog);
                }
            }
        });

        dialog.findViewById(R.id.img_decrease).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                int pool_before = sp.getInt("energy_pool", 0);
                if (sp.getInt("energy_pool", 0)>0) {
                    remove_power2("energy_pool");
                    ((TextView) dialog.findViewById(R.id.bar_pool_txt)).setText(String.valueOf(sp.getInt("energy_pool", 0)) + "/10");

                    int pool_after = sp.getInt("energy_pool", 0);
                    // Same tier rule as the increase button: reload only when leaving 10 or
                    // reaching 0.
                    if (pool_before == 10 && pool_after < 10)
                        check_pool_vid(dialog);
                    else if (pool_before < 10 && pool_after == 0)
                        check_pool_vid(dialog);

                    update_progress_pool(dialog);
                }
            }
        });


        ((ImageView)dialog.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissDialog();
            }
        });



        check_add_pool_reward(dialog);

        displayAd(dialog);

    }

    public void check_pool_icon(){

        ImageView pool_icon = ((ImageView)findViewById(R.id.button_pool));
        int vid_pool_amount = sp.getInt("energy_pool", 0);
        // Icons follow the same three tiers as the pool videos. A value outside 0 to 10 leaves the
        // icon unchanged.
        if (vid_pool_amount==0){

            pool_icon.setImageDrawable(getResources().getDrawable(R.drawable.energy_pool3));

        }else if (vid_pool_amount<10){

            pool_icon.setImageDrawable(getResources().getDrawable(R.drawable.energy_pool2));

        }else if (vid_pool_amount==10){

            pool_icon.setImageDrawable(getResources().getDrawable(R.drawable.energy_pool));

        }

    }


    public void check_add_pool_reward(final View dialog){

        int amount_reward = sp.getInt("energy_pool_reward",1);
        int value_pool = sp.getInt("energy_pool",0);

        // A pool of 0 is treated as 1, which avoids division by zero and gives the slowest rate.
        value_pool = (value_pool==0) ? 1 : value_pool;
        // One reward every 36000000 ms (10 h) divided by the pool level. For example, pool 4 gives
        // 9000000 ms (2.5 h).
        long timer_now = (36000000/value_pool);
        // Rewards stop accruing at 5.
        if (amount_reward<MAX_POOL_REWARD) {


            long time_diff = Math.abs(sp.getLong("last_reward_pool",0) - new Date().getTime());

            long rem_time = 0;

            // The gap must be strictly longer than one interval; an exact interval adds nothing
            // yet. An unset last_reward_pool (0) gives a huge gap, so the count jumps to the cap.
            if (time_diff > timer_now) {

                // Whole intervals become rewards. For example, a 20000000 ms gap with a 9000000 ms
                // interval adds 2 and leaves 2000000 ms.
                int add_times = (int) (time_diff / timer_now);//add reward number
                rem_time = Math.abs(time_diff % timer_now);

                if (rem_time > timer_now) {
                    rem_time = 0;
                }

                amount_reward = amount_reward + add_times;
                amount_reward = amount_reward > MAX_POOL_REWARD ? MAX_POOL_REWARD : amount_reward;

                if (amount_reward > 0) {
                    if (sp.getInt("energy_pool_reward",1)!=amount_reward) {
                        // The stored time is moved back by the leftover, so a partly elapsed
                        // interval still counts toward the next reward.
                        sp.edit().putLong("last_reward_pool", new Date().getTime() - rem_time).commit();
                        sp.edit().putInt("energy_pool_reward", amount_reward).commit();
                    }
                }

            }
        }

        update_progress_pool(dialog);
    }

    public void update_progress_pool(final View dialog){

        int value_pool = sp.getInt("energy_pool",0);
        int value = sp.getInt("energy_pool_reward",1);
        final ProgressBar progress = ((ProgressBar)dialog.findViewById(R.id.bar_pool));
        final ProgressBar progress2 = ((ProgressBar)dialog.findViewById(R.id.bar_pool_reward));
        //Initialize progress with percentage
        try {
            progress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progress), PorterDuff.Mode.MULTIPLY);
            progress2.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progress), PorterDuff.Mode.MULTIPLY);
        }catch (Exception ex){}
        // The bar runs from 0 to 100, so a pool level of 0 to 10 is scaled by 10.
        progress.setProgress(value_pool*10);
        progress2.setProgress(value);


        ((TextView)dialog.findViewById(R.id.bar_pool_txt_reward)).setText(String.valueOf(value) + "/" + MAX_POOL_REWARD);
        ((TextView)dialog.findViewById(R.id.bar_pool_txt)).setText(String.valueOf(value_pool) + "/10");
        // The label shows the reward interval, 10 h divided by the pool level, with 0 counted as
        // 1. For example, pool 4 gives "2.5h", and pool 0 or 1 gives "10h".
        value = (value_pool==0) ? 1 : value_pool;
        ((TextView)dialog.findViewById(R.id.clamable_energy2)).setText(getResources().getString(R.string.clamable_energy2) + " " + new DecimalFormat("0.#").format(10f/value)+"h");


    }

    public void check_pool_vid(final View dialog) {

        int value_pool = sp.getInt("energy_pool",0);

        update_progress_pool(dialog);

        // The pool level picks one of three raw videos: 0, 1 to 9, or 10.
        int vid_res_id = R.raw.energy_pool3;
        if (value_pool==10)
            vid_res_id = R.raw.energy_pool;
        else if (value_pool>0)
            vid_res_id = R.raw.energy_pool2;



        VideoView vid = ((VideoView) dialog.findViewById(R.id.videoViewCandle));
        // Builds an android.resource URI from the raw resource id so VideoView can play the
        // bundled clip.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + vid_res_id);
        vid.setVideoURI(uri);

        vid.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping and 0.4x speed are applied once the player is prepared; PlaybackParams
                // needs API 23 or later.
                mp.setLooping(true);
                PlaybackParams params = new PlaybackParams();
                params.setSpeed(0.4f);
                mp.setPlaybackParams(params);
            }
        });
        vid.start();

        check_pool_icon();

    }

    public void showAngelVidChoose(final int curr_position){

        final Typeface typeface = UtilMethods.getDefaultTypeface(activity);
        final View dialog = createDialog("dialog_angel_vid_choose");
        TextView mTitle = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
        mTitle.setTypeface(typeface, Typeface.BOLD);


        ((ImageView)dialog.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAngelVid();
            }
        });

        // Premium upsell row, shown only when ad-free is inactive and valid_country is true.
        if (!MainActivity.isAdFreeActive(activity) && sp.getBoolean("valid_country",false)) {
            //for premium angels
            dialog.findViewById(R.id.separator3).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.editTextBody).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.linear_reward).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.editTextBody)).setTypeface(typeface);
            ((TextView) dialog.findViewById(R.id.tv_reward)).setTypeface(typeface);
            ((TextView) dialog.findViewById(R.id.tv_reward)).setShadowLayer(4, 1, 1, Color.BLACK);
            dialog.findViewById(R.id.linear_reward).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hideDialog2();
                    dismissDialog();

                    showDialogRemoveAds();

                }
            });
        }


        for (int i=1;i<=9;i++) {

            // getIdentifier returns 0 for a missing name, so a layout without angel_i gives null
            // and that slot is skipped.
            ImageView angel = ((ImageView) dialog.findViewById(getResources().getIdentifier("angel_" + i, "id", getPackageName())));

            if (angel != null) {


                angel.setImageBitmap(get_thumb_img(getResources().getIdentifier("vid_angel" + i, "raw", getPackageName())));


                final int pos_final = i;
                angel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        //for premium angels
                        if (pos_final>6 && !MainActivity.isAdFreeActive(activity) && sp.getBoolean("valid_country",false)){
                            showCustomToast(getResources().getString(R.string.available_premium));

                        }else {
                            // The choice is saved per slot, under the key curr_angel_ followed by
                            // curr_position.
                            sp.edit().putInt("curr_angel_" + curr_position, pos_final).commit();
                            hideDialog2();
                            dismissDialog();
                            showAngelVid();
                            show_inters_new();
                        }
                    }
                });
            }
        }

    }


    public void showAngelChoose(){

        final Typeface typeface = UtilMethods.getDefaultTypeface(activity);
        // Reuses the video chooser layout, filled with the still images instead.
        final View dialog = createDialog("dialog_angel_vid_choose");
        TextView mTitle = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
        mTitle.setTypeface(typeface, Typeface.BOLD);


        ((ImageView)dialog.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAngel();
            }
        });


        if (!MainActivity.isAdFreeActive(activity) && sp.getBoolean("valid_country",false)) {
            //For premium
            dialog.findViewById(R.id.separator3).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.editTextBody).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.linear_reward).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.editTextBody)).setTypeface(typeface);
            ((TextView) dialog.findViewById(R.id.tv_reward)).setTypeface(typeface);
            ((TextView) dialog.findViewById(R.id.tv_reward)).setShadowLayer(4, 1, 1, Color.BLACK);
            dialog.findViewById(R.id.linear_reward).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hideDialog2();
                    dismissDialog();
                    showDialogRemoveAds();
                }
            });
        }


        for (int i=1;i<=9;i++) {

            ImageView angel = ((ImageView) dialog.findViewById(getResources().getIdentifier("angel_" + i, "id", getPackageName())));

            if (angel != null) {

                show_image_glide(angel, getResources().getIdentifier("c_angel" + i, "drawable", getPackageName()));

                final int pos_final = i;
                angel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        //for premium angels

                        if (pos_final > 6 && !MainActivity.isAdFreeActive(activity) && sp.getBoolean("valid_country",false)) {
                            showCustomToast(getResources().getString(R.string.available_premium));
                        } else {

                            // Choosing the angel already selected just reopens it and spends
                            // nothing.
                            if (sp.getInt("selected_angel", 0) == pos_final)
                                showAngel();
                            else {

                                int remAmount = sp.getInt("remain_amount", 100);
                                // A change needs remain_amount above 0 (100 when unset) and then
                                // goes to confirmation with cost 1.
                                if (remAmount > 0) {
                                    hideDialog2();
                                    dismissDialog();
                                    showDialogConfirm(pos_final, 1);
                                } else {
                                    //not enough amount
                                    showMessage(getResources().getString(R.string.not_enough_energy2));
                                }
                            }
                        }
                    }
                });
            }
        }

    }

    public void showDialogConfirm(final int pos_final, final int cost) {

        // Asks the user to confirm choosing angel pos_final. The cost is only displayed;
        // confirming always charges one unit of remain_amount.
        dialog = new Dialog(activity, R.style.FullHeightDialog);
        // Hides the status and navigation bars for this dialog window only. The flags are set on
        // the decor view before the content is inflated.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialog.setContentView(R.layout.custom_dialog_confirm);
        dialog.setCanceledOnTouchOutside(true);
        final Typeface tf = UtilMethods.getDefaultTypeface(activity);

        final ImageView button_image = (ImageView) dialog.findViewById(R.id.icon_hint);

        Drawable dr = getResources().getDrawable(R.drawable.cancel);
        button_image.setImageDrawable(dr);

        ((TextView) dialog.findViewById(R.id.dialog_desc)).setTypeface(tf);
        ((TextView) dialog.findViewById(R.id.dialogTitleSettings)).setTypeface(tf);
        ((TextView) dialog.findViewById(R.id.tv1)).setTypeface(tf, Typeface.BOLD);
        ((TextView) dialog.findViewById(R.id.tv2)).setTypeface(tf, Typeface.BOLD);

        ((TextView) dialog.findViewById(R.id.tv_cost)).setTypeface(tf, Typeface.BOLD);
        ((TextView) dialog.findViewById(R.id.tv_cost)).setText(String.valueOf(cost));
        dialog.findViewById(R.id.info_cost).setVisibility(View.VISIBLE);

        ((TextView) dialog.findViewById(R.id.dialogTitleSettings)).setText(getResources().getString(R.string.confirm3));
        ((TextView) dialog.findViewById(R.id.dialog_desc)).setText(getResources().getString(R.string.confirm_exchange));
        ((TextView) dialog.findViewById(R.id.tv1)).setText(getResources().getString(R.string.confirm3));

        dialog.findViewById(R.id.linear_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                hideDialog2();
                showAngel();
            }
        });
        // Closes this dialog first, so showAngel or showMessage opens on a clean screen.
        dialog.findViewById(R.id.linear_extingue).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dismissDialog();
                if (sp.getInt("remain_amount", 100) > 0) {
                    // Takes one unit, not cost. The check above means the stored amount is never
                    // pushed below zero by this path. A missing key counts as 100, so the first
                    // confirmation stores 99.
                    sp.edit().putInt("remain_amount", (sp.getInt("remain_amount", 100) - 1)).commit();

                    refreshAmountLeft();
                    // Must be written before the drawable name is built from it below. For
                    // example, pos_final 3 loads "c_angel3_s".
                    sp.edit().putInt("selected_angel", pos_final).commit();
                    ImageView imageView = findViewById(R.id.button_angel);
                    Drawable dr = getResources().getDrawable(getResources().getIdentifier("c_angel" + sp.getInt("selected_angel", 0) + "_s", "drawable", getPackageName()));
                    imageView.setImageDrawable(dr);

                    showAngel();
                } else {
                    showMessage(getResources().getString(R.string.not_enough_energy2));
                }
            }
        });
        ((ImageView) dialog.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                hideDialog2();
                showAngel();
            }
        });
        dialog.show();
    }

    /**
     * Returns a frame from a raw video resource, or null if the retriever fails for any reason.
     */
    public Bitmap get_thumb_img(int resource) {

        Bitmap thumb_img;
        try {
            Uri videoFileUri = Uri.parse("android.resource://" + getPackageName() + "/" + resource);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this, videoFileUri);

            // The time is in microseconds, so 1000 means 1 ms. OPTION_PREVIOUS_SYNC takes the
            // nearest sync frame at or before that time.
            thumb_img = retriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);

        } catch (Exception e) {
            e.printStackTrace();
            thumb_img = null;
        }

        return thumb_img;

    }

    /**
     * Shows the two current angel videos side by side. Touching either one opens the choice screen
     * for that slot.
     */
    public void showAngelVid() {

        final Typeface tf2 = UtilMethods.getDefaultTypeface(activity);
        final Typeface tf = UtilMethods.getAwesomeTypeface(activity);


        final View dialog = createDialog("dialog_angel_vid");
        // Records the current screen. sp must already be set here, because it is only reloaded on
        // the next line.
        sp.edit().putString("curr_page", "angel_vid").commit();
        sp = PreferenceManager.getDefaultSharedPreferences(this);


        TextView tv_title = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
        tv_title.setTypeface(tf, Typeface.BOLD);
        tv_title.setShadowLayer(2, 0, 0, Color.WHITE);
        tv_title.setVisibility(View.VISIBLE);


        // The slots default to angels 1 and 2, which resolve to "vid_angel1" and "vid_angel2".
        int angel_1_vid = getResources().getIdentifier("vid_angel" + sp.getInt("curr_angel_1", 1), "raw", getPackageName());

        VideoView videoView = dialog.findViewById(R.id.videoView1);
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + angel_1_vid));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Loops the video at 0.4x speed. PlaybackParams requires API 23 or later.
                mp.setLooping(true);

                PlaybackParams myPlayBackParams = new PlaybackParams();
                myPlayBackParams.setSpeed(0.4f);
                mp.setPlaybackParams(myPlayBackParams);
            }
        });
        videoView.start();
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showAngelVidChoose(1);

                // onTouch runs for every event of a gesture (down, move, up), not once per tap.
                // Returning false leaves the event unconsumed.
                return false;
            }
        });

        int angel_2_vid = getResources().getIdentifier("vid_angel" + sp.getInt("curr_angel_2", 2), "raw", getPackageName());
        VideoView videoView2 = dialog.findViewById(R.id.videoView2);
        videoView2.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + angel_2_vid));

        videoView2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                PlaybackParams myPlayBackParams = new PlaybackParams();
                myPlayBackParams.setSpeed(0.4f);
                mp.setPlaybackParams(myPlayBackParams);
            }
        });
        videoView2.start();
        videoView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showAngelVidChoose(2);

                return false;
            }
        });

        ((TextView) dialog.findViewById(R.id.energy_custom)).setTypeface(tf2);
        ((TextView) dialog.findViewById(R.id.energy_custom)).setText(sp.getString("angel_guidance", ""));

        dialog.findViewById(R.id.layout_custom_share).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The edited text is stored under "angel_guidance" and shown in energy_custom.
                showDialogAsk("angel_guidance", (TextView) dialog.findViewById(R.id.energy_custom));
            }
        });
        ((TextView) dialog.findViewById(R.id.editTextBody)).setTypeface(tf2);


        ((ImageView) dialog.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                show_inters_new();
                dismissDialog();
            }
        });

        displayAd(dialog);

    }

    /**
     * Shows the four rune slots. Slot i uses view plant_img_i and preference key selected_rune i.
     */
    public void showRunes() {

        final Typeface tf2 = UtilMethods.getDefaultTypeface(activity);
        final Typeface tf = UtilMethods.getAwesomeTypeface(activity);

        final View dialog = createDialog("dialog_altar_runes");
        sp.edit().putString("curr_page", "runes").commit();

        for (int i = 1; i <= NUM_RUNES; i++) {

            final int curr_rune = i;
            final ImageView imageView = findViewById(getResources().getIdentifier("plant_img_" + i, "id", getPackageName()));

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // an empty slot starts on the first rune
                    if (sp.getInt("selected_rune" + curr_rune, -1) == -1) {
                        sp.edit().putInt("selected_rune" + curr_rune, 0).commit();
                    }
                    showRune(curr_rune);
                }
            });
        }

        ((TextView) dialog.findViewById(R.id.candle_tip)).setTypeface(tf2);


        TextView tv_title = (TextView) dialog.findViewById(R.id.dialogTitleInfo);
        tv_title.setTypeface(tf, Typeface.BOLD);
        tv_title.setShadowLayer(4.5f, 3, 3, Color.WHITE);

        ((ImageView) dialog.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                show_inters_new();
                hideDialog();
            }
        });


        // Syncs slot images and labels with the stored selections after the listeners are
        // attached.
        checkRunes();

        // Cleared every time this screen opens.
        sp.edit().putBoolean("show_300", false).commit();

        displayAd(dialog);
    }

    /**
     * Redraws each slot from preferences. A stored -1 or a missing key means the slot is empty.
     */
    public void checkRunes() {

        findViewById(R.id.linear_plant).setVisibility(View.VISIBLE);

        final Typeface tf2 = UtilMethods.getDefaultTypeface(activity);

        for (int i = 1; i <= NUM_RUNES; i++) {
            // A failure in one slot is logged and does not stop the remaining slots.
            try {

                final ImageView imageView = findViewById(getResources().getIdentifier("plant_img_" + i, "id", getPackageName()));
                if (sp.getInt("selected_rune" + i, -1) >= 0) {

                    Drawable dr = getResources().getDrawable(getResources().getIdentifier("c_rune" + sp.getInt("selected_rune" + i, 0), "drawable", getPackageName()));
                    imageView.setImageDrawable(dr);

                    RelativeLayout rl = findViewById(getResources().getIdentifier("plant_lay_" + i, "id", getPackageName()));

                    // add the rune name label only once
                    if (rl != null && rl.getChildCount() == 2) {
                        TextView tv = new TextView(activity);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        int margen_boton = getResources().getDimensionPixelOffset(R.dimen.paddingButton);

                        lp.setMargins(0, 0, 0, 0);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                        tv.setLayoutParams(lp);

                        tv.setTextColor(getResources().getColor(R.color.white));
                        tv.setTypeface(tf2);
                        // Converts a pixel dimension back to dp before passing it as a text size.
                        // For example, 32 px at density 2 gives 16.
                        tv.setTextSize(activity.getResources().getDimension(R.dimen.fab_margin) / activity.getResources().getDisplayMetrics().density);
                        tv.setShadowLayer(3, 1, 1, Color.BLACK);

                        String result = runes[sp.getInt("selected_rune" + i, 0)];
                        // Names longer than 10 characters are cut to 8 plus "...". An 11-character
                        // name becomes 11 characters again, while a 10-character name is kept as
                        // is.
                        if (result.length() > 10) {
                            result = result.substring(0, 8) + "...";
                        }

                        tv.setText(result);

                        rl.addView(tv);
                    }

                } else {
                    imageView.setImageDrawable(null);
                    imageView.invalidate();
                    RelativeLayout rl = findViewById(getResources().getIdentifier("plant_lay_" + i, "id", getPackageName()));

                    // Three children means a label was added. Going back to two lets a later
                    // selection add a label again.
                    if (rl != null && rl.getChildCount() == 3) {
                        rl.removeViewAt(1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Lets the user browse runes for slot curr_rune. The slot's stored choice only changes on
     * confirm.
     */
    public void showRune(final int curr_rune) {

        final Typeface tf2 = UtilMethods.getDefaultTypeface(activity);
        final Typeface tf = UtilMethods.getAwesomeTypeface(activity);

        final View dialog = createDialog("dialog_rune");
        sp.edit().putString("curr_page", "dialog_rune").commit();
        // Like showAngelVid, this writes through sp before reloading it, so sp must already be
        // set.
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        TextView tv_title = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
        tv_title.setTypeface(tf, Typeface.BOLD);

        ((TextView) dialog.findViewById(R.id.editTextBody)).setTypeface(tf2);


        ((ImageView) dialog.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns to the overview without saving, so the browsed position in tmp_rune is
                // discarded.
                showRunes();
            }
        });

        int actual_position = sp.getInt("selected_rune" + curr_rune, 0);

        // tmp_rune holds the browsing position, starting from the slot's current rune (rune 0 if
        // the slot has none stored).
        sp.edit().putInt("tmp_rune", actual_position).commit();

        ((TextView) dialog.findViewById(R.id.energy_custom2)).setTypeface(tf2);
        ((TextView) dialog.findViewById(R.id.energy_custom)).setTypeface(tf);
        ((TextView) dialog.findViewById(R.id.energy_custom)).setText(runes[actual_position]);

        Drawable dr = getResources().getDrawable(getResources().getIdentifier("c_rune" + actual_position, "drawable", getPackageName()));
        ((ImageView) dialog.findViewById(R.id.gif_view)).setImageDrawable(dr);
        ((ImageView) dialog.findViewById(R.id.gif_view)).setColorFilter(Color.argb(255, 255, 255, 255));

        ((TextView) dialog.findViewById(R.id.energy_custom2)).setText(getResources().getString(getResources().getIdentifier("c_rune" + sp.getInt("selected_rune" + curr_rune, 0), "string", getPackageName())));


        dialog.findViewById(R.id.spell_right).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                int old_position = sp.getInt("tmp_rune", 0);

                // Steps forward and wraps from the last rune back to 0. With n runes, n-1 becomes
                // 0.
                if (old_position < runes.length - 1) {
                    sp.edit().putInt("tmp_rune", old_position + 1).commit();
                } else {
                    sp.edit().putInt("tmp_rune", 0).commit();
                }

                ((TextView) dialog.findViewById(R.id.energy_custom)).setText(runes[sp.getInt("tmp_rune", 0)]);
                ((TextView) dialog.findViewById(R.id.energy_custom2)).setText(getResources().getString(getResources().getIdentifier("c_rune" + sp.getInt("tmp_rune", 0), "string", getPackageName())));
                Drawable dr = getResources().getDrawable(getResources().getIdentifier("c_rune" + sp.getInt("tmp_rune", 0), "drawable", getPackageName()));
                ((ImageView) dialog.findViewById(R.id.gif_view)).setImageDrawable(dr);

            }
        });

        dialog.findViewById(R.id.spell_left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                int old_position = sp.getInt("tmp_rune", 0);

                // Steps back and wraps from 0 to the last rune. With n runes, 0 becomes n-1.
                if (old_position >= 1) {

                    sp.edit().putInt("tmp_rune", old_position - 1).commit();
                } else {

                    sp.edit().putInt("tmp_rune", runes.length - 1).commit();
                }
                ((TextView) dialog.findViewById(R.id.energy_custom)).setText(runes[sp.getInt("tmp_rune", 0)]);
                ((TextView) dialog.findViewById(R.id.energy_custom2)).setText(getResources().getString(getResources().getIdentifier("c_rune" + sp.getInt("tmp_rune", 0), "string", getPackageName())));

                Drawable dr = getResources().getDrawable(getResources().getIdentifier("c_rune" + sp.getInt("tmp_rune", 0), "drawable", getPackageName()));
                ((ImageView) dialog.findViewById(R.id.gif_view)).setImageDrawable(dr);
            }
        });


        // Only this path copies tmp_rune into the slot, then reopens the overview so checkRunes
        // shows the new choice.
        dialog.findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                int selected_rune = sp.getInt("tmp_rune", 0);
                sp.edit().putInt("selected_rune" + curr_rune, selected_rune).commit();

                dismissDialog();
                showRunes();
            }
        });

        displayAd(dialog);

    }

    public void showKanji() {

        final Typeface asiatype = UtilMethods.getDefaultTypeface(activity);
        Typeface awesomeTypeface = UtilMethods.getAwesomeTypeface(activity);

        final View dialogView = createDialog("dialog_rune");

        // The page marker is written through whatever sp held before. From here on sp is the
        // default preferences, and every listener below reads and writes that one.
        sp.edit().putString("curr_page", "dialog_kanji").commit();
        sp = PreferenceManager
                .getDefaultSharedPreferences(this);

        final TextView tv_title = dialogView.findViewById(R.id.dialogTitleSettings);

        tv_title.setTypeface(awesomeTypeface, Typeface.BOLD);

        final ImageView btn_close = dialogView.findViewById(R.id.close_dialog);

        TextView tv_message = dialogView.findViewById(R.id.editTextBody);
        tv_message.setTypeface(asiatype, Typeface.BOLD);
        tv_message.setText(getResources().getString(R.string.choose_kanji));

        // The side and bottom margins come from one dimension, with the bottom three times as
        // large. With paddingButton at 10 px the margins are 10, 0, 10 and 30.
        int margin = activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton);
        RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) tv_message.getLayoutParams();
        lay.setMargins(margin, 0, margin, margin * 3);

        tv_message.setShadowLayer(4, 2, 2, Color.YELLOW);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismissDialog();

            }
        });

        int curr_kanji = sp.getInt("selected_kanji", 0);

        // the browsed kanji is kept apart until it is confirmed
        sp.edit().putInt("tmp_rune", curr_kanji).commit();

        TextView tv_valor = dialogView.findViewById(R.id.energy_custom3);

        tv_valor.setTypeface(asiatype);
        TextView tv_valor2 = dialogView.findViewById(R.id.energy_custom2);
        tv_valor2.setTypeface(asiatype);
        TextView tv_valor3 = dialogView.findViewById(R.id.energy_custom);
        tv_valor3.setTypeface(awesomeTypeface);
        tv_valor3.setText(kanjis[curr_kanji]);
        ((ImageView) dialogView.findViewById(R.id.gif_view)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("c_kanji" + curr_kanji, "drawable", getPackageName())));
        ViewGroup.LayoutParams layoutParams = ((ImageView) dialogView.findViewById(R.id.gif_view)).getLayoutParams();
        layoutParams.width = activity.getResources().getDimensionPixelOffset(R.dimen.widthButton2);
        ((ImageView) dialogView.findViewById(R.id.gif_view)).setLayoutParams(layoutParams);

        ((TextView) dialogView.findViewById(R.id.energy_custom2)).setText(
                getResources().getString(getResources().getIdentifier("c_kanji" + sp.getInt("selected_kanji", 0), "string", getPackageName())));


        if (sp.getString("curr_kanji_phrase", "").length() > 0) {
            ((TextView) dialogView.findViewById(R.id.energy_custom3)).setText(sp.getString("curr_kanji_phrase", ""));
            ((TextView) dialogView.findViewById(R.id.energy_custom3)).setVisibility(View.VISIBLE);
        }
        dialogView.findViewById(R.id.spell_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int sel_el = sp.getInt("tmp_rune", 0);

                // Stepping right wraps from the last kanji back to 0. With 6 kanjis, index 5 goes
                // to 0.
                if (sel_el < kanjis.length - 1)
                    sp.edit().putInt("tmp_rune", sel_el + 1).commit();
                else
                    sp.edit().putInt("tmp_rune", 0).commit();

                // Set on every step, even if the user browses back to the kept kanji, so
                // confirming after right then left still asks for a new phrase.
                sp.edit().putBoolean("changed_kanji", true).commit();

                ((TextView) dialogView.findViewById(R.id.energy_custom3)).setVisibility(View.GONE);

                ((TextView) dialogView.findViewById(R.id.energy_custom)).setText(kanjis[sp.getInt("tmp_rune", 0)]);

                ((TextView) dialogView.findViewById(R.id.energy_custom2)).setText(
                        getResources().getString(getResources().getIdentifier("c_kanji" + sp.getInt("tmp_rune", 0), "string", getPackageName())));

                ((ImageView) dialogView.findViewById(R.id.gif_view)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("c_kanji" + sp.getInt("tmp_rune", 0), "drawable", getPackageName())));

            }
        });

        dialogView.findViewById(R.id.spell_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int sel_el = sp.getInt("tmp_rune", 0);

                // Stepping left wraps from 0 to the last index, kanjis.length - 1.
                if (sel_el >= 1)
                    sp.edit().putInt("tmp_rune", sel_el - 1).commit();
                else
                    sp.edit().putInt("tmp_rune", kanjis.length - 1).commit();

                sp.edit().putBoolean("changed_kanji", true).commit();

                ((TextView) dialogView.findViewById(R.id.energy_custom3)).setVisibility(View.GONE);

                ((TextView) dialogView.findViewById(R.id.energy_custom)).setText(kanjis[sp.getInt("tmp_rune", 0)]);

                ((TextView) dialogView.findViewById(R.id.energy_custom2)).setText(
                        getResources().getString(getResources().getIdentifier("c_kanji" + sp.getInt("tmp_rune", 0), "string", getPackageName())));
                ((ImageView) dialogView.findViewById(R.id.gif_view)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("c_kanji" + sp.getInt("tmp_rune", 0), "drawable", getPackageName())));

            }
        });

        dialogView.findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only confirming copies the browsed index into selected_kanji. Closing the dialog
                // keeps the old choice and leaves changed_kanji as it is, so it carries over to
                // the next confirm.
                int curr_kan = sp.getInt("tmp_rune", 0);
                sp.edit().putInt("selected_kanji", curr_kan).commit();
                ((ImageView) activity.findViewById(R.id.button_kanji)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("c_kanji" + sp.getInt("selected_kanji", 0), "drawable", getPackageName())));
                dismissDialog();
                show_inters_new();

                // a new kanji needs a fresh phrase
                if (sp.getBoolean("changed_kanji", false)) {
                    // The phrase is cleared and its timestamp reset to 0 before the new request
                    // starts, so the old phrase is not shown for the new kanji. The language
                    // defaults to "en" and is sent upper-cased, e.g. "EN".
                    sp.edit().putString("curr_kanji_phrase", "").commit();
                    sp.edit().putLong("last_kanji_phrase", 0).commit();
                    sp.edit().putBoolean("changed_kanji", false).commit();
                    new AsynkTasks.GetAiAnswer(activity, sp.getString("language", "en").toUpperCase(), "kanji").execute();
                }
            }
        });

        displayAd(dialogView);

    }

    public void showAngel() {

        final Typeface asiatype = UtilMethods.getDefaultTypeface(activity);
        Typeface awesomeTypeface = UtilMethods.getAwesomeTypeface(activity);

        final View dialogView = createDialog("dialog_angel");

        sp.edit().putString("curr_page", "dialog_angel").commit();
        // As in showKanji, sp is switched to the default preferences after the page marker is
        // written.
        sp = PreferenceManager
                .getDefaultSharedPreferences(this);

        TextView tv_title = dialogView.findViewById(R.id.editTextBody);
        tv_title.setTypeface(asiatype, Typeface.BOLD);
        tv_title.setText(getResources().getString(R.string.set_guardian_angel));
        tv_title.setShadowLayer(5.5f, 2, 2, Color.BLACK);


       String angel_phrase = sp.getString("curr_angel_phrase", "");

        // The phrase view stays hidden when no angel phrase has been stored.
        if (angel_phrase.length() > 0) {
            ((TextView) dialogView.findViewById(R.id.tv_phrase_angel)).setText(angel_phrase);
            ((TextView) dialogView.findViewById(R.id.tv_phrase_angel)).setTypeface(asiatype);
            ((TextView) dialogView.findViewById(R.id.tv_phrase_angel)).setVisibility(View.VISIBLE);
            ((TextView) dialogView.findViewById(R.id.tv_phrase_angel)).setShadowLayer(5.5f, 2, 2, Color.WHITE);
        }

        final ImageView btn_close = dialogView.findViewById(R.id.close_dialog);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the kanji dialog's close button, closing here also shows the
                // interstitial.
                dismissDialog();
                show_inters_new();

            }
        });


        show_image_glide(((ImageView) dialogView.findViewById(R.id.image_angel)),
                getResources().getIdentifier("c_angel" + sp.getInt("selected_angel", 0), "drawable", getPackageName()));

        TextView tv_reward = dialogView.findViewById(R.id.tv_reward);
        tv_reward.setTypeface(asiatype);
        tv_reward.setShadowLayer(4, 1, 1, Color.BLACK);


        dialogView.findViewById(R.id.spell_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    showAngelChoose();
            }
        });

        dialogView.findViewById(R.id.spell_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int sel_el = sp.getInt("selected_angel", 0);

                // Angels run from 0 to 8, nine in all. Stepping right wraps 8 to 0, and each step
                // is saved at once, with no confirm step.
                if (sel_el < 8)
                    sp.edit().putInt("selected_angel", sel_el + 1).commit();
                else
                    sp.edit().putInt("selected_angel", 0).commit();


                show_image_glide(((ImageView) dialogView.findViewById(R.id.image_angel)),
                        getResources().getIdentifier("c_angel" + sp.getInt("selected_angel", 0), "drawable", getPackageName()));

                ((ImageView) findViewById(R.id.button_angel)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("c_angel"+sp.getInt("selected_angel", 0)+"_s", "drawable", getPackageName())));

            }
        });

        dialogView.findViewById(R.id.spell_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int sel_el = sp.getInt("selected_angel", 0);

                // Stepping left wraps 0 to 8.
                if (sel_el >= 1)
                    sp.edit().putInt("selected_angel", sel_el - 1).commit();
                else
                    sp.edit().putInt("selected_angel", 8).commit();

                show_image_glide(((ImageView) dialogView.findViewById(R.id.image_angel)),
                        getResources().getIdentifier("c_angel" + sp.getInt("selected_angel", 0), "drawable", getPackageName()));

                ((ImageView) findViewById(R.id.button_angel)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("c_angel"+sp.getInt("selected_angel", 0)+"_s", "drawable", getPackageName())));
            }
        });

    }


    /**
     * Loads a drawable by resource id, crops it to the view and rounds its corners with a 20 px
     * radius. Cropping runs before rounding, so the corners are cut on the cropped bitmap.
     */
    public void show_image_glide(final ImageView iv, int res_id) {

        Glide.with(activity)
                .asBitmap()
                .load(res_id)
                .signature(new ObjectKey(String.valueOf(res_id + 20)))
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20)))
                .into(new CustomTarget<Bitmap>() {
                    // Left empty, so the view keeps its last bitmap after Glide clears the
                    // request.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {

                        // The result arrives later, so the view is checked before use.
                        if (iv != null)
                            iv.setImageBitmap(resource);
                    }
                });
    }

    /**
     * Loads from a string model. Here "20" is appended as text, so "a.png" gives the key
     * "a.png20".
     */
    public void show_image_glide3(final ImageView iv, String uri) {

        Glide.with(activity)
                .asBitmap()
                .load(CallPhpServer.address(uri))
                .signature(new ObjectKey(uri + "20"))
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20)))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {

                        if (iv != null)
                            iv.setImageBitmap(resource);
                    }
                });
    }

    /**
     * Same as show_image_glide3 with a string, but with no crop or rounding, so the bitmap keeps
     * its own proportions.
     */
    public void show_image_glide4(final ImageView iv, String uri) {

        Glide.with(activity)
                .asBitmap()
                .load(CallPhpServer.address(uri))
                .signature(new ObjectKey(uri + "20"))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {

                        if (iv != null)
                            iv.setImageBitmap(resource);
                    }
                });
    }

    /**
     * Crops only, with no rounded corners. The key is the id plus 20, as in show_image_glide.
     */
    public void show_image_glide2(final ImageView iv, int res_id) {

        Glide.with(activity)
                .asBitmap()
                .load(res_id)
                .signature(new ObjectKey(String.valueOf(res_id + 20)))
                .apply(new RequestOptions().transform(new CenterCrop()))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {

                        if (iv != null)
                            iv.setImageBitmap(resource);
                    }
                });
    }

    /**
     * A Drawable model with no signature, so cache entries are not keyed by a suffix as in the
     * other loaders.
     */
    public void show_image_glide3(final ImageView iv, Drawable drawable) {

        Glide.with(activity)
                .asBitmap()
                .load(drawable)
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20)))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {

                        if (iv != null)
                            iv.setImageBitmap(resource);
                    }
                });
    }

    /*
     * Hosts the companion and heart pickers. The choices are kept in SharedPreferences under
     * selected_compa, selected_heart and size_heart, so they persist between launches.
     */

    public void chooseCompanion(final View prev_dialog){

        final Typeface selected_type = UtilMethods.getDefaultTypeface(activity);
        final Typeface awesomeTypeface = UtilMethods.getAwesomeTypeface(activity);

        // Kept in the dialog field so the close button and the grid clicks can dismiss it.
        dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_choose_compa);
        dialog.setCanceledOnTouchOutside(true);
        // curr_page records which dialog is open; each picker writes its own value when it opens.
        sp.edit().putString("curr_page","dialog_ch_compa").commit();

        //set dialog title
        TextView tvTitle = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
        tvTitle.setTypeface(selected_type, Typeface.BOLD);
        tvTitle.setShadowLayer(4, 1,1, activity.getResources().getColor(R.color.yellow));


        ImageView closeDialogPic = (ImageView) dialog.findViewById(R.id.close_dialog);
        closeDialogPic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Reads the field at click time, so it dismisses whatever dialog the field holds
                // then.
                if (dialog!=null){
                    dialog.dismiss();
                }
            }
        });

        //fill the grid with one image per companion
        GridLayout gridLayout = (GridLayout) dialog.findViewById(R.id.grid_layout);

        int height_ad = activity.getResources().getDimensionPixelOffset(R.dimen.height_ad);
        int paddingButton = activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton);

        // Half the padding goes on each side, so with 16px the cell keeps height_ad minus 16px for
        // the picture.
        paddingButton = paddingButton / 2;

        // Companions are numbered 1 to 15, so drawables c_compa1 to c_compa15 must exist. A
        // missing name makes getDrawable throw while the dialog is being built.
        for(int i=1;i<=AMOUNT_COMPANIONS;i++){

            ImageView imageView = new ImageView(activity);
            // Cells are square, height_ad by height_ad, for both the companion and heart grids.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(height_ad, height_ad));

            imageView.setPadding(paddingButton, paddingButton, paddingButton, paddingButton);

            Drawable drawable = getResources().getDrawable(getResources().getIdentifier("c_compa" + i, "drawable", getPackageName()));
            imageView.setImageDrawable(drawable);

            // The listener needs a fixed copy of the loop index; i itself keeps changing until the
            // loop ends.
            final int finalI = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Committed synchronously so the reads of selected_compa below already see the
                    // new value.
                    sp.edit().putInt("selected_compa", finalI).commit();

                    //set header companion
                    ((ImageView) findViewById(R.id.button_companion)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("c_compa"+ sp.getInt("selected_compa",0),"drawable", getPackageName())));

                    //set companion in prev dialog
                    ((ImageView) prev_dialog.findViewById(R.id.image_angel)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("c_compa"+ sp.getInt("selected_compa",0),"drawable", getPackageName())));

                    ((TextView) prev_dialog.findViewById(R.id.companion_info)).setText(getResources().getString(getResources().getIdentifier("companion_info"+ sp.getInt("selected_compa",0),"string", getPackageName())));

                    //reset last phrase
                    sp.edit().putString("curr_chat_phrase","").commit();

                    if (dialog!=null){
                        dialog.dismiss();
                    }


                }
            });
            gridLayout.addView(imageView);

        }

        dialog.show();



    }

    public void chooseHeart(){

        final Typeface selected_type = UtilMethods.getDefaultTypeface(activity);
        final Typeface awesomeTypeface = UtilMethods.getAwesomeTypeface(activity);

        // This reuses the companion picker layout; the title text and the heart phrase and heart
        // size rows are set up below to turn it into the heart picker.
        View parentLayout = createDialog("dialog_choose_compa");

        sp.edit().putString("curr_page","dialog_ch_heart").commit();

        //set dialog title
        TextView tvTitle = (TextView) parentLayout.findViewById(R.id.dialogTitleSettings);
        tvTitle.setTypeface(selected_type, Typeface.BOLD);
        tvTitle.setText(R.string.choose_heart);

        tvTitle.setShadowLayer(4.5f, 2,2, Color.YELLOW);


        ImageView closeDialogPic = (ImageView) parentLayout.findViewById(R.id.close_dialog);
        closeDialogPic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideDialog();
                show_inters_new();

            }
        });

        //set extra part
        String navi_phrase = sp.getString("curr_heart_phrase","");
        // The phrase row stays hidden unless a non-empty heart phrase is stored.
        if (navi_phrase!=null && navi_phrase.length()>0){

            parentLayout.findViewById(R.id.linear_heart_phrase).setVisibility(View.VISIBLE);

            TextView tv_heart_phrase = ((TextView) parentLayout.findViewById(R.id.tv_title_3));
            tv_heart_phrase.setTypeface(selected_type);
            tv_heart_phrase.setText(navi_phrase);
        }


        //fill the grid with one image per heart
        GridLayout gridLayout = (GridLayout) parentLayout.findViewById(R.id.grid_layout);

        int height_ad = activity.getResources().getDimensionPixelOffset(R.dimen.height_ad);
        int paddingButton = activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton);

        paddingButton = paddingButton / 2;

        // Hearts run 1 to 12 and need drawables heart_mood1 to heart_mood12.
        for(int i=1;i<=AMOUNT_HEARTS;i++){

            ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(height_ad, height_ad));

            imageView.setPadding(paddingButton, paddingButton, paddingButton, paddingButton);

            Drawable drawable = getResources().getDrawable(getResources().getIdentifier("heart_mood" + i, "drawable", getPackageName()));
            imageView.setImageDrawable(drawable);

            final int finalI = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //hearts above 9 are premium only
                    if (!isAdFreeActive(activity) && sp.getBoolean("valid_country",true) && finalI>9){

                        showCustomToast(getResources().getString(R.string.available_premium));
                    }
                    else{
                        // Stored before the header is refreshed, because the header reads the
                        // value back from preferences.
                        sp.edit().putInt("selected_heart", finalI).commit();

                        //set heart header
                        ((ImageView) findViewById(R.id.button_heart)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("heart_mood" + sp.getInt("selected_heart",0),"drawable", getPackageName())));

                        hideDialog();

                    }
                }
            });

            // This must stay the same test as the click check above, so that exactly the refused
            // hearts are dimmed to 0.7 alpha.
            if (!isAdFreeActive(activity) && sp.getBoolean("valid_country",true) && i>9){
                imageView.setAlpha(0.7f);
            }

            gridLayout.addView(imageView);

        }

        //heart size
        parentLayout.findViewById(R.id.linear_heart_size).setVisibility(View.VISIBLE);

        //init
        ((TextView) parentLayout.findViewById(R.id.title_2)).setShadowLayer(4, 1,1, Color.YELLOW);
        ((TextView) parentLayout.findViewById(R.id.title_2)).setTypeface(selected_type);

        ((ImageView) parentLayout.findViewById(R.id.heart_small)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("heart_mood" + sp.getInt("selected_heart",1),"drawable", getPackageName())));
        ((ImageView) parentLayout.findViewById(R.id.heart_mid)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("heart_mood" + sp.getInt("selected_heart",1),"drawable", getPackageName())));
        ((ImageView) parentLayout.findViewById(R.id.heart_big)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("heart_mood" + sp.getInt("selected_heart",1),"drawable", getPackageName())));

        // Each size button stores 1, 2 or 3 under size_heart, resizes the header heart straight
        // away, then closes the dialog.
        parentLayout.findViewById(R.id.heart_small).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putInt("size_heart",1).commit();

                update_heart_size();
                hideDialog();
            }
        });

        parentLayout.findViewById(R.id.heart_mid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putInt("size_heart",2).commit();

                update_heart_size();
                hideDialog();
            }
        });

        parentLayout.findViewById(R.id.heart_big).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putInt("size_heart",3).commit();

                update_heart_size();
                hideDialog();
            }
        });
    }

    public void update_heart_size(){
        try{
            // A missing size counts as 2. Size 1 uses play_button_dimen, 3 uses widthButton9, and
            // any other value, 2 included, uses icon_button2.
            int size_heart = sp.getInt("size_heart",2);
            View heart_button = (View) findViewById(R.id.button_heart);
            ViewGroup.LayoutParams params = heart_button.getLayoutParams();

            int layout_size = activity.getResources().getDimensionPixelOffset(R.dimen.icon_button2);

            if (size_heart==1){
                layout_size = activity.getResources().getDimensionPixelOffset(R.dimen.play_button_dimen);
            }
            else if (size_heart==3){
                layout_size = activity.getResources().getDimensionPixelOffset(R.dimen.widthButton9);
            }


            params.width = layout_size;
            params.height = layout_size;
            heart_button.setLayoutParams(params);


        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showCompanion() {
        final Typeface type = UtilMethods.getDefaultTypeface(activity);
        final Typeface typeI = UtilMethods.getAwesomeTypeface(activity);

        View parentLayout = createDialog("dialog_companion");

        sp.edit().putString("curr_page","dialog_compa").commit();

        sp = PreferenceManager.getDefaultSharedPreferences(this);

        //set dialog title
        TextView tvTitle = (TextView)parentLayout.findViewById(R.id.dialogTitleSettings);
        tvTitle.setTypeface(typeI, Typeface.BOLD);

        //set dialog body
        TextView editTextBody = (TextView)parentLayout.findViewById(R.id.editTextBody);
        editTextBody.setTypeface(type, Typeface.BOLD);

        editTextBody.setText(getResources().getString(R.string.set_companion));
        editTextBody.setShadowLayer(4.5f, 2,2, Color.YELLOW);



        ImageView closeDialogPic = (ImageView) parentLayout.findViewById(R.id.close_dialog);
        closeDialogPic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                show_inters_new();
                dismissDialog();

            }
        });



        //picture
        int curr_compa = sp.getInt("selected_compa",0);
        ((ImageView) parentLayout.findViewById(R.id.image_angel)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("c_compa"+ curr_compa,"drawable", getPackageName())));

        //info
        ((TextView) parentLayout.findViewById(R.id.companion_info)).setTypeface(type);
        ((TextView) parentLayout.findViewById(R.id.companion_phrase)).setTypeface(type);
        ((TextView) parentLayout.findViewById(R.id.companion_info)).setText(getResources().getString(getResources().getIdentifier("companion_info"+ curr_compa,"string", getPackageName())));

        //phrase
        String navi_phrase = sp.getString("curr_companion_phrase","");
        // Falls back from the companion phrase to the counsel phrase; if both are empty the phrase
        // view is hidden.
        if (navi_phrase.length()==0){
            navi_phrase = sp.getString("curr_counsel_phrase","");
        }

        if (navi_phrase.length()>0){
            ((TextView) parentLayout.findViewById(R.id.companion_phrase)).setText("\""+navi_phrase+"\"");
        }
        else{
            ((TextView) parentLayout.findViewById(R.id.companion_phrase)).setVisibility(View.GONE);
        }

        //spell
        parentLayout.findViewById(R.id.spell_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //reset
                sp.edit().putString("curr_companion_phrase","").commit();

                //reset
                sp.edit().putLong("last_companion_phrase",0).commit();

                // The companion phrase was just cleared, so only the counsel phrase can be shown
                // now.
                String navi_phrase = sp.getString("curr_counsel_phrase","");

                if (navi_phrase.length()>0){
                    ((TextView) parentLayout.findViewById(R.id.companion_phrase)).setText("\""+navi_phrase+"\"");
                }
                else{
                    ((TextView) parentLayout.findViewById(R.id.companion_phrase)).setVisibility(View.GONE);
                }

                int selected_compa = sp.getInt("selected_compa",0);
                // The index cycles through 0 to 15: right from 15 wraps to 0 and left from 0 wraps
                // to 15. So, besides the 15 grid entries, index 0 must also have c_compa0 and
                // companion_info0 resources, because getIdentifier returns 0 for an unknown name
                // and loading id 0 throws.
                if (selected_compa<AMOUNT_COMPANIONS){
                    selected_compa++;
                    sp.edit().putInt("selected_compa",selected_compa).commit();
                }
                else{
                    sp.edit().putInt("selected_compa",0).commit();
                }

                // Changing companion clears the stored chat phrase, the same as picking one from
                // the grid.
                sp.edit().putString("curr_chat_phrase","").commit();

                //update info
                ((TextView) parentLayout.findViewById(R.id.companion_info)).setText(getResources().getString(getResources().getIdentifier("companion_info"+ sp.getInt("selected_compa",0),"string", getPackageName())));

                //set top image
                ((ImageView) parentLayout.findViewById(R.id.image_angel)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("c_compa"+ sp.getInt("selected_compa",0),"drawable", getPackageName())));

                //set top companion
                ((ImageView) findViewById(R.id.button_companion)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("c_compa"+ sp.getInt("selected_compa",0),"drawable", getPackageName())));

            }
        });

        parentLayout.findViewById(R.id.spell_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //reset
                sp.edit().putString("curr_companion_phrase","").commit();

                //reset
                sp.edit().putLong("last_companion_phrase",0).commit();

                String navi_phrase = sp.getString("curr_counsel_phrase","");

                if (navi_phrase.length()>0){
                    ((TextView) parentLayout.findViewById(R.id.companion_phrase)).setText("\""+navi_phrase+"\"");
                }
                else{
                    ((TextView) parentLayout.findViewById(R.id.companion_phrase)).setVisibility(View.GONE);
                }

                int selected_compa = sp.getInt("selected_compa",0);
                // Mirror of the right arrow: 0 wraps to 15, so both arrows stay inside the same
                // 0..15 range.
                if (selected_compa>=1){
                    selected_compa--;
                    sp.edit().putInt("selected_compa",selected_compa).commit();
                }
                else{
                    sp.edit().putInt("selected_compa",AMOUNT_COMPANIONS).commit();
                }

                sp.edit().putString("curr_chat_phrase","").commit();

                //update info
                ((TextView) parentLayout.findViewById(R.id.companion_info)).setText(getResources().getString(getResources().getIdentifier("companion_info"+ sp.getInt("selected_compa",0),"string", getPackageName())));

                //set top image
                ((ImageView) parentLayout.findViewById(R.id.image_angel)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("c_compa"+ sp.getInt("selected_compa",0),"drawable", getPackageName())));

                //set top companion
                ((ImageView) findViewById(R.id.button_companion)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("c_compa"+ sp.getInt("selected_compa",0),"drawable", getPackageName())));

            }
        });

        parentLayout.findViewById(R.id.spell_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The companion dialog view is passed in so the picker can update its picture and
                // info text in place.
                chooseCompanion(parentLayout);

            }
        });

        parentLayout.findViewById(R.id.button_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                createDialogMaster();
            }
        });

        String curr_chat_start_phrase = sp.getString("curr_chat_start_phrase","");
        // The chat button only appears once a chat start phrase has been stored.
        if (curr_chat_start_phrase.length()>0){
            parentLayout.findViewById(R.id.button_chat).setVisibility(View.VISIBLE);
        }

        displayAd(parentLayout);

    }

  public void showCharm(int curr_id){
        Charm charm;
        final Typeface tf = UtilMethods.getDefaultTypeface(activity);
        final Typeface awesomeTypeface = UtilMethods.getAwesomeTypeface(activity);

        if(curr_id<100){
            ArrayList<Charm> charm_items = getCharmItems();
            charm = charm_items.get(curr_id);
        }else{
            String name = sp.getString("curr_u_charm"+sp.getInt("curr_charm",1), "");
            charm = new Charm(name);
        }

        View layout = createDialog("dialog_charm");
        sp.edit().putString("curr_page","charm").commit();
        float shadowRadius = 4.5f;
        float shadowDx = 1;
        float shadowDy = 1;
        int shadowColor = Color.WHITE;


        sp = PreferenceManager.getDefaultSharedPreferences(this);
        String curr_amount = sp.getInt("share_charm", 0)+"%";
        final TextView tv_curr_amount = layout.findViewById(R.id.dialogTitleSettings);
        tv_curr_amount.setText(curr_amount);
        tv_curr_amount.setTypeface(awesomeTypeface, Typeface.BOLD);
        tv_curr_amount.setVisibility(View.VISIBLE);
        tv_curr_amount.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

        LinearLayout layout_title = (LinearLayout) layout.findViewById(R.id.layout_title);
        layout_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessage(getResources().getString(R.string.curr_amount_charm));
            }
        });

        ImageView icon_curr = layout.findViewById(R.id.icon_hint);
        icon_curr.setImageDrawable(getResources().getDrawable(R.drawable.enlight2));
        icon_curr.setVisibility(View.VISIBLE);

        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title_spell);
        tv_title.setText(charm.charm);
        tv_title.setTypeface(tf);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setTextColor(getResources().getColor(R.color.white));

        try{
            ImageView image =(ImageView) layout.findViewById(R.id.img_protection);
            image.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(charm.img_txt, "drawable", getPackageName())));
        }catch (Exception e){
            e.printStackTrace();
        }
        layout.findViewById(R.id.img_protection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                showDialogChooseCharm();
            }
        });

        layout.findViewById(R.id.icon_switch).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.icon_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                showDialogChooseCharm();
            }
        });

        ImageView img_increase = layout.findViewById(R.id.img_increase);
        img_increase.setOnClickListener(new View.OnClickListener() {
            String protection_in = "charm";
            @Override
            public void onClick(View v) {
                add_power(protection_in, tv_curr_amount);
            }
        });

        ImageView img_decrease = layout.findViewById(R.id.img_decrease);
        img_decrease.setOnClickListener(new View.OnClickListener() {
            String protection_in = "charm";
            @Override
            public void onClick(View v) {
                remove_power(protection_in, tv_curr_amount);
            }
        });

        ImageView close_dialog = layout.findViewById(R.id.close_dialog);
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_inters_new();
                dismissDialog();
            }
        });

      displayAd(layout);
    }

    public  ArrayList<Charm> getCharmItems(){

        ArrayList<Charm> charm_items = new ArrayList<>();
        for(int i = 1; i <= AMOUNT_CHARMS; i++){
            Charm item = new Charm(getResources().getString(getResources().getIdentifier("charm"+i, "string", getPackageName())), i);
            item.set_id(i);
            charm_items.add(item);
        }

        // user charms are stored from index 100 on, until the first empty entry
        for(int i = 100; ; i++){
            try{
                if(!sp.getString("curr_u_charm"+i, "").equals("")){
                    Charm item = new Charm(sp.getString("curr_u_charm"+i, ""));
                    item.set_id(i);
                    charm_items.add(item);
                }else{
                    break;
                }
            } catch(Exception e){
                break;
            }
        }

        return charm_items;
    }

  public void showDialogChooseBlessing(){
        final Typeface tf = UtilMethods.getDefaultTypeface(activity);

        dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialog.setContentView(R.layout.custom_dialog_bless);
        dialog.setCanceledOnTouchOutside(true);

        TextView tt_tit_settings = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
        tt_tit_settings.setText(activity.getResources().getString(R.string.choose_bless));
        tt_tit_settings.setTypeface(tf, Typeface.BOLD);

        ImageView icon_curr = dialog.findViewById(R.id.icon_hint);
        icon_curr.setImageDrawable(getResources().getDrawable(R.drawable.pray2));

        icon_curr.setVisibility(View.GONE);
        TextView desc = (TextView) dialog.findViewById(R.id.tv_desc);
        desc.setVisibility(View.GONE);

        ImageView close_settings = dialog.findViewById(R.id.close_dialog);
        close_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (null != dialog) {
                        dialog.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ImageView image_blessing = (ImageView) dialog.findViewById(R.id.traveler1);
        image_blessing.setImageDrawable(getResources().getDrawable(R.drawable.bless_morning));

        TextView app_1 = (TextView) dialog.findViewById(R.id.tv_app_1);
        app_1.setText(getResources().getString(R.string.bless_day));
        app_1.setTypeface(tf);
        app_1.setVisibility(View.GONE);

        TextView app_2 = (TextView) dialog.findViewById(R.id.tv_app_2);
        app_2.setText(getResources().getString(R.string.bless_night));
        app_2.setTypeface(tf);

        ImageView image_blessing_2 = (ImageView) dialog.findViewById(R.id.traveler2);
        image_blessing_2.setImageDrawable(getResources().getDrawable(R.drawable.bless_night));
        app_2.setVisibility(View.GONE);

        TextView app_3 = (TextView) dialog.findViewById(R.id.tv_app_3);
        app_3.setText(getResources().getString(R.string.bless_food));
        app_3.setTypeface(tf);

        ImageView image_blessing_3 = (ImageView) dialog.findViewById(R.id.traveler3);
        image_blessing_3.setImageDrawable(getResources().getDrawable(R.drawable.bless_food));

        app_3.setVisibility(View.GONE);

        TextView app_4 = (TextView) dialog.findViewById(R.id.tv_app_4);
        app_4.setText(getResources().getString(R.string.bless_health));
        app_4.setTypeface(tf);

        ImageView image_blessing_4 = (ImageView) dialog.findViewById(R.id.traveler4);
        image_blessing_4.setImageDrawable(getResources().getDrawable(R.drawable.bless_health_old));

        app_4.setVisibility(View.GONE);

        dialog.findViewById(R.id.row_3).setVisibility(View.VISIBLE);

        LinearLayout layout_app_1 = (LinearLayout) dialog.findViewById(R.id.layout_app_1);
        layout_app_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              change_blessing("day");
            }
        });

        LinearLayout layout_app_2 = (LinearLayout) dialog.findViewById(R.id.layout_app_2);
        layout_app_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              change_blessing("night");
            }
        });

        LinearLayout layout_app_3 = (LinearLayout) dialog.findViewById(R.id.layout_app_3);
        layout_app_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              change_blessing("food");
            }
        });

        LinearLayout layout_app_4 = (LinearLayout) dialog.findViewById(R.id.layout_app_4);
        layout_app_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               change_blessing("health");
            }
        });

        ImageView image_blessing_5 = (ImageView) dialog.findViewById(R.id.traveler5);
        image_blessing_5.setImageDrawable(getResources().getDrawable(R.drawable.heart_mood6));

        LinearLayout layout_app_5 = (LinearLayout) dialog.findViewById(R.id.layout_app_5);
        layout_app_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isAdFreeActive(activity) && sp.getBoolean("valid_country", true)){
                    String string = getResources().getString(R.string.available_premium);
                    showCustomToast(string);
                }else{
                    change_blessing("love");
                }
            }
        });

        ImageView image_blessing_6= (ImageView) dialog.findViewById(R.id.traveler6);
        image_blessing_6.setImageDrawable(getResources().getDrawable(R.drawable.book_old));

        LinearLayout layout_app_6 = (LinearLayout) dialog.findViewById(R.id.layout_app_6);
        layout_app_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isAdFreeActive(activity) && sp.getBoolean("valid_country", true)){
                    String string = getResources().getString(R.string.available_premium);
                    showCustomToast(string);
                }else{
                    change_blessing("knowledge");
                }
            }
        });

        if(sp.getBoolean("valid_country", true) && !isAdFreeActive(activity)){
            dialog.findViewById(R.id.only_prem).setVisibility(View.VISIBLE);
            TextView tv_prem = (TextView) dialog.findViewById(R.id.tv_prem);
            tv_prem.setTypeface(tf);
        }

        dialog.findViewById(R.id.row2).setVisibility(View.VISIBLE);
        dialog.show();

    }

    public void change_blessing(String type_bless){
        if(CallPhpServer.isOnline(activity)){
            long time = TIME_TO_NEW_ENHACE*3;

            if(testMode){
                time = 0;
            }
            if(isAdFreeActive(activity)){
                time = TIME_TO_NEW_ENHACE;
            }

            long time_left = sp.getLong("last_blessing", 0)  - System.currentTimeMillis();

            if(time_left> 0 && sp.getLong("last_blessing", 0)!=0){
                showMessage(getResources().getString(R.string.new_bless) + " " + convertDate(String.valueOf(time_left), "mm:ss"));
            }else{
                sp.edit().putString("curr_bless_type", type_bless).commit();
                sp.edit().putString("search_new_selected", type_bless).commit();
                sp.edit().putBoolean("keep_blessing", true).commit();
                sp.edit().putLong("last_blessing", System.currentTimeMillis()+time).commit();
                new AsynkTasks.CreateLoadingTask(activity).execute();
                hideDialog();
                ImageView icon_change = findViewById(R.id.icon_change_bless);
                icon_change.setVisibility(View.GONE);
            }
        }else{
            showMessage(getResources().getString(R.string.activate_internet));
        }
    }

    public void check_if_subs_ended() {

        try{
            // check if subs have ended
            long diff = Math.abs(sp.getLong("last_sub_check", 0) -  System.currentTimeMillis());
            if(diff > 60*1000000 && CallPhpServer.isOnline(activity)){
                sp.edit().putLong("last_sub_check", System.currentTimeMillis()).commit();
                ((MainActivity) activity).check_subscription();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void check_subscription() {

      try{
        if(mBillingClient!=null){
              mBillingClient.queryPurchasesAsync(
                      BillingClient.SkuType.SUBS,
                      new PurchasesResponseListener() {
                          @Override
                          public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                              if(null != purchases && purchases.size()>0) {
                                  for(Purchase x : purchases){
                                      List<String> list = x.getSkus();
                                      for(String sku : list){
                                          if(x.isAcknowledged()){
                                              new AsynkTasks.CheckValidSubscription(activity, x.getPurchaseToken(), sku, x, false).execute();
                                          }else{
                                              new AsynkTasks.CheckValidSubscription(activity, x.getPurchaseToken(), sku, x, true).execute();
                                          }
                                      }
                                  }
                              }else {
                                  if(sp.getInt("wetrislo", 0)==1027){
                                      disable_subscription();
                                  }
                              }
                          }
                      });
            }else {
                create_billing_client();

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public static boolean isAdFreeActive(Activity activity) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        return sp.getInt("wachuplin", 0) == 1027 || sp.getInt("wetrislo", 0) == 1027;
    }

    public void check_subscription_status(){
        int corren_s_1 = sp.getInt("v_s_sk_"+sku_subs, 0);
        int corren_s_2 = sp.getInt("v_s_sk_"+sku_subs2, 0);
        if(corren_s_1==0 && corren_s_2 ==0){
            disable_subscription();
        }
    }

    public void unlock_subscription(){

      try{
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

        if(sharedPreferences.getInt("wetrislo", 0)!=1027) {

            sharedPreferences.edit().putInt("wetrislo", 1027).commit();
            destroyAd();
            destroyAd2();
            if("dialog_donate".equals(sharedPreferences.getString("curr_page", ""))){
                hideDialog();
            }
            Log.d("app.example.billing", "Purchase has been consumed.");
            String string = getResources().getString(R.string.grats_purchase);
            showMessage(string);
            check_button_premium();
        }
    }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void removeAds() {
        try{
            sp.edit().putInt("wachuplin", 1027).commit();
            destroyAd();
            destroyAd2();
            destroyAdFb();
            if("dialog_donate".equals(sp.getString("curr_page", ""))){
                hideDialog();
            }
            check_button_premium();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void activateAds() {
        try{
            if(sp.getInt("wachuplin", 0)==1027){
                sp.edit().putInt("wachuplin", 0).commit();
                ((MainActivity) activity).showCustomToast(activity.getResources().getString(R.string.code_invalid));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void disable_subscription() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if(sharedPreferences.getInt("wetrislo", 0)== 1027) {
            sharedPreferences.edit().putInt("wetrislo", 0).commit();
            String string = activity.getResources().getString(R.string.subs_expired);
            showCustomToast(string);
        }
    }
    public void billing_request_subs() {

      try{
        if(mBillingClient!=null){

            final List<String> skuList = new ArrayList<>();

            skuList.add(sku_subs);
            skuList.add(sku_subs2);

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            mBillingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                            // Process the result.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                for (SkuDetails skuDetails : skuDetailsList) {

                                  try{
                                        String sku = skuDetails.getSku();
                                        String price = skuDetails.getPrice();
                                        Log.d("app.example.billing", "Price: "+price);
                                        if(price.length()>0){
                                            if(sku_subs.equals(sku)){
                                                subs_details = skuDetails;
                                                price_subs = price;
                                            }else if(sku_subs2.equals(sku)){
                                                subs_details2 = skuDetails;
                                                price_subs2 = price;
                                            }
                                        }
                                    }catch(Exception e){
                                    e.printStackTrace();
                                  }
                                }
                            }

                        }
                    });
        }else{
            create_billing_client();
        }
    } catch (Exception e){
        e.printStackTrace();
    }
    }

    public void consume_purchase(Purchase purchase){

      try{
        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            String purchaseToken = purchase.getPurchaseToken();
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for(String sku : purchase.getProducts()){
                                    new AsynkTasks.CheckValidToken(activity, purchase.getPurchaseToken(), sku).execute();
                                }
                            }
                        });
                    }
                }
            };
            mBillingClient.consumeAsync(consumeParams, listener);
        }
    }catch (Exception e){
        e.printStackTrace();
      }
    }

    /**
     * Builds the billing client and connects. On a successful connection it loads product details
     * and re-checks subscriptions, pending items and purchase history. Exceptions are printed and
     * otherwise ignored.
     */
    public void create_billing_client(){
        try {
            mBillingClient = BillingClient.newBuilder(this)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                            Log.d("com.duhnnae.blessings", "Purchases updated");
                            try {
                                // Non-OK results, such as a cancelled flow, and a null list are
                                // ignored.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                        && purchases != null) {
                                    for (Purchase purchase : purchases) {
                                        Log.d("com.duhnnae.blessings", "User purchased item " + purchase.getSkus());
                                        // Purchases that are not yet PURCHASED are skipped here.
                                        // check_pending_items queries them again on the next
                                        // successful billing setup.
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                            for (String prod_id: purchase.getSkus()){
                                                // The first matching branch wins, and matching uses
                                                // contains, so a product id that contains one of
                                                // these names counts as that product. Subscription
                                                // ids go to CheckValidSubscription and one-time
                                                // items go to CheckValidTokenNoAction.
                                                if (prod_id.contains(sku_free)){
                                                    new AsynkTasks.CheckValidTokenNoAction(activity, purchase.getPurchaseToken(), prod_id, purchase).execute();
                                                }else if(prod_id.contains(sku_e10)){
                                                    new AsynkTasks.CheckValidTokenNoAction(activity, purchase.getPurchaseToken(), prod_id, purchase).execute();
                                                }else if(prod_id.contains(sku_subs)){
                                                    new AsynkTasks.CheckValidSubscription(activity, purchase.getPurchaseToken(), prod_id, purchase, true).execute();
                                                }else if(prod_id.contains(sku_subs2)){
                                                    new AsynkTasks.CheckValidSubscription(activity, purchase.getPurchaseToken(), prod_id, purchase, true).execute();
                                                }else if(prod_id.contains(sku_e50)){
                                                    new AsynkTasks.CheckValidTokenNoAction(activity, purchase.getPurchaseToken(), prod_id, purchase).execute();
                                                }
                                            }
                                        }
                                    }
                                }
                            }catch (Exception ee){
                                ee.printStackTrace();
                            }
                        }
                    }).enablePendingPurchases().build();
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Product queries and purchase checks run only after setup reports OK. Each
                    // one assumes a connected client.
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        Log.d("com.duhnnae.blessings", "Billing Client ready to purchase");
                        billing_request_subs();
                        check_subscription();
                        billing_request_items();
                        check_pending_items();
                        check_old_purchases();
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    // This only logs. Nothing here reconnects.
                    Log.d("com.duhnnae.blessings", "Billing disconnected");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Re-checks owned one-time purchases, including ones completed while the app was not
     * listening.
     */
    public void check_pending_items(){
        try {
            // A missing client is built and the method returns. The pending check then runs from
            // the setup callback once the connection is OK, so the request is not lost.
            if (mBillingClient == null){
                create_billing_client();
                return;
            }
            mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    for (Purchase purchase: list){
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                            // Unlike onPurchasesUpdated, every product on a purchased order is
                            // checked, with no filtering by name.
                            for (String prod_id : purchase.getProducts()){
                                Log.d("com.duhnnae.blessings", "Checking pending purchases");
                                new AsynkTasks.CheckValidTokenNoAction(activity, purchase.getPurchaseToken(), prod_id, purchase).execute();
                            }
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Re-checks ad-free purchases from the purchase history, at most once per interval stored in
     * "last_purchase_check".
     */
    public void check_old_purchases(){
        try {
            // The absolute difference makes a clock set backwards also count as elapsed time.
            // 10000000 ms is about 2.8 hours (10,000,000 / 3,600,000). With no stored value the
            // default of 0 makes the first call always query.
            long diff = Math.abs(sp.getLong("last_purchase_check",0)- System.currentTimeMillis());
            if (diff > 10000000){
                ((MainActivity) activity).mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                        try {
                            if (list != null){
                                for (PurchaseHistoryRecord purchase: list ){
                                    for (String s: purchase.getSkus()){
                                        // History is scanned only for the ad-free product. Records
                                        // with an empty token are skipped.
                                        if (s.contains(sku_free)){
                                            String pToken = purchase.getPurchaseToken();
                                            if (pToken.length() > 0){
                                                // The token check used depends on whether ad-free is
                                                // already active locally.
                                                if(!isAdFreeActive(activity)){
                                                    new AsynkTasks.checkPToken(activity,pToken,s).execute();
                                                }else{
                                                    new AsynkTasks.checkPToken3(activity,pToken,s).execute();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The timestamp is stored after any response, including a null list,
                            // so the next history query waits out the interval again. An exception
                            // thrown in the loop skips this write.
                            sp.edit().putLong("last_purchase_check", System.currentTimeMillis()).commit();
                        }catch (Exception ee){
                            ee.printStackTrace();
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads details and localized prices for the three one-time products. The purchase buttons
     * need these details to launch a flow.
     */
    public void billing_request_items(){
        try {
            if (mBillingClient == null){
                create_billing_client();
                return;
            }

            List<String> skuList = new ArrayList<> ();
            skuList.add(sku_free);
            skuList.add(sku_e10);
            skuList.add(sku_e50);

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            mBillingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            // Details arrive asynchronously. Until then the SkuDetails and price
                            // fields hold their previous values, null at first.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                for (SkuDetails item: skuDetailsList){
                                    try {
                                        String sku = item.getSku();
                                        String price = item.getPrice();
                                        Log.d("com.duhnnae.blessings", "Sku: "+sku+" | Price: "+price);
                                        // An empty price leaves the stored details and price
                                        // unchanged, so the matching dialog button stays hidden if
                                        // nothing was loaded before.
                                        if(price.length() > 0){
                                            if (sku_free.equals(sku)){
                                                freeSkuDetails = item;
                                                price_free = price;
                                            }else if(sku_e10.equals(sku)){
                                                e10SkuDetails = item;
                                                price_e10 = price;
                                            }else if(sku_e50.equals(sku)){
                                                e50SkuDetails = item;
                                                price_e50 = price;
                                            }
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Acknowledges a subscription purchase, then re-checks each of its products. A null purchase
     * is ignored.
     */
    public void consume_subscription(final Purchase pp){
        try {
            if (pp != null){
                // Despite its name, this holds the purchase state. Only PURCHASED,
                // not-yet-acknowledged purchases are acknowledged. Anything else does nothing.
                int isConsumed = pp.getPurchaseState();
                if (isConsumed== Purchase.PurchaseState.PURCHASED && !pp.isAcknowledged()){
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(pp.getPurchaseToken())
                                    .build();
                    // This acknowledges rather than consumes, so the product stays owned.
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener(){

                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                                Log.d("com.duhnnae.blessings", "Purchase has been consumed.");
                                // The follow-up subscription check runs only while the "wetrislo"
                                // preference is not 1027.
                                if (sp.getInt("wetrislo", 0) != 1027){
                                    for (String prod_id : pp.getSkus()){
                                        new AsynkTasks.CheckValidSubscription(activity, pp.getPurchaseToken(), prod_id, pp, false).execute();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void showDialogRemoveAds(){
        // When ad-free is already active, no purchase options are shown. The user gets either the
        // subscription dialog or a thank-you message.
        if (isAdFreeActive(activity)){
            hideDialog();
            if (sp.getInt("wetrislo", 0) == 1027){
                showDialogSubscription();
            }else {
                showMessage(getResources().getString(R.string.grats_purchase));
            }
        }else{
            View v = createDialog("dialog_ad_free");
            // This local preferences object shadows the field for the rest of the method and its
            // listeners.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            Typeface type = UtilMethods.getDefaultTypeface(activity);

            TextView textViewDT = v.findViewById(R.id.dialogTitleSettings);
            textViewDT.setTypeface(type);
            ImageView bssd = v.findViewById(R.id.close_dialog);
            bssd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog();
                }
            });

            TextView days_1 = (TextView) v.findViewById(R.id.days_1);
            days_1.setTypeface(type);
            TextView desc_1 = (TextView) v.findViewById(R.id.desc_1);
            desc_1.setTypeface(type);
            TextView price_1 = (TextView) v.findViewById(R.id.price_1);
            price_1.setTypeface(type);

            TextView days_2 = (TextView) v.findViewById(R.id.days_2);
            days_2.setTypeface(type);
            TextView days_3 = (TextView) v.findViewById(R.id.days_3);
            days_3.setTypeface(type);
            TextView desc_2 = (TextView) v.findViewById(R.id.desc_2);
            desc_2.setTypeface(type);
            TextView desc_3 = (TextView) v.findViewById(R.id.desc_3);
            desc_3.setTypeface(type);
            TextView price_2 = (TextView) v.findViewById(R.id.price_2);
            price_2.setTypeface(type);
            TextView price_3 = (TextView) v.findViewById(R.id.price_3);
            price_3.setTypeface(type);

            TextView info_ads = (TextView) v.findViewById(R.id.info_ads);
            info_ads.setTypeface(type);

            // Price text is set only when a price is known. Otherwise the layout's own text stays.
            if(price_free.length() > 0){
                price_2.setText(String.valueOf(price_free));
            }
            v.findViewById(R.id.donate_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAdFreeActive((Activity) activity)){
                        showMessage(getResources().getString(R.string.grats_purchase));
                    }else{
                        // Missing details mean the product query has not succeeded yet. Rebuilding
                        // the client retries it.
                        if(freeSkuDetails == null){
                            Toast.makeText(activity, getResources().getString(R.string.error_show_purchase), Toast.LENGTH_LONG).show();
                            create_billing_client();
                        }else {
                            // When "wachuplin" is 1027, the flow is not launched and only a
                            // message is shown.
                            if (sp.getInt("wachuplin", 0) == 1027){
                                showMessage(getResources().getString(R.string.ads_freed));
                            }else{
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(freeSkuDetails)
                                        .build();
                                // The response code is discarded. The purchase outcome arrives
                                // through onPurchasesUpdated.
                                mBillingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                            }
                        }
                    }
                }
            });
            v.findViewById(R.id.donate_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(subs_details == null){
                        Toast.makeText(activity, getResources().getString(R.string.error_show_purchase), Toast.LENGTH_LONG).show();
                        create_billing_client();
                    }else {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(subs_details)
                                .build();
                        mBillingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                    }
                }
            });
            // Buttons whose product details are not loaded are hidden. Their click handlers still
            // check for null and retry.
            if (subs_details == null){
                v.findViewById(R.id.donate_1).setVisibility(View.GONE);
            }
            if(freeSkuDetails == null){
                v.findViewById(R.id.donate_2).setVisibility(View.GONE);
            }

            if(price_subs.length() > 0){
                price_1.setText(price_subs+"/"+getResources().getString(R.string.month));
            }
            v.findViewById(R.id.donate_3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(subs_details2 == null){
                        Toast.makeText(activity, getResources().getString(R.string.error_show_purchase), Toast.LENGTH_LONG).show();
                        create_billing_client();
                    }else {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(subs_details2)
                                .build();
                        mBillingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                    }
                }
            });
            if(price_subs2.length() > 0){
                price_3.setText(price_subs2 +"/"+ getResources().getString(R.string.year));
            }
            if(subs_details2 == null){
                v.findViewById(R.id.donate_3).setVisibility(View.GONE);
            }
            // The page to return to on dismiss is saved only when the current page is not itself a
            // dialog. Chained dialogs therefore keep the original page.
            if (!sp.getString("curr_page","").contains("dialog_")){
                sp.edit().putString("on_dismiss", sp.getString("curr_page","")).commit();
            }
            // This marks the ad-free dialog as the current page.
            sp.edit().putString("curr_page","dialog_donate").commit();
        }
    }

    /**
     * Builds the subscription dialog. Its buttons depend on the "wetrislo" and "valid_country"
     * preferences and on ad-free state.
     */
    public void showDialogSubscription(){
        View v = createDialog("dialog_subscription");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        Typeface type = UtilMethods.getDefaultTypeface(activity);

        TextView textViewDT = v.findViewById(R.id.dialogTitleSettings);
        textViewDT.setTypeface(type);
        textViewDT.setShadowLayer(4.5f, 2, 2, Color.WHITE);

        TextView dialog_tv_1 = v.findViewById(R.id.dialog_tv_1);
        dialog_tv_1.setTypeface(type);
        TextView dialog_tv_2 = v.findViewById(R.id.dialog_tv_2);
        dialog_tv_2.setTypeface(type);
        TextView dialog_tv_3 = v.findViewById(R.id.dialog_tv_3);
        dialog_tv_3.setTypeface(type);
        dialog_tv_1.setShadowLayer(4.5f, 2, 2, Color.BLACK);
        dialog_tv_2.setShadowLayer(4.5f, 2, 2, Color.BLACK);
        dialog_tv_3.setShadowLayer(4.5f, 2, 2, Color.BLACK);

        ImageView bssd = v.findViewById(R.id.close_dialog);
        bssd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });
        // This keeps the close button above the other children so it receives taps.
        bssd.bringToFront();

        // When "wetrislo" is 1027, only the manage-subscription button is shown. Otherwise an
        // upgrade button appears only when ad-free is inactive and "valid_country" is true.
        if (sp.getInt("wetrislo", 0) == 1027){
            v.findViewById(R.id.dialog_button_1).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialog_button_2).setVisibility(View.GONE);
            v.findViewById(R.id.dialog_button_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This opens the store management page for sku_subs2 when its "v_s_sk_" flag
                    // is 1027, otherwise for sku_subs.
                    if (sp.getInt("v_s_sk_"+sku_subs2, 0) == 1027){
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku="+ sku_subs2 +"&package="+ getPackageName()));
                        activity.startActivity(i);
                    }else {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku="+ sku_subs +"&package="+ getPackageName()));
                        activity.startActivity(i);
                    }
                }
            });
        }else{
            if (!isAdFreeActive(activity) && sp.getBoolean("valid_country",false)){
                v.findViewById(R.id.dialog_button_1).setVisibility(View.GONE);
                v.findViewById(R.id.dialog_button_2).setVisibility(View.VISIBLE);
                v.findViewById(R.id.dialog_button_2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current dialog is hidden before the ad-free dialog is created, so
                        // only one dialog is shown.
                        hideDialog();
                        showDialogRemoveAds();
                    }
                });
            }else {
                v.findViewById(R.id.dialog_button_2).setVisibility(View.GONE);
            }
        }
        v.findViewById(R.id.dialog_button_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the general subscriptions page without naming a product.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
                activity.startActivity(i);
            }
        });
        // As in showDialogRemoveAds, the return page is saved only when the current page is not a
        // dialog.
        if (!sp.getString("curr_page","").contains("dialog_")){
            sp.edit().putString("on_dismiss", sp.getString("curr_page","")).commit();
        }
        sp.edit().putString("curr_page","dialog_subscribe").commit();
    }

    /**
     * Opens the style picker. Each of the four tiles stores its style number and restyles the
     * buttons at once, without closing the dialog.
     */
    public void showDialogButtons() {
        final View view = createDialog("dialog_buttons");
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        Typeface tf = UtilMethods.getDefaultTypeface(activity);
        ((TextView)view.findViewById(R.id.dialogTitleSettings)).setTypeface(tf);

        ImageView close_dialog = (ImageView) view.findViewById(R.id.close_dialog);
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_inters_new();
                hideDialog();
            }
        });

        view.findViewById(R.id.frame_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes synchronously, so the new "frame_style" is stored before
                // switchButtonStyle reads it.
                sp.edit().putInt("frame_style", 1).commit();
                switchButtonStyle();
            }
        });

        view.findViewById(R.id.frame_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putInt("frame_style", 2).commit();
                switchButtonStyle();
            }
        });

        view.findViewById(R.id.frame_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putInt("frame_style", 3).commit();
                switchButtonStyle();
            }
        });

        view.findViewById(R.id.frame_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putInt("frame_style", 4).commit();
                switchButtonStyle();
            }
        });

        // The page to return to is saved only when the current page is not itself a dialog.
        // Opening one dialog from another therefore keeps the original page in "on_dismiss". An
        // empty "curr_page" is saved as empty.
        if (!sp.getString("curr_page", "").contains("dialog_")) {
            sp.edit().putString("on_dismiss", sp.getString("curr_page", "")).commit();
        }
        // This must come after the check above. Otherwise the check would read "dialog_buttons"
        // and "on_dismiss" would never be updated.
        sp.edit().putString("curr_page", "dialog_buttons").commit();
    }

    public void switchButtonStyle() {
        try {
            int index = sp.getInt("frame_style", 1);

            // The drawable is found by name, so style 3 loads "frame3". If no such resource
            // exists, the identifier is 0 and getDrawable throws; the catch below then leaves
            // every background as it was.
            Drawable drawable = getResources().getDrawable(getResources().getIdentifier("frame" + index, "drawable", getPackageName()));

            ((ImageView)findViewById(R.id.button_rune)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_candle)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_flower)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_charm)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_book)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_energy)).setBackground(drawable);
            ((ImageView)findViewById(R.id.img_energy_offer)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_items2)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_items)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_kanji)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_overview)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_aura)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_premium)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_angel)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_angel2)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_pool)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_tree)).setBackground(drawable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 1001 and 1002 are handled here; any other code is passed to super
        // alone.
        if (requestCode == 1001) {
            Log.d("com.example.blessings", "Result subs json: " + data.toString());

            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode != RESULT_OK) {
                Log.d("com.example.blessings", "Result CANCEL on purchase");
            }
        } else if (requestCode == 1002) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            if (resultCode != RESULT_OK) {
                Log.d("com.example.blessings", "Result CANCEL on purchase");
            }
        }
    }


    /**
     * A new list is built on each call. Each entry holds the English name, the Spanish name, a
     * package id and an icon base name, which showDialogApps turns into "<base>.png" under the
     * assets URL.
     */
    public static ArrayList<DuhnnApps> getDuhnnApps() {
        ArrayList<DuhnnApps> apps_arr = new ArrayList<DuhnnApps>();

        apps_arr.add(new DuhnnApps("Tarot","Tarot","com.example.tarotcards", "app_tarot"));
        apps_arr.add(new DuhnnApps("Dream notebook","Libreta de sueños","com.example.rememberdreams", "app_dreams"));
        apps_arr.add(new DuhnnApps("Martial Arts","Artes Marciales","com.example.martialartscombat", "app_martial"));
        apps_arr.add(new DuhnnApps("Drawing","Dibujo y pintura","com.example.drawingpaintinglessons", "app_draw"));
        apps_arr.add(new DuhnnApps("Wish","Deseos","example.com.wishesanddesires", "app_wish"));
        apps_arr.add(new DuhnnApps("Math training","Matemáticas","example.com.mathmatematicas", "app_math"));
        apps_arr.add(new DuhnnApps("Miniatures Wh40k","Miniaturas 40k","com.example.warhammer40000", "app_wh40k"));
        apps_arr.add(new DuhnnApps("Chess","Ajedrez","com.example.chesslearnajedrez", "app_chess"));
        apps_arr.add(new DuhnnApps("Philosophy - Lectures","Filosofía - Lecciones","com.example.philosphyfilosofia", "app_philo"));
        apps_arr.add(new DuhnnApps("Math tutorials","Matemáticas - Lecciones","com.example.learnmathtutorials", "app_math2"));
        apps_arr.add(new DuhnnApps("Physics Lectures","Física - Lecciones","com.example.learnphysicstutorials", "app_phys"));
        apps_arr.add(new DuhnnApps("Programming","Programación","com.example.programmingprogramacion", "app_prog"));
        apps_arr.add(new DuhnnApps("Chemistry Lectures","Química Lecciones","com.example.chemistryquimica", "app_chem"));
        apps_arr.add(new DuhnnApps("Biology","Biología","com.example.biologybiologia", "app_bio"));

        return apps_arr;
    }

    /**
     * showDialogApps opens each merch item's package_name as a link and loads its drawable_name as
     * a full image URL.
     */
    public static ArrayList<DuhnnApps> getDuhnnMerch() {
        ArrayList<DuhnnApps> apps_arr = new ArrayList<DuhnnApps>();

        apps_arr.add(new DuhnnApps("Pyramid","https://www.redbubble.com/i/t-shirt/Pyramids-by-example/162059715.I57B7?asc=u","https://repo.example/assets/shirt_8.jpg"));
        apps_arr.add(new DuhnnApps("Fractal","https://www.redbubble.com/i/t-shirt/Fractal-by-example/162151160.NL9AC?asc=u","https://repo.example/assets/shirt_7.jpg"));
        apps_arr.add(new DuhnnApps("Viking warrior","https://www.redbubble.com/i/t-shirt/VIKING-by-example/162195900.WFLAH?asc=u","https://repo.example/assets/shirt_2.jpg"));
        apps_arr.add(new DuhnnApps("Ork WH","https://www.redbubble.com/i/t-shirt/SPACE-ORK-by-example/161168027.FB110?asc=u","https://repo.example/assets/shirt_4.jpg"));
        apps_arr.add(new DuhnnApps("Holy spirit","https://www.redbubble.com/i/t-shirt/Holy-Spirit-by-example/162471221.NL9AC?asc=u","https://repo.example/assets/shirt_6.jpg"));
        apps_arr.add(new DuhnnApps("Holy bird","https://www.redbubble.com/i/t-shirt/HOLY-BIRD-by-example/162568533.NL9AC?asc=u","https://repo.example/assets/shirt_5.jpg"));
        apps_arr.add(new DuhnnApps("Cyborg","https://www.redbubble.com/i/t-shirt/Human-Face-Dystopian-Sketch-by-example/161997518.0S66D?asc=u","https://repo.example/assets/shirt_3.jpg"));
        apps_arr.add(new DuhnnApps("Sci fi Woman","https://www.redbubble.com/i/t-shirt/CYBORG-by-example/162644295.NL9AC?asc=u","https://repo.example/assets/shirt_1.jpg"));

        return apps_arr;
    }

    // Shows the apps or the merch list
    public void showDialogApps(final String shop) {
        // Icons and merch images are loaded from remote URLs, so the dialog opens only when
        // online. Offline, a message is shown and "curr_page" is left unchanged.
        if (CallPhpServer.isOnline(activity)) {
            Typeface tf = UtilMethods.getDefaultTypeface(this);
            sp.edit().putString("curr_page", "show_apps").commit();
            View view = createDialog("custom_dialog_apps");
            ImageView hint = (ImageView) view.findViewById(R.id.icon_hint);
            hint.setVisibility(View.VISIBLE);
            TextView title = (TextView) view.findViewById(R.id.dialogTitleSettings);
            title.setTypeface(tf);
            TextView desc = (TextView) view.findViewById(R.id.tv_desc);
            desc.setTypeface(tf);
            if (shop.equals("merch")) {
                hint.setImageDrawable(getResources().getDrawable(R.drawable.merch));
                title.setText(getResources().getString(R.string.merch));
                desc.setText(getResources().getString(R.string.merch2));
            }
            ImageView close_dialog = (ImageView) view.findViewById(R.id.close_dialog);
            close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog();
                }
            });

            final LinearLayout apps = (LinearLayout) view.findViewById(R.id.layout_apps);
            apps.setVisibility(View.VISIBLE);

            // Items are only added to an empty layout, so a view that already holds them is not
            // filled a second time.
            if (apps.getChildCount() == 0) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
                int dp72x2 = activity.getResources().getDimensionPixelOffset(R.dimen.icon_button);
                int dpAppx2 = activity.getResources().getDimensionPixelOffset(R.dimen.width_bg);
                int paddingButton = activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton);


                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                int screenWidth  = displayMetrics.widthPixels;


                ArrayList<DuhnnApps> apps_arr = MainActivity.getDuhnnApps();
                if (shop.equals("merch")) {
                    apps_arr = MainActivity.getDuhnnMerch();
                }

                // Items are laid out two per row
                LinearLayout row_layout = null;
                for (int i = 0; i < apps_arr.size(); i++) {
                    try {
                        final DuhnnApps app_item = apps_arr.get(i);

                        // A new row starts when there is none or the current one already holds two
                        // items. 14 apps give 7 rows and 8 merch items give 4 rows. An odd count
                        // leaves one item in the last row.
                        if (row_layout == null || row_layout.getChildCount() == 2) {
                            row_layout = new LinearLayout(activity);
                            row_layout.setOrientation(LinearLayout.HORIZONTAL);
                            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            row_layout.setLayoutParams(lp1);
                            // lp1 is the same object the row already holds, so margins set after
                            // setLayoutParams still apply at layout.
                            lp1.setMargins(0, paddingButton, 0, paddingButton);
                            apps.addView(row_layout);
                        }

                        final LinearLayout btn = new LinearLayout(activity);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        btn.setOrientation(LinearLayout.VERTICAL);
                        btn.setLayoutParams(lp);

                        // The row count is read before btn is added. 0 means the left item, padded
                        // on its right; 1 means the right item, padded on its left. This leaves a
                        // gap between the two.
                        if (row_layout.getChildCount() % 2 == 0) {
                            btn.setPadding(0, paddingButton, paddingButton, paddingButton);
                        } else {
                            btn.setPadding(paddingButton, paddingButton, 0, paddingButton);
                        }
                        row_layout.addView(btn);

                        ImageView app_icon = new ImageView(activity);
                        app_icon.setPadding(paddingButton, paddingButton, paddingButton, paddingButton);
                        // App icons are square at icon_button size. Merch images keep that width
                        // but take their height from width_bg.
                        lp = new LinearLayout.LayoutParams(dp72x2, dp72x2);
                        if (shop.equals("merch")) {
                            lp = new LinearLayout.LayoutParams(dp72x2, dpAppx2);
                        }
                        lp.gravity = Gravity.CENTER;
                        app_icon.setScaleType(ImageView.ScaleType.FIT_XY);
                        app_icon.setAdjustViewBounds(true);
                        app_icon.setLayoutParams(lp);
                        if (shop.equals("merch")) {
                            show_image_glide3(app_icon, app_item.drawable_name);
                        } else {
                            show_image_glide4(app_icon, "https://repo.example/assets/" + app_item.drawable_name + ".png");
                        }

                        TextView app_name = new TextView(activity);
                        app_name.setTypeface(tf, Typeface.BOLD);
                        if (pref.getString("language", "en").equals("es")) {
                            app_name.setText(app_item.app_name_es);
                        } else {
                            app_name.setText(app_item.app_name);
                        }
                        app_name.setGravity(Gravity.CENTER);
                        app_name.setTextColor(Color.WHITE);
                        // setTextSize expects scaled units, so the pixel dimension is divided by
                        // density. For example, 32px at density 2.0 gives 16.
                        float textDims = activity.getResources().getDimension(R.dimen.textdimen) / activity.getResources().getDisplayMetrics().density;
                        app_name.setTextSize(textDims);

                        // btn is already in the row here, so the left item sees 1 and takes the
                        // else branch, and the right item sees 2.
                        if (row_layout.getChildCount() % 2 == 0) {
                            app_name.setPadding(0, paddingButton, paddingButton, 0);
                        } else {
                            app_name.setPadding(paddingButton, paddingButton, 0, 0);
                        }

                        // Each label is half the screen width minus one padding: 1080px with 24px
                        // padding gives 516px.
                        lp = new LinearLayout.LayoutParams((screenWidth / 2) - paddingButton, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.CENTER;
                        app_name.setLayoutParams(lp);

                        // Merch items open their stored link; apps open their store page by
                        // package id.
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (shop.equals("merch")) {
                                    CallPhpServer.open_link(app_item.package_name, activity);
                                } else {
                                    goto_pro_googleplay(app_item.package_name);
                                }
                            }
                        });

                        btn.addView(app_icon);
                        btn.addView(app_name);

                    } catch (Exception e) {
                        Log.d("com.example.blessings", "Exception creating apps menu");
                        e.printStackTrace();
                    }
                }
            }
            // Set on every online call, including when the list was already built.
            sp.edit().putBoolean("apps_shown", true).commit();
        } else {
            showMessage(getResources().getString(R.string.check_connex));
        }
    }

    public void goto_pro_googleplay(String app_id) {
        try {
            // The market scheme needs a store app to handle it. If none is installed, the web URL
            // is opened instead. If nothing handles that either, the second startActivity throws
            // out of this method.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_id)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app_id)));
        }
    }

    /**
     * Back navigation is driven by "curr_page", checked in order, and the first match wins. A
     * "curr_page_prot" containing both "spell" and "ring" goes to the spells dialog. An empty page
     * finishes the activity. Any unlisted page clears "curr_page" and hides the dialog.
     */
    public void execute_onback() {
        if (sp.getString("curr_page", "").equals("")) {
            finish();
        } else if (sp.getString("curr_page", "").equals("flower")) {
            // The interstitial is shown before the dialog is dismissed and the list reopened.
            show_inters_new();
            dismissDialog();
            showFlowers();
        } else if (sp.getString("curr_page", "").equals("dialog_rune")) {
            show_inters_new();
            dismissDialog();
            showRunes();
        } else if (sp.getString("curr_page", "").equals("candle_choose")) {
            showCandle();
        } else if (sp.getString("curr_page", "").equals("protect") && sp.getString("curr_page_prot", "").contains("spell")) {
            showActiveSpellsDialog();
        } else if (sp.getString("curr_page", "").equals("energy") ||
                   sp.getString("curr_page", "").equals("skills") ||
                   sp.getString("curr_page", "").equals("shared_energy") ||
                   sp.getString("curr_page", "").equals("fight")) {
            showEnergyPanel();
        } else if (sp.getString("curr_page", "").equals("protect") && (
                        sp.getString("curr_page_prot", "").contains("planet") ||
                        sp.getString("curr_page_prot", "").contains("candle") ||
                        sp.getString("curr_page_prot", "").contains("plant") ||
                        sp.getString("curr_page_prot", "").contains("mineral"))) {
            showOverviewDialog2();
        } else if (sp.getString("curr_page", "").equals("protect") && (
                        sp.getString("curr_page_prot", "").contains("ring") ||
                        sp.getString("curr_page_prot", "").contains("amu") ||
                        sp.getString("curr_page_prot", "").contains("shield"))) {
            showOverviewDialog();
        } else {
            sp.edit().putString("curr_page", "").commit();
            sp.edit().putBoolean("add_bg_share", false).commit();
            hideDialog();
        }
    }

    /**
     * The timer is nulled after cancelling, so calling this again does nothing.
     */
    public void dismiss_timer() {
        try {
            if (timer_stars != null) {
                timer_stars.cancel();
                timer_stars = null;
            }
        } catch (Exception e) { }
    }

    /**
     * The counter resets when more than 90 s (90000 ms) have passed since "lastClick". Math.abs
     * makes a clock moved backwards count as elapsed time too. With no stored "lastClick" the
     * default of 0 makes the gap huge, so the first call always resets.
     */
    public int getUserClicks() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        long timeInMilliseconds = Math.abs(System.currentTimeMillis() - pref.getLong("lastClick", 0));
        long initialInterval = 90000;
        boolean intervalPassed = timeInMilliseconds > initialInterval;
        if (intervalPassed) {
            pref.edit().putInt("currentClicks", 0).commit();
        }
        return pref.getInt("currentClicks", 0);
    }
    /**
     * This increments without checking the 90 s window. Resetting happens only in getUserClicks.
     * The count and the timestamp are written in two separate commits.
     */
    public void addUserClick() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        int currClicks = pref.getInt("currentClicks", 0);
        pref.edit().putInt("currentClicks", currClicks+1).commit();
        pref.edit().putLong("lastClick", System.currentTimeMillis()).commit();
    }

    @Override
    public void onInitializationComplete() {
        Log.d("com.duhnnae.blessings", "Unity ads initialized");
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        Log.e("com.duhnnae.blessings", "Unity Ads initialization failed with error: [" + error + "] " + message);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {


        return false;
    }

    public void loadBanner(Activity activity, LinearLayout ll_ad) {

    }

    public void load_amazon_ad(LinearLayout ll_ad) {

    }

    public static void renew_phrases(Activity activity) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        if (CallPhpServer.isOnline(activity)) {

            String type_ais[] = type_ai_queries.split("---");
            long time_refresh = 1200000L; /* in ms */
            for (int m = 0; m < type_ais.length; m++) {

                // "heart" has no branch and keeps the interval of the type before it: 1200000 ms
                // (20 min) after "angel". The others are 25 min, 30 min, about 36.7 min and 500
                // min.
                if (type_ais[m].equals("companion")) {
                    time_refresh = 1500000L;
                } else if (type_ais[m].equals("counsel")) {
                    time_refresh = 1800000L;
                } else if (type_ais[m].equals("angel")) {
                    time_refresh = 1200000L;
                } else if (type_ais[m].equals("kanji")) {
                    time_refresh = 2200000L;
                } else if (type_ais[m].equals("chat_start")) {
                    time_refresh = 30000000L;
                }

                if (MainActivity.testMode) {
                    time_refresh = 5 * 60 * 1000L;
                }
                // A missing timestamp reads as 0, so every type is due on first run. Math.abs also
                // treats a clock moved backwards as elapsed time.
                if (Math.abs(sp.getLong("last_" + type_ais[m] + "_phrase", 0L) - System.currentTimeMillis()) > time_refresh) {
                    // The timestamp is stored before the request starts, so a failed request is
                    // not retried until the interval passes again.
                    sp.edit().putLong("last_" + type_ais[m] + "_phrase", System.currentTimeMillis()).commit();

                    new AsynkTasks.GetAiAnswer(activity, sp.getString("language", "en").toUpperCase(), type_ais[m]).execute();
                    // At most one request per call. Types earlier in type_ai_queries win, so later
                    // ones wait for further calls.
                    return;
                }


            }
        }
        // Reached only when offline or when no type was due during this call.
        sp.edit().putInt("done_all_searchs", 1).commit();
    }

    public void show_inters() {

    }

    public class StayFocus extends AsyncTask<String, Integer, Integer> {

        ProgressBar p_bar;

        public StayFocus(ProgressBar p_bar) {
            this.p_bar = p_bar;
        }

        protected Integer doInBackground(final String... params) {

            // Counts 15 down to 1, one per second, so the body shows 00:15 through 00:01 and never
            // 00:00.
            for (int a = 15; a > 0; a--) {

                final int curr_num = a;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            String num = String.valueOf(curr_num);

                            // Zero-pads single digits so the marker always has two digits, e.g.
                            // 00:07.
                            if (curr_num < 10) {
                                num = "0" + num;
                            }

                            String markerline = "00" + ":" + num;
                            ((MainActivity) activity).setTextOnBody(params[0] + "\n\n" + markerline);


                            if (p_bar != null) {

                                new Handler().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // One increment per tick gives 15 increments in total.
                                        p_bar.incrementProgressBy(1);
                                        p_bar.invalidate();
                                    }
                                });
                            }


                        } catch (Exception e) {

                        }
                    }
                });

                try {
                    SystemClock.sleep(1000);
                } catch (Exception e) {
                }
                // screen_out is checked only after each sleep, so stopping can lag by up to a
                // second.
                if (screen_out) {
                    return step;
                }
            }

            return step;
        }

        protected void onPostExecute(Integer result) {
            try {
                // Once the screen is left, the dialog is only dismissed and the blessing is not
                // upgraded.
                if (!screen_out) {

                    upgradeBlessing();

                } else {

                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            } catch (Exception e) {

            }

        }
    }

    public class AskWish extends AsyncTask<String, Integer, Integer> {

        protected Integer doInBackground(String... params) {

            Random generator = new Random();

            // nextInt(6) gives 0..5, so 3 to 8 dots are shown, one per second.
            int val = generator.nextInt(6) + 3;

            for (int a = 0; a < val; a++) {

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ((MainActivity) activity).setTextOnBody(body.getText() + ".");
                    }
                });
                try {
                    SystemClock.sleep(1000);
                } catch (Exception e) {
                }
                if (screen_out) {
                    return step;
                }
            }

            return step;
        }

        protected void onPostExecute(Integer result) {
            try {
                if (!screen_out) {

                    Random generator = new Random();
                    int random_number = generator.nextInt(100);

                    // Cycle: any step other than 3 or 4 shows one of four 1xx blessings (25% each)
                    // and moves to 3. Step 3 shows one of three 2xx blessings (33/33/34%) and
                    // moves to 4. Step 4 upgrades and stays at 4.
                    switch (step) {

                        case 3:

                            if (random_number < 33) {
                                showDialog(activity.getResources().getString(R.string.blessing201));
                            } else if (random_number < 66) {
                                showDialog(activity.getResources().getString(R.string.blessing202));
                            } else {
                                showDialog(activity.getResources().getString(R.string.blessing203));
                            }

                            step = 4;
                            break;

                        case 4:

                            upgradeBlessing();

                            break;

                        default:

                            if (random_number < 25) {
                                showDialog(activity.getResources().getString(R.string.blessing101));
                            } else if (random_number < 50) {
                                showDialog(activity.getResources().getString(R.string.blessing102));
                            }

                            else if (random_number < 75) {
                                showDialog(activity.getResources().getString(R.string.blessing103));
                            } else {
                                showDialog(activity.getResources().getString(R.string.blessing104));
                            }

                            step = 3;

                            break;
                    }
                } else {

                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();

                        }
                    }
                }
            } catch (Exception e) {

            }

        }
    }

    public void createDialogMaster() {


        show_inters_new();

        // Runs before the reset check so the flag count is current when the dialog opens.
        check_last_flag();

        long time_refresh = 3600000L;

        if (testMode) {
            time_refresh = 5 * 60 * 1000L;
        }

        // The conversation is cleared only when a question was asked before and is more than an
        // hour old (5 minutes in test mode).
        if (sp.getLong("last_answer_check2", 0L) > 0L && Math.abs(sp.getLong("last_answer_check2", 0L) - System.currentTimeMillis()) > time_refresh) {

            sp.edit().putString("curr_chat_phrase", "").commit();
            sp.edit().putInt("amount_checks", 0).commit();
            sp.edit().putInt("flagged_conv", 0).commit();

        }

        final View view = createDialog("dialog_master");

        // This local shadows the field. The click listener below reads this one.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        Typeface typeface = UtilMethods.getDefaultTypeface(activity);


        TextView dialogTitleSettings = (TextView) view.findViewById(R.id.dialogTitleSettings);
        dialogTitleSettings.setTypeface(typeface);
        ((TextView) view.findViewById(R.id.dialog_tasks)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.dialog_tv_1)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.dialog_info)).setTypeface(typeface);

        final int selected_compa = sp.getInt("selected_compa", 0);
        ImageView iv_master = (ImageView) view.findViewById(R.id.iv_master);
        iv_master.setImageDrawable(getResources().getDrawable(
                getResources().getIdentifier("c_compa" + selected_compa, "drawable", getPackageName())));

        ((EditText) view.findViewById(R.id.et_response)).setTypeface(typeface);

        view.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hideDialog();

            }
        });
        final String saved_text = sp.getString("curr_chat_start_phrase", "");
        final EditText et = (EditText) view.findViewById(R.id.et_response);

        String convers = sp.getString("curr_chat_phrase", "");


        String tasks_text2 = "<b>" + getResources().getString(R.string.master) + "</b> " + saved_text + "<br/><br/>";

        // Turns are stored joined by "---". Even indexes are the user, odd ones the master. With a
        // single stored turn there is no separator, so only the opening phrase is shown.
        if (convers.contains("---")) {

            String tasks_text[] = convers.split("---");

            for (int z = 0; z < tasks_text.length; z++) {

                // Empty segments are skipped but still count toward the even/odd turn order.
                if (tasks_text[z].length() > 0) {
                    if (z % 2 == 0) {
                        tasks_text2 += "<b>" + getResources().getString(R.string.you) + "</b> " + tasks_text[z] + "<br/><br/>";
                    } else {
                        tasks_text2 += "<b>" + getResources().getString(R.string.master) + "</b> " + tasks_text[z] + "<br/><br/>";
                    }
                }


            }

        }

        Spanned bodyHTML2 = HtmlCompat.fromHtml(tasks_text2, HtmlCompat.FROM_HTML_MODE_COMPACT);
        ((TextView) view.findViewById(R.id.dialog_tasks)).setText(bodyHTML2);

        final long time_refresh2 = time_refresh;

        view.findViewById(R.id.dialog_button_1).setOnClickListener(new View.OnClickListener() {

            boolean sending_text = false;

            @Override
            public void onClick(View view) {

                String text = et.getText().toString();

                // Quotes are stripped before the length check, so they do not count toward the
                // 10-character minimum.
                text = text.replaceAll("\"", "");

                if (text.length() < 10) {
                    showMessage(activity.getResources().getString(R.string.detailed_info2));
                    return;
                }

                // A tap within 2 seconds of the last send is ignored.
                if (sending_text && Math.abs(sp.getLong("last_send_text", 0L) - System.currentTimeMillis()) < 2000L) {
                    return;
                }

                sending_text = false;

                if (text.length() > 120) {
                    text = text.substring(0, 120);
                }

                boolean can_ask = true;

                int amount_checks = sp.getInt("amount_checks", 0);

                long time_refresh = time_refresh2;

                String info_invite = getResources().getString(R.string.max_checks3);

                // Questions allowed per window: 5 when ad-free, otherwise 2.
                int max_checks = isAdFreeActive(activity) ? 5 : 2;

                // last_answer_check2 is restamped on every send, so the one-hour window restarts
                // with each question rather than running from the first one.
                long time_passed = Math.abs(System.currentTimeMillis() - sp.getLong("last_answer_check2", 0L));

                if (time_passed < time_refresh) {
                    if (amount_checks >= max_checks) {
                        can_ask = false;

                        // Remaining wait in ms, e.g. 3600000 - 600000 = 3000000 (50 minutes),
                        // passed to convertDate2 as a string.
                        time_refresh = (time_refresh - time_passed);

                        if (!isAdFreeActive(activity) && sp.getBoolean("valid_country", true)) {
                            info_invite = getResources().getString(R.string.max_checks4);
                        }

                        info_invite += "\n" + getResources().getString(R.string.check_time3) + "\n\n"
                                + convertDate2(String.valueOf(time_refresh));

                    }
                } else {
                    sp.edit().putInt("amount_checks", 0).commit();
                }

                if (can_ask) {

                    // flagged_user_count defaults to 1, so asking is blocked only once it exceeds
                    // MAX_FLAGS (4 or more), and only within 50 hours (180000000 ms) of
                    // last_flagged. After that, one flag is removed and the clock restarts.
                    if (sp.getInt("flagged_user_count", 1) > MAX_FLAGS) {
                        if (Math.abs(sp.getLong("last_flagged", 0L) - System.currentTimeMillis()) < 180000000L) {
                            showMessage(getResources().getString(R.string.care_questions2));
                            return;
                        } else {
                            sp.edit().putLong("last_flagged", System.currentTimeMillis()).commit();
                            sp.edit().putInt("flagged_user_count", (sp.getInt("flagged_user_count", 1)) - 1).commit();
                        }
                    }
                    if (sp.getString("curr_chat_phrase", "").length() > 0) {
                        // The question is appended to the stored conversation before the request
                        // is made.
                        sp.edit().putString("curr_chat_phrase", sp.getString("curr_chat_phrase", "") + "---" + text).commit();
                    } else
                        sp.edit().putString("curr_chat_phrase", text).commit();

                    sp.edit().putString("last_chat_input", text).commit();
                    sp.edit().putLong("last_answer_check2", System.currentTimeMillis()).commit();

                    sp.edit().putBoolean("video_opened", true).commit();

                    sp.edit().putInt("amount_checks", sp.getInt("amount_checks", 0) + 1).commit();
                    sp.edit().putInt("deny_cancelable", 1).commit();

                    sending_text = true;
                    sp.edit().putLong("last_send_text", System.currentTimeMillis()).commit();

                    new AsynkTasks.GetAiAnswer2(activity, sp.getString("language", "en").toUpperCase(), "chat").execute();

                } else {
                    showMessage(info_invite);
                }


            }
        });

        // A flagged conversation shows only history, with no input. The hourly reset at the top
        // clears the flag.
        if (sp.getInt("flagged_conv", 0) == 1) {
            view.findViewById(R.id.dialog_button_1).setVisibility(View.GONE);
            et.setVisibility(View.GONE);
        }

        ImageView iv_bot = ((ImageView) view.findViewById(R.id.iv_master));
        if (iv_bot != null) {

            int master_index = sp.getInt("curr_master", 1);

            // getIdentifier returns 0 when no such drawable exists. In that case the c_compa image
            // set above stays.
            int result = getResources().getIdentifier("master" + master_index, "drawable", getPackageName());

            if (result > 0) {
                iv_bot.setImageDrawable(getResources().getDrawable(result));
            }
        }

        sp.edit().putString("set_ondismiss", "dialog_compa").commit();
        sp.edit().putString("curr_page", "dialog_master").commit();

    }

    public void check_last_flag() {


        long time_refresh = 180000000L; // 50 hours

        if (testMode) {
            time_refresh = 10 * 60 * 1000L;
        }

        long passed_time = Math.abs(sp.getLong("last_flagged", 0L) - System.currentTimeMillis());

        if (passed_time >= time_refresh) {

            // Removes one flag per 50 hours (10 minutes in test mode) but never goes below 1, so
            // this path alone never unblocks a count above MAX_FLAGS in a single step.
            if (sp.getInt("flagged_user_count", 1) > 1) {
                sp.edit().putLong("last_flagged", System.currentTimeMillis()).commit();
                sp.edit().putInt("flagged_user_count", (sp.getInt("flagged_user_count", 1)) - 1).commit();
            }

        }

    }

    public void addProgressBar(String id, int progress_percent) {

        try {

            // The container is looked up by resource name at runtime. An unknown name leaves it
            // null, and the resulting exception is caught and printed.
            LinearLayout ll_add_progress_to = ((LinearLayout) findViewById(getResources().getIdentifier(id, "id", getPackageName())));
            ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            // MULTIPLY tints the existing drawable rather than replacing its colours.
            progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progress), PorterDuff.Mode.MULTIPLY);
            // Uses the bar's default maximum of 100, so the value reads as a percent.
            progressBar.setProgress(progress_percent);

            // width, height, gravity
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelOffset(R.dimen.icon_button2),
                    getResources().getDimensionPixelOffset(R.dimen.padding2));

            params.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(params);
            ll_add_progress_to.addView(progressBar);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addProgressBar(LinearLayout ll_add_progress_to, int progress_percent) {

        try {

            ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progress), PorterDuff.Mode.MULTIPLY);
            progressBar.setProgress(progress_percent);

            // width, height, gravity
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelOffset(R.dimen.icon_button2),
                    getResources().getDimensionPixelOffset(R.dimen.padding2));

            params.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(params);
            ll_add_progress_to.addView(progressBar);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void displayAd(View view) {
        showAdDuhnn(view, null);
    }

    public void setBlessingStarred() {

    }

    public void updateCharm() {
        int curr_charm = sp.getInt("curr_charm", 0);
        Charm charm = curr_charm < 100 ? getCharmItems().get(curr_charm) : new Charm(sp.getString("curr_u_charm" + curr_charm, ""));
        ((ImageView) findViewById(R.id.button_charm)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier(charm.img_txt, "drawable", getPackageName())));
    }

}
