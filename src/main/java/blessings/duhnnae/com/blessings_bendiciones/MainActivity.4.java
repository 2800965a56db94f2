package blessings.duhnnae.com.blessings_bendiciones;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.appcompat.app.AppCompatActivity;
import blessings.duhnnae.com.blessings_bendiciones.util.CallPhpServer;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.unity3d.ads.IUnityAdsInitializationListener;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener {

    SharedPreferences sp;
    Dialog dialog;
    Activity activity;
    public InterstitialAd mInterstitialAd;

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
                show_inters();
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
        for (int imgId = 1; imgId <= 12; imgId++) {
            int i = imgId;
            if (imgId > 4) i = imgId - 4;
            try {
                sp.getInt("curr_plant" + imgId + "_draw", i);
                ImageView pic_img_pos = (ImageView) findViewById(getResources().getIdentifier("plant_img_" + imgId, "id", getPackageName()));
                if (sp.getString("plant" + imgId, "").length() > 0) {
                    // The image is "offer<K>", where K is the choice stored by showChoosePlant
                    // under curr_plant<N>_draw, defaulting to 1.
                    pic_img_pos.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("offer" + sp.getInt("curr_plant" + imgId + "_draw", 1), "drawable", getPackageName())));
                    if (imgId > 4) two = true;
                    if (imgId > 8) three = true;
                    tot++;
                } else {
                    pic_img_pos.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("offer", "drawable", getPackageName())));
                    pic_img_pos.invalidate();
                }


                RelativeLayout relative_play = (RelativeLayout) findViewById(getResources().getIdentifier("plant_lay_" + imgId, "id", getPackageName()));
                // A child count of 1 means the name label has not been added yet. This keeps
                // repeated calls from stacking labels on the same slot.
                if (relative_play != null && relative_play.getChildCount() == 1 && sp.getString("plant" + imgId, "").length() > 0) {

                    TextView tv_name = new TextView(activity);

                    RelativeLayout.LayoutParams tv_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    getResources().getDimensionPixelOffset(R.dimen.paddingButton);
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

                    String txt = String.valueOf(sp.getString("plant" + imgId, ""));
                    // Names longer than 10 characters are cut to 8 characters plus "...". For
                    // example, a 12-character name becomes 11 characters.
                    if (txt.length() > 10)
                        txt = txt.substring(0, 8) + "...";

                    tv_name.setText(txt);
                    relative_play.addView(tv_name);

                } else if (sp.getString("plant" + imgId, "").length() == 0) {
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
                show_inters();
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
                    long seconds = 18000000 + r; // 5 hours plus a random extra of up to about 1.4 hours, in milliseconds
                    // Stores an absolute deadline in epoch milliseconds for this slot, not a
                    // duration.
                    sp.edit().putLong("plant_time_" + sp.getInt("curr_candle", 1), System.currentTimeMillis() + seconds).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The name is saved even when empty. An empty name leaves the slot counted as
                // empty in the grid.
                sp.edit().putString("plant" + sp.getInt("curr_candle", 1), String.valueOf(txt)).commit();
                showPlant(sp.getInt("curr_candle", 1));
                dialog.dismiss();
            }
        });

        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // A single typed character from this set is dropped. Longer inserted text is
                // blocked only when the whole text appears as a contiguous run inside the set.
                if (source != null && "~\u00A1[]()#^|$%&*!\"'\\/".contains(("" + source)))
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
        ((TextView) v.findViewById(R.id.energy_custom)).setText(String.valueOf(PreferenceManager.getDefaultSharedPreferences(activity).getString("plant" + curr_candle + "_text", "")));

        title.setText(String.valueOf(sp.getString("plant" + curr_candle, "")));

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

}
