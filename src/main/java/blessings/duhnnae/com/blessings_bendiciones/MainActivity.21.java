package blessings.duhnnae.com.blessings_bendiciones;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.appcompat.app.AppCompatActivity;
import com.unity3d.ads.IUnityAdsInitializationListener;

public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener {

    Activity activity;
    SharedPreferences sp;

    Dialog dialog;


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

        final Typeface tf2 = (Typeface) UtilMethods.getDefaultTypeface(activity);
        final Typeface tf = (Typeface) UtilMethods.getAwesomeTypeface(activity);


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
        ((TextView) dialog.findViewById(R.id.energy_custom)).setText(String.valueOf(sp.getString("angel_guidance", "")));

        dialog.findViewById(R.id.layout_custom_share).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The edited text is stored under "angel_guidance" and shown in energy_custom.
                showDialogAsk("angel_guidance", (TextView) dialog.findViewById(R.id.energy_custom));
            }
        });
        ((TextView) dialog.findViewById(R.id.editTextBody)).setTypeface(tf2);


        ((ImageView) dialog.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                show_inters();
                dismissDialog();
            }
        });

        displayAd(dialog);

    }


    /**
     * Rune names indexed by the value stored in selected_runeN and tmp_rune. The same index also
     * selects the "c_runeN" drawable and string, so all three must stay the same length.
     */
    final String[] runes;

    /**
     * Shows the four rune slots. Slot i uses view plant_img_i and preference key selected_rune i.
     */
    public void showRunes() {

        final Typeface tf2 = (Typeface) UtilMethods.getDefaultTypeface(activity);
        final Typeface tf = (Typeface) UtilMethods.getAwesomeTypeface(activity);

        final View dialog = createDialog("dialog_altar_runes");
        sp.edit().putString("curr_page", "runes").commit();

        for (int i = 1; i <= 4; i++) {

            final int curr_candle = i;
            final ImageView imageView = findViewById(getResources().getIdentifier("plant_img_" + i, "id", getPackageName()));

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // an empty slot starts on the first rune
                    if (sp.getInt("selected_rune" + curr_candle, -1) == -1) {
                        sp.edit().putInt("selected_rune" + curr_candle, 0).commit();
                    }
                    showRune(curr_candle);
                }
            });
        }

        ((TextView) dialog.findViewById(R.id.candle_tip)).setTypeface(tf2);


        TextView tv_title = (TextView) dialog.findViewById(R.id.dialogTitleInfo);
        tv_title.setTypeface(tf, Typeface.BOLD);
        tv_title.setShadowLayer(4.5f, 3, 3, Color.WHITE);

        ((ImageView) dialog.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                show_inters();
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

        final Typeface tf2 = (Typeface) UtilMethods.getDefaultTypeface(activity);

        for (int i = 1; i <= 4; i++) {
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

                        String result = String.valueOf(runes[sp.getInt("selected_rune" + i, 0)]);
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

        final Typeface tf2 = (Typeface) UtilMethods.getDefaultTypeface(activity);
        final Typeface tf = (Typeface) UtilMethods.getAwesomeTypeface(activity);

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
}
