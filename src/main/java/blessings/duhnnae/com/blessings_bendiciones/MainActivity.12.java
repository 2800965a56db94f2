package blessings.duhnnae.com.blessings_bendiciones;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import blessings.duhnnae.com.blessings_bendiciones.util.AdsDuhnn;
import blessings.duhnnae.com.blessings_bendiciones.util.CallPhpServer;
import blessings.duhnnae.com.blessings_bendiciones.util.DuhnnApps;
import com.google.android.gms.ads.AdView;
import com.unity3d.ads.IUnityAdsInitializationListener;

import java.util.ArrayList;
import java.util.Random;

// Implement the IUnityAdsInitializationListener interface.
public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener {
    AdView adView;
    public static String folder = "https://assets.example/blessings/";
    TextView body;
    CountDownTimer timer;
    Activity activity;
    SharedPreferences sp;
    boolean screen_out;
    SoundPool soundpool;

    class ReverseInterpolator implements Interpolator {
        private final Interpolator delegate;

        public ReverseInterpolator(Interpolator delegate) {
            this.delegate = delegate;
        }

        public ReverseInterpolator() {
            this(new LinearInterpolator());
        }

        @Override
        public float getInterpolation(float v) {
            // Mirrors the delegate's curve: a linear delegate at v = 0.25 gives 0.75, so the
            // animation plays from its end state back to its start.
            return (1.0f - delegate.getInterpolation(v));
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
        View inflatedInSlot = null;
        // The layout is looked up by resource name, so the argument must name an existing layout
        // file. With a non-null root, inflate() attaches the new layout to to_inflate and returns
        // that root, not the layout's own top view.
        inflatedInSlot = inflater.inflate(this.getResources().getLayout(this.getResources().getIdentifier(layout, "layout", this.getPackageName())), (ViewGroup) findViewById(R.id.to_inflate));

        adjustFontScale(inflatedInSlot.getResources().getConfiguration());

        final LinearLayout adMain = (LinearLayout) findViewById(R.id.ad_main);
        sp.getInt("last_ad_height", 0);
        int paddingL = getResources().getDimensionPixelOffset(R.dimen.paddingButton);
        int paddingL2 = getResources().getDimensionPixelOffset(R.dimen.paddingLow);

        activity.getResources().getDisplayMetrics();

        boolean isShields = false;
        if (layout.equals("custom_dialog_protection")) {
            isShields = true;
        }

        int width = 0;
        // The protection dialog is no wider than widthButton6
        int sideM = getResources().getDimensionPixelOffset(R.dimen.widthButton6);
        // getWidth() is 0 until relLayoutMain has been laid out, and then the dialog starts at
        // zero width.
        double displayX = ((RelativeLayout)findViewById(R.id.relLayoutMain)).getWidth();
        width = (int) displayX;
        // Only the protection dialog is capped. Example: main width 1080 px and widthButton6 800
        // px give 800 for protection and 1080 for every other dialog.
        if (!(width > sideM && isShields)) {
        } else {
            width = sideM;
        }

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout adLay = (LinearLayout) findViewById(R.id.ad_main);
        int margT = paddingL;
        params.setMargins(0, margT, 0, 0);

        params.addRule(RelativeLayout.BELOW, adMain.getId());
        // -1 is RelativeLayout.TRUE, which centres the dialog horizontally under ad_main.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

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
        } catch (Exception rr21) {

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

    public void load_remote_img(String uri, ImageView imageItem2) {
        try {
            show_image_glide3(imageItem2, uri);
        } catch (Exception e2) {
            e2.printStackTrace();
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
            } catch (Exception e5) {
                e5.printStackTrace();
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
            } catch (Exception e5) {
                e5.printStackTrace();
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
            } catch(Exception loldud) {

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
            getRequestedOrientation();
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
        } catch (Exception eq) {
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
}
