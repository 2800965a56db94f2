package blessings.duhnnae.com.blessings_bendiciones;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import blessings.duhnnae.com.blessings_bendiciones.util.AsynkTasks;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.unity3d.ads.IUnityAdsInitializationListener;

@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity implements

        IUnityAdsInitializationListener {


    Activity activity;
    SharedPreferences sp;

    /**
     * Indexed by the kanji position; selected_kanji and tmp_rune must stay within 0 to
     * kanjis.length - 1, or the lookups below throw ArrayIndexOutOfBoundsException.
     */
    final String[] kanjis;

    public void showKanji() {

        final Typeface asiatype = UtilMethods.getDefaultTypeface(activity);
        Typeface awesomeTypeface = UtilMethods.getAwesomeTypeface(activity);

        final View dialogView = createDialog("dialog_rune");

        // The page marker is written through whatever sp held before. From here on sp is the
        // default preferences, and every listener below reads and writes that one.
        sp.edit().putString("curr_page", "dialog_kanji").commit();
        sp = PreferenceManager
                .getDefaultSharedPreferences(MainActivity.this);

        final TextView tv_title;
        tv_title = dialogView.findViewById(R.id.dialogTitleSettings);

        tv_title.setTypeface(awesomeTypeface, Typeface.BOLD);

        final ImageView btn_close = dialogView.findViewById(R.id.close_dialog);

        TextView tv_message = dialogView.findViewById(R.id.editTextBody);
        tv_message.setTypeface(asiatype, Typeface.BOLD);
        tv_message.setText(getResources().getString(R.string.choose_kanji));

        // The side and bottom margins come from one dimension, with the bottom three times as
        // large. With paddingButton at 10 px the margins are 10, 0, 10 and 30.
        int marg_top = activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton);
        RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) tv_message.getLayoutParams();
        lay.setMargins(marg_top, 0, marg_top, marg_top * 3);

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
            ((TextView) dialogView.findViewById(R.id.energy_custom3)).setText(String.valueOf(sp.getString("curr_kanji_phrase", "")));
            ((TextView) dialogView.findViewById(R.id.energy_custom3)).setVisibility(View.VISIBLE);
        }
        dialogView.findViewById(R.id.spell_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int sel_el = sp.getInt("tmp_rune", 0);

                // Stepping right wraps from the last kanji back to 0. With 5 kanjis, index 4 goes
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
                .getDefaultSharedPreferences(MainActivity.this);

        TextView tv_title = dialogView.findViewById(R.id.editTextBody);
        tv_title.setTypeface(asiatype, Typeface.BOLD);
        tv_title.setText(getResources().getString(R.string.set_guardian_angel));
        tv_title.setShadowLayer(5.5f, 2, 2, Color.BLACK);


       String angel_phrase = sp.getString("curr_angel_phrase", "");

        // The phrase view stays hidden when no angel phrase has been stored.
        if (angel_phrase.length() > 0) {
            ((TextView) dialogView.findViewById(R.id.tv_phrase_angel)).setText(String.valueOf(angel_phrase));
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
    public void show_image_glide(final ImageView iv, int uri) {

        Glide.with(activity)
                .asBitmap()
                .load(uri)
                .signature(new ObjectKey(String.valueOf(uri + 20)))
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
                .load(uri)
                .signature(new ObjectKey(String.valueOf(uri + "20")))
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
                .load(uri)
                .signature(new ObjectKey(String.valueOf(uri + "20")))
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
    public void show_image_glide2(final ImageView iv, int uri) {

        Glide.with(activity)
                .asBitmap()
                .load(uri)
                .signature(new ObjectKey(String.valueOf(uri + 20)))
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
    public void show_image_glide3(final ImageView iv, Drawable uri) {

        Glide.with(activity)
                .asBitmap()
                .load(uri)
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


}
