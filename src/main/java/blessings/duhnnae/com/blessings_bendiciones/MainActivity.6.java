package blessings.duhnnae.com.blessings_bendiciones;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import blessings.duhnnae.com.blessings_bendiciones.util.MagicItem;
import com.unity3d.ads.IUnityAdsInitializationListener;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener {

    Activity activity;
    SharedPreferences sp;
    /**
     * This is the base URL for skill images. The skill name and ".png" are appended to it.
     */
    public static String folder = "https://storage.example/blessings/";
    HashMap<String, MagicItem> magic_items = null;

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
        ((TextView) dialog.findViewById(R.id.dialogTitleInfo)).setShadowLayer(4, 2, 2, Color.WHITE);

        // Each name builds resource lookups: "energy_", "dialogTitleSettings_", "layout_",
        // "img_protection_", "img_increase_" and "img_decrease_" ids, a "<name>_info" string, and
        // "<name>.png" under folder. A name with no matching id gets 0 from getIdentifier, and the
        // later view calls then fail.
        final String[] SKILLS_POWERS = new String[]{"wisdom", "knowledge", "attention", "intell", "patience", "learn", "comprehension", "focus2", "percep"};

        // The bound 9 must equal the length of SKILLS_POWERS.
        for (int i = 0; i < 9; i++) {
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
                            sp.getInt("share_" + protection, 0) + add_self_power >= 5) {
                        load_remote_img(folder + protection + "2.png", img_protection);
                    }
                }
            });

            // On open, pick the same image the click handlers would. Without this step, a skill
            // already at 5 or more would keep the base image loaded just above.
            if (is_protection_change_img(protection) &&
                    sp.getInt("share_" + protection, 0) + add_self_power >= 5) {
                load_remote_img(folder + protection + "2.png", img_protection);
            }

            ImageView img_decrease = (ImageView) dialog.findViewById(getResources().getIdentifier("img_decrease_" + protection, "id", getPackageName()));
            img_decrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove_power(protection, text_amount);
                    if (is_protection_change_img(protection) &&
                            sp.getInt("share_" + protection, 0) + add_self_power < 5) {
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
        ((TextView) dialog.findViewById(R.id.energy_custom)).setText(String.valueOf(sp.getString("custom3_share", "")));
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
        ((TextView) dialog.findViewById(R.id.dialogTitleInfo)).setShadowLayer(4, 2, 2, Color.WHITE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout layer_list = (LinearLayout) dialog.findViewById(R.id.container_items);

        // The count defaults to 1, so at least one row always shows. Rows are numbered from 1, and
        // that number keys their preferences.
        final int amount_user_shared = sp.getInt("amount_user_shared_energy", 1);

        for (int j = 1; j <= amount_user_shared; j++) {
            final String protection = "user_shared_energy_" + j;
            LinearLayout row_layout = new LinearLayout(activity);
            row_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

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
                energie_symbol.setText(String.valueOf(sp.getString(protection, "")));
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
}
