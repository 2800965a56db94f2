package blessings.duhnnae.com.blessings_bendiciones;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.unity3d.ads.IUnityAdsInitializationListener;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener {

    /**
     * Milliseconds, because it is added to currentTimeMillis.
     */
    long TIME_TO_NEW_ENHACE = 100000;
    float sound_volume = (float) 0.08;
    Activity activity;
    SharedPreferences sp;
    SoundPool soundpool;
    int magic2_id;
    int spell_id;
    int AMOUNT_FOCUS_INCREASE;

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
        UtilMethods.getAwesomeTypeface(this);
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
        int icon_size = (int) activity.getResources().getDimensionPixelOffset(R.dimen.icon_dimen2);
        int padding = (int) activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton) / 2;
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
            int curr_total_shared = base_energy > 0 ? amount_total + base_energy : amount_total;
            amount_total = curr_total_shared;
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

                                    if (share >= 5) {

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
                            showMessage(String.valueOf(final_res_str_name_intern));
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
            int padding_left = (int) getResources().getDimensionPixelOffset(R.dimen.paddingButton);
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
            tv_amount.setText(" " + String.valueOf(base_energy) + "%");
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
        int has_rune = 0;
        for (int i = 1; i <= 4; i++) {
            String temp = sp.getString("curr_rune" + i, "");

            if (temp.equals(check_name)) {
                return i;
            }

        }


        return has_rune;
    }

    public void goto_protection(String prot_name_int) {
        // The first visit to a protection that has never been changed opens the chooser. Later
        // visits open the protection dialog.
        if (!sp.getBoolean(prot_name_int + "_change", false)) {

            showDialogChooseSwitch(prot_name_int);
            return;
        }
        showProtectionDialog(prot_name_int);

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
        if (can_select == false) {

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
                if (sp.getInt("remain_amount", 100) < 2) {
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
                sp.edit().putInt("remain_amount", sp.getInt("remain_amount", 100) - 2).commit();
                ((MainActivity)activity).refreshAmountLeft();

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
}
