package blessings.duhnnae.com.blessings_bendiciones;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import blessings.duhnnae.com.blessings_bendiciones.util.AnimationDuhnn;
import blessings.duhnnae.com.blessings_bendiciones.util.AsynkTasks;
import blessings.duhnnae.com.blessings_bendiciones.util.CallPhpServer;
import com.unity3d.ads.IUnityAdsInitializationListener;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener {


    Activity activity;
    Dialog dialog;
    SharedPreferences sp;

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


        ImageView button_c = findViewById(R.id.button_companion);
        button_c.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(
                "c_compa" + sp.getInt("selected_compa", 0) , "drawable", getPackageName())));


        final ImageView button_heart = findViewById(R.id.button_heart);
        ImageView button_heart1 = findViewById(R.id.button_heart);
        button_heart1.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(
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
            ((MainActivity)activity).showBlessing(sp.getString("curr_blessing", ""));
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

    int amount_upgrade = 19;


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

    SoundPool soundpool;
    int magic_id;
    int magic2_id;
    int book_id;
    int spell_id;
    int star_id;
    int star2_id;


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

            Animation animation_ = powerIcon.getAnimation();

            if (animation_ != null) {
                animation_.cancel();
                powerIcon.setAnimation(null);
            }

            ImageView heartIcon = findViewById(R.id.button_heart);

            Animation animation__ = heartIcon.getAnimation();

            if (animation__ != null) {
                animation__.cancel();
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
                sp.edit().putString("curr_spell1", String.valueOf(sp.getString("curr_spell",""))).commit();
            }

        }


        if(!sp.getBoolean("checked_disable", false)) {
            sp.edit().putBoolean("checked_disable", true).commit();

            sp.edit().putString("custom_candle1", sp.getString("custom_candle","")).commit();

            // Clears any of rune slots 1 to 4 that still hold "element".
            for(int i = 1; i<=4; i++) {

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
                        sp.edit().putLong("last_added_energy", System.currentTimeMillis()).commit();


                        // Stops after the 12th point, so one call never adds more than 12 even
                        // after a long absence.
                        if(counter>11) {
                            break;
                        }

                        init_energy += 60 * 60 * 1000;


                    }

                    if (showMessage == true) {
                        sp.edit().putBoolean("show_reward", false).commit();
                        showMessage(getResources().getString(R.string.you_recovered) + " " + counter + " " + getResources().getString(R.string.energy));
                        ((MainActivity) activity).refreshAmountLeft();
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

        RelativeLayout u = findViewById(R.id.tv_day_capsule);

        if(u.getVisibility() == View.VISIBLE) {

            u.setVisibility(View.GONE);
            sp.edit().putBoolean("capsule_visible", false).commit();

            findViewById(R.id.icon_edit).setVisibility(View.GONE);
            findViewById(R.id.icon_bless_stat).setVisibility(View.GONE);
            findViewById(R.id.icon_change_bless).setVisibility(View.GONE);


        } else {
            findViewById(R.id.icon_edit).setVisibility(View.VISIBLE);
            findViewById(R.id.icon_bless_stat).setVisibility(View.VISIBLE);

            u.setVisibility(View.VISIBLE);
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

    public static String folder = "https://cdn.example/blessings/";

    public void change_background() {

        RelativeLayout r = (RelativeLayout) findViewById(R.id.relLayoutMain);

        int amount = 7;

        // Cycles 1 to 7 and then wraps. Example: stored 7 becomes 1.
        int version = sp.getInt("curr_background", 1);

        version++;

        if(version>amount) {
            version = 1;
        }


        ImageView bg = (ImageView) findViewById(R.id.iv_bg);


        // Version 1 keeps the current image. Versions 2 to 7 load only when online, yet the index
        // still advances when offline.
        if(CallPhpServer.isOnline(activity) && version > 1) {
            load_remote_img(folder +"background"+version+".jpg", bg);
        }

        sp.edit().putInt("curr_background", version).commit();

    }


    public void change_background2() {

        // Picks a local drawable by the stored index, unlike change_background, which loads remote
        // images.
        int amount = sp.getInt("curr_bg_selected", 1);

        show_image_glide2((ImageView) findViewById(R.id.iv_bg), getResources().getIdentifier(
                "background" + amount , "drawable", getPackageName()));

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
            ((TextView) r.findViewById(R.id.energy_custom)).setText(String.valueOf(sp.getString("custom3_offer", "")));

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


}
