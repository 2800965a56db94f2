package blessings.duhnnae.com.blessings_bendiciones;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.appcompat.app.AppCompatActivity;
import com.unity3d.ads.IUnityAdsInitializationListener;

import java.util.Date;

public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener {

    Activity activity;
    SharedPreferences sp;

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

                int value3 = sp.getInt("energy_pool", 0);
                // energy_pool is capped at 10 here, matching the "/10" label.
                if (sp.getInt("energy_pool", 0)<10) {
                    add_power("energy_pool", null);

                    ((TextView) dialog.findViewById(R.id.bar_pool_txt)).setText(String.valueOf(sp.getInt("energy_pool", 0)) + "/10");

                    int value4 = sp.getInt("energy_pool", 0);
                    // The video is reloaded only when the level changes tier (0, 1 to 9, or 10),
                    // since each tier has its own clip.
                    if (value3 == 0 && value4 > 0)
                        check_pool_vid(dialog);
                    else if (value3 > 0 && value4 == 10)
                        check_pool_vid(dialog);

                    update_progress_pool(dialog);
                }
            }
        });

        dialog.findViewById(R.id.img_decrease).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                int value3 = sp.getInt("energy_pool", 0);
                if (sp.getInt("energy_pool", 0)>0) {
                    remove_power2("energy_pool");
                    ((TextView) dialog.findViewById(R.id.bar_pool_txt)).setText(String.valueOf(sp.getInt("energy_pool", 0)) + "/10");

                    int value4 = sp.getInt("energy_pool", 0);
                    // Same tier rule as the increase button: reload only when leaving 10 or
                    // reaching 0.
                    if (value3 == 10 && value4 < 10)
                        check_pool_vid(dialog);
                    else if (value3 < 10 && value4 == 0)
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

        ImageView candle_icon = ((ImageView)findViewById(R.id.button_pool));
        int vid_pool_amount = sp.getInt("energy_pool", 0);
        // Icons follow the same three tiers as the pool videos. A value outside 0 to 10 leaves the
        // icon unchanged.
        if (vid_pool_amount==0){

            candle_icon.setImageDrawable(getResources().getDrawable(R.drawable.energy_pool3));

        }else if (vid_pool_amount<10){

            candle_icon.setImageDrawable(getResources().getDrawable(R.drawable.energy_pool2));

        }else if (vid_pool_amount==10){

            candle_icon.setImageDrawable(getResources().getDrawable(R.drawable.energy_pool));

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
        if (amount_reward<5) {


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
                amount_reward = amount_reward > 5 ? 5 : amount_reward;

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

        int amount_reward = sp.getInt("energy_pool",0);
        int value = sp.getInt("energy_pool_reward",1);
        final ProgressBar progress = ((ProgressBar)dialog.findViewById(R.id.bar_pool));
        final ProgressBar progress2 = ((ProgressBar)dialog.findViewById(R.id.bar_pool_reward));
        //Initialize progress with percentage
        try {
            progress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progress), PorterDuff.Mode.MULTIPLY);
            progress2.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progress), PorterDuff.Mode.MULTIPLY);
        }catch (Exception ex){}
        // The bar runs from 0 to 100, so a pool level of 0 to 10 is scaled by 10.
        progress.setProgress(amount_reward*10);


        ((TextView)dialog.findViewById(R.id.bar_pool_txt_reward)).setText(String.valueOf(value) + "/5");
        ((TextView)dialog.findViewById(R.id.bar_pool_txt)).setText(String.valueOf(amount_reward) + "/10");
        // The label shows 11 minus the pool level, with 0 counted as 1. For example, pool 3 gives
        // "8h", and pool 0 or 1 gives "10h".
        value = (amount_reward==0) ? 1 : amount_reward;
        ((TextView)dialog.findViewById(R.id.clamable_energy2)).setText(getResources().getString(R.string.clamable_energy2) + " " + (11-value)+"h");


    }

    public void check_pool_vid(final View dialog) {

        int amount_reward = sp.getInt("energy_pool",0);

        UtilMethods.getDefaultTypeface(activity);
        update_progress_pool(dialog);

        Uri uri = null;
        // The pool level picks one of three raw videos: 0, 1 to 9, or 10.
        int topaz_vib = R.raw.energy_pool3;
        if (amount_reward==10)
            topaz_vib = R.raw.energy_pool;
        else if (amount_reward>0)
            topaz_vib = R.raw.energy_pool2;



        VideoView vid = ((VideoView) dialog.findViewById(R.id.videoViewCandle));
        // Builds an android.resource URI from the raw resource id so VideoView can play the
        // bundled clip.
        uri = Uri.parse("android.resource://" + getPackageName() + "/" + topaz_vib);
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

        final Typeface typefaceIcon = UtilMethods.getDefaultTypeface(activity);
        final View dialog = createDialog("dialog_angel_vid_choose");
        TextView mTitleClock = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
        mTitleClock.setTypeface(typefaceIcon, Typeface.BOLD);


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
            ((TextView) dialog.findViewById(R.id.editTextBody)).setTypeface(typefaceIcon);
            ((TextView) dialog.findViewById(R.id.tv_reward)).setTypeface(typefaceIcon);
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

        final Typeface typefaceIcon = UtilMethods.getDefaultTypeface(activity);
        // Reuses the video chooser layout, filled with the still images instead.
        final View dialog = createDialog("dialog_angel_vid_choose");
        TextView mTitleClock = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
        mTitleClock.setTypeface(typefaceIcon, Typeface.BOLD);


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
            ((TextView) dialog.findViewById(R.id.editTextBody)).setTypeface(typefaceIcon);
            ((TextView) dialog.findViewById(R.id.tv_reward)).setTypeface(typefaceIcon);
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
                            if (sp.getInt("selected_angel", 1) == pos_final)
                                showAngel();
                            else {

                                int remAmount = sp.getInt("remain_amount", 100);
                                // A change needs remain_amount above 0 (100 when unset) and then
                                // goes to confirmation with type 1.
                                if (remAmount > 0) {
                                    int type = 1;
                                    hideDialog2();
                                    dismissDialog();
                                    showDialogConfirm(pos_final, type);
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
}
