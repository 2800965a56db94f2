package blessings.duhnnae.com.blessings_bendiciones;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import blessings.duhnnae.com.blessings_bendiciones.util.AdsDuhnn;
import blessings.duhnnae.com.blessings_bendiciones.util.AsynkTasks;
import blessings.duhnnae.com.blessings_bendiciones.util.CallPhpServer;
import blessings.duhnnae.com.blessings_bendiciones.util.MagicItem;
import blessings.duhnnae.com.blessings_bendiciones.util.NetworkStateReceiver;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.IUnityAdsInitializationListener;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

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

    public static final Boolean testMode = false;

    public static String placement_inters_unity = "video";

    private BillingClient mBillingClient;
    public SkuDetails freeSkuDetails;
    public SkuDetails e10SkuDetails, e50SkuDetails;
    SkuDetails subs_details;
    SkuDetails subs_details2;

    public InterstitialAd mInterstitialAd;
    RewardedAd mRewardedAd;
    VideoController mVideoController;
    AdView adView;
    AdView adView2;
    com.facebook.ads.AdView adViewFb;
    RelativeLayout amazon_ad;

    Activity activity;
    public static String folder = "https://storage.example/appbucket/blessings/";
    public static String folder2 = "https://storage.example/appbucket/wishes/";
    SoundPool soundpool;
    SharedPreferences sp;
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
    public static int NUM_CANDLES = 9;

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
    int amount_upgrade = 19;
    final String[] spell_icons = {"bless", "freshair", "health", "knowledge", "learn", "magic", "nature", "past",
            "power", "purify", "recharge", "sacred", "shield", "undefined", "universe"};
    HashMap<String, MagicItem> magic_items = null;
    int MAX_CLICKS = 5;
    float sound_volume = 0.08f;
    long TIME_DESACTIVATE = 2;
    public long AMOUNT_TIME_DECREASE_INTENSITY = 900000;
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

    final String[] runes = {"Fehu", "Uruz", "Jera", "Ansuz", "Raidho", "Eihwaz", "Gebo", "Wunjo", "Sun", "Tiwaz",
            "Berkanan", "Ehwaz", "Mannaz", "Laguz", "Ingwaz", "Othalan", "Dagaz"};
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
        configuration.fontScale = (float) 1.0;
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


        activity = MainActivity.this;

        // Applied before inflation so the layout is measured at scale 1.0, then again after
        // setContentView.
        adjustFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_main);
        adjustFontScale(activity.getResources().getConfiguration());

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        new AdsDuhnn().initialize_admob(activity);

        sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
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
            String id = "" + UUID.randomUUID().toString();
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

        Typeface tf = UtilMethods.getDefaultTypeface(MainActivity.this);


        TextView publicity2 = findViewById(R.id.tv_day_blessing);

        TextView tv_da = ((TextView) activity.findViewById(R.id.tv_day_blessing));
        int factor = 2;
        tv_da.setShadowLayer(4.5f, factor, factor, Color.BLACK);
        publicity2.setTextColor(getResources().getColor(R.color.white));
        publicity2.setTypeface(tf);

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

}
