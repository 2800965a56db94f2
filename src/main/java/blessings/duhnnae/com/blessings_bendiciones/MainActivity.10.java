package blessings.duhnnae.com.blessings_bendiciones;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import blessings.duhnnae.com.blessings_bendiciones.util.AdsDuhnn;
import blessings.duhnnae.com.blessings_bendiciones.util.AnimationDuhnn;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.unity3d.ads.IUnityAdsInitializationListener;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Main activity class, as soon as we open the app it calls the first class, This class declares the function of several buttons and checks several variables
 */
public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener {

    TextView body;
    Dialog dialog;
    /**
     * This is null until an ad loads. It becomes null again after the ad is shown, fails to show,
     * or fails to load.
     */
    public InterstitialAd mInterstitialAd;
    AdView adView;

    int step;
    /**
     * This value is the bound of the random gain and also the default and floor level in percent.
     */
    int amount_upgrade = 19;
    Activity activity;

    SharedPreferences sp;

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
        for (int i = 1; i <= 4; i++) {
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
    public static String convertDate(String tmpMilliseconds, String day) {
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

        String sec = String.valueOf(minutes).replaceFirst("^0+(?!$)", "") + "m ";
        if (secondsNumber != 0) {
            return sec + String.valueOf(secondsNumber).replaceFirst("^0+(?!$)", "") + "s";
        }
        return sec;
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

        tv_last_upgrade.setText(String.valueOf(100)+"% " +getResources().getString(R.string.bless_active));

        Button statButton = (Button) findViewById(R.id.button_upgrade);
        statButton.setVisibility(View.GONE);
    }

    public void showDialog(String randomDB) {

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

        body.setText(randomDB);
        body.setTypeface(font);
        dialog.show();


        Log.d("com.duhnnae.blessings", "Times left to focus: " + sp.getInt("times_to_focus", 1));
        // When the counter runs out, a focus phrase replaces the dialog text. The counter is then
        // reset to 1 or 2, so a phrase appears every one or two dialogs.
        if (sp.getInt("times_to_focus", 1) <= 0) {
            String hot = "maintain_focus" + sp.getInt("curr_focus", 1);

            // getIdentifier returns 0 when no string named maintain_focusN exists. In that case
            // the phrase index wraps back to 1; otherwise it moves to the next phrase for the
            // following time.
            int message = getResources().getIdentifier(hot, "string", "blessings.duhnnae.com.blessings_bendiciones");
            if (message == 0) {
                Log.e("com.duhnnae.blessings", "Lookup id for resource '" + hot + "' failed");
                Log.e("com.duhnnae.blessings", "Back to phrase 1");
                sp.edit().putInt("curr_focus", 1).commit();
                message = getResources().getIdentifier("maintain_focus1", "string", "blessings.duhnnae.com.blessings_bendiciones");


            } else {
                sp.edit().putInt("curr_focus", sp.getInt("curr_focus", 1) + 1).commit();
            }


            String defaultfail = getResources().getString(message);
            body.setText(defaultfail.toString());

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
        // When no level is stored, the shown level defaults to amount_upgrade (19).
        amount_progress.setText(String.valueOf(sp.getInt("current_bless_upgrade", amount_upgrade))+ "%");

        ProgressBar mProgressBar = (ProgressBar)findViewById(R.id.firstBar2);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(sp.getInt("current_bless_upgrade", amount_upgrade));

        // At 100% or above, the background becomes fully opaque and the progress bar and
        // percentage are hidden.
        if(sp.getInt("current_bless_upgrade", amount_upgrade) >= 100){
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
}
