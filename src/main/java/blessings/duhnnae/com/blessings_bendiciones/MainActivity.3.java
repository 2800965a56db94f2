package blessings.duhnnae.com.blessings_bendiciones;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import blessings.duhnnae.com.blessings_bendiciones.util.AsynkTasks;
import com.unity3d.ads.IUnityAdsInitializationListener;

/**
 * Main screen. It builds the settings, user ID and energy panel dialogs and plays a short sound
 * when the energy panel opens.
 */
public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener {


    /**
     * SoundPool volume runs from 0 to 1; this value is used for both left and right.
     */
    float sound_volume = 0.08f;
    SoundPool soundpool;
    int magic_id;
    boolean premium;

    // Others
    Activity activity;
    SharedPreferences sp;

    // Dialogs.
    Dialog dialog;


    public void showSettingsDialog() {
        // Any current dialog is dismissed before the settings layout is created.
        dismissDialog();
        View v = createDialog("custom_dialog_settings");
        // Turn on and off sound and music.
        final ImageView icon_sound = (ImageView) v.findViewById(R.id.icon_sound);
        icon_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing sound_active key counts as on, so the first tap turns sound off.
                if (sp.getBoolean("sound_active", true)) {
                    sp.edit().putBoolean("sound_active", false).commit();
                    icon_sound.setImageDrawable(getResources().getDrawable(R.drawable.sound2));
                } else {
                    // Music is started before the flag is stored as true, so the flag turns on
                    // only after that call returns.
                    initialize_music();
                    sp.edit().putBoolean("sound_active", true).commit();
                    icon_sound.setImageDrawable(getResources().getDrawable(R.drawable.sound));
                }
            }
        });
        // The off icon is set only when sound is stored as off.
        if (!sp.getBoolean("sound_active", true))
            icon_sound.setImageDrawable(getResources().getDrawable(R.drawable.sound2));
        TextView vai = (TextView) v.findViewById(R.id.allow_animations);
        vai.setTypeface(UtilMethods.getDefaultTypeface(activity));
        // Turn off and on secondary animations.
        final ImageView icon_animations = (ImageView) v.findViewById(R.id.icon_animations);
        icon_animations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing key counts as enabled, the same default the initial icon uses below.
                if (!sp.getBoolean("s_allow_animations", true)) {
                    sp.edit().putBoolean("s_allow_animations", true).commit();
                    icon_animations.setImageDrawable(getResources().getDrawable(R.drawable.btn_on));
                } else {
                    sp.edit().putBoolean("s_allow_animations", false).commit();
                    icon_animations.setImageDrawable(getResources().getDrawable(R.drawable.btn_off));
                }
                // Runs after the commit, so it sees the new s_allow_animations value.
                update_animations_main();
            }
        });
        if (!sp.getBoolean("s_allow_animations", true))
            icon_animations.setImageDrawable(getResources().getDrawable(R.drawable.btn_off));
        else
            icon_animations.setImageDrawable(getResources().getDrawable(R.drawable.btn_on));
        // Share this app.
        ImageView icon_share = (ImageView) v.findViewById(R.id.icon_share);
        icon_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethods.shareApp(activity);
            }
        });
        // User ID tools, only once a user ID exists.
        if (sp.getString("uid", "").length() > 0) {
            ((TextView) v.findViewById(R.id.user_id)).setTypeface(UtilMethods.getDefaultTypeface(activity));
            ((TextView) v.findViewById(R.id.user_id)).setText(getResources().getString(R.string.user_id) + " " + sp.getString("uid", ""));
            ((TextView) v.findViewById(R.id.user_id)).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    copyUserId();
                    // Returning false leaves the long click unconsumed, so any default long-click
                    // handling still runs after the copy.
                    return false;
                }
            });
            v.findViewById(R.id.button_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyUserId();
                }
            });

            // New user reward.
            v.findViewById(R.id.linear_reward).setVisibility(View.VISIBLE);
            v.findViewById(R.id.linear_reward).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AsynkTasks.CheckUserReward(activity).execute();
                }
            });
            // Blessings Instagram.
            v.findViewById(R.id.linear_ig).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/sample_artist"));
                    startActivity(browserIntent);
                }
            });
            ((TextView) v.findViewById(R.id.tv_ig)).setTypeface(UtilMethods.getDefaultTypeface(activity));
            ((TextView) v.findViewById(R.id.tv_ig)).setText("@sample_artist");
            // Blessings YouTube.
            v.findViewById(R.id.linear_yt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/@SampleArtist"));
                    startActivity(browserIntent2);
                }
            });
            ((TextView) v.findViewById(R.id.tv_yt)).setTypeface(UtilMethods.getDefaultTypeface(activity));
            ((TextView) v.findViewById(R.id.tv_yt)).setText("@sampleartist");

            // Restore ID.
            v.findViewById(R.id.linear_restore).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.user_id_info)).setTypeface(UtilMethods.getDefaultTypeface(activity));
            ((TextView) v.findViewById(R.id.user_id_info)).setShadowLayer(4.0f, 1, 1, Color.BLACK);
            ((TextView) v.findViewById(R.id.tv_restore)).setTypeface(UtilMethods.getDefaultTypeface(activity));
            ((TextView) v.findViewById(R.id.tv_restore)).setShadowLayer(4.0f, 1, 1, Color.BLACK);
            v.findViewById(R.id.linear_restore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    TextView title = new TextView(activity);
                    title.setText(activity.getResources().getString(R.string.set_id_old));
                    title.setPadding(5, 10, 5, 10);
                    title.setTextSize(20);
                    title.setTextColor(getResources().getColor(R.color.button_color));
                    title.setGravity(Gravity.CENTER);
                    ((TextView) v.findViewById(R.id.tv_restore)).setTypeface(UtilMethods.getDefaultTypeface(activity));
                    ((TextView) v.findViewById(R.id.tv_restore)).setShadowLayer(4.0f, 1, 1, Color.WHITE);

                    builder.setCustomTitle(title);
                    final EditText input = new EditText(activity);
                    InputFilter filter = new InputFilter() { // No forbidden input characters.
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            // Only a source found whole inside this list is dropped, so a single
                            // listed character typed alone is removed, while longer pasted text
                            // passes unless it appears inside the list as is. Returning null keeps
                            // the source unchanged.
                            if (source != null && "~¡[]()#^|$%&* !\"\'\\/".contains("" + source))
                                return "";
                            return null;
                        } };
                    // Filters run in order, and input is capped at 30 characters. With the check
                    // on OK, an accepted ID is 6 to 30 characters long.
                    input.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(30)});
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    input.setTypeface(UtilMethods.getDefaultTypeface(activity));
                    builder.setView(input);

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String user_id = input.getText().toString();
                            // Five characters or fewer only shows a toast; nothing is saved and no
                            // task starts.
                            if (user_id.length() > 5) {
                                // Save user ID.
                                sp.edit().putString("restore_id", user_id).commit();
                                // Retrieve the data saved under this ID.
                                AsynkTasks.RetrieveSP async = new AsynkTasks.RetrieveSP(activity);
                                // commit() writes synchronously, so restore_id is already stored
                                // when this task starts.
                                async.execute();
                            } else showCustomToast(getResources().getString(R.string.id_length));
                        }
                    });
                    builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            });
            ((TextView) v.findViewById(R.id.tv_reward)).setTypeface(UtilMethods.getDefaultTypeface(activity));
            ((TextView) v.findViewById(R.id.tv_reward)).setShadowLayer(4.0f, 1, 1, Color.BLACK);
        }


        // Premium box.
        if (isAdFreeActive(activity) || !sp.getBoolean("valid_country", false)) {
            v.findViewById(R.id.box_premium).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.box_premium).setVisibility(View.VISIBLE);
            v.findViewById(R.id.separator_premium).setVisibility(View.VISIBLE);
            v.findViewById(R.id.box_premium).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCustomToast(getResources().getString(R.string.available_premium));
                }
            });

        }

        ((TextView) v.findViewById(R.id.dialogTitleSettings)).setTypeface(UtilMethods.getDefaultTypeface(activity), Typeface.BOLD);
        // Change the box style.
        ((TextView) v.findViewById(R.id.setting_boxes)).setTypeface(UtilMethods.getDefaultTypeface(activity));
        ((TextView) v.findViewById(R.id.setting_boxes)).setShadowLayer(4.5f, 1, 1, Color.WHITE);
        // Box views are found by name, box_1 to box_6. A name missing from the layout gives no
        // view and is skipped.
        for (int i = 1; i <= 6; i++) {
            ImageView b = (ImageView) v.findViewById(getResources().getIdentifier("box_" + i, "id", getPackageName()));
            if (b != null) {
                final int final_i = i;
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Premium function.
                        if (final_i > 4 && !isAdFreeActive(activity) && sp.getBoolean("valid_country", false)) {
                            showCustomToast(getResources().getString(R.string.available_premium));
                            return;
                        }
                        // frame_style is stored before switchButtonStyle runs, so the new style is
                        // applied from the saved value.
                        sp.edit().putInt("frame_style", final_i).commit();
                        switchButtonStyle();
                        dismissDialog();
                    }
                });
            }
        }
        // Change the background.
        ((TextView) v.findViewById(R.id.setting_bg)).setTypeface(UtilMethods.getDefaultTypeface(activity));
        ((TextView) v.findViewById(R.id.setting_bg)).setShadowLayer(4.5f, 1, 1, Color.WHITE);

        ((ImageView) v.findViewById(R.id.bg_1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Background values are 1 to 3 and are stored before change_background2 runs, so
                // the redraw uses the new choice.
                sp.edit().putInt("curr_bg_selected", 1).commit();
                change_background2();
                hideDialog();
            }
        });
        ((ImageView) v.findViewById(R.id.bg_2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putInt("curr_bg_selected", 2).commit();
                change_background2();
                hideDialog();
            }
        });
        ((ImageView) v.findViewById(R.id.bg_3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putInt("curr_bg_selected", 3).commit();
                change_background2();
                hideDialog();
            }
        });

        // Shop dialog.
        ((ImageView) v.findViewById(R.id.icon_apps)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
                showDialogApps("shop");
            }
        });
        // Merchandise dialog.
        ((ImageView) v.findViewById(R.id.icon_merch)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
                showDialogApps("merch");
            }
        });


        ImageView icon_subs = (ImageView) v.findViewById(R.id.icon_subs);
        // With ad-free active, the subscription icon shows only when wetrislo holds exactly this
        // stored value. Without ad-free, the premium icon needs both show_subs2 == 1 and
        // valid_country.
        if (isAdFreeActive(activity)) {
            if (sp.getInt("wetrislo", 0) == 1027) {
                icon_subs.setImageDrawable(getResources().getDrawable(R.drawable.subscription));
                icon_subs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideDialog();
                        showDialogSubscription();
                    }
                });
                icon_subs.setVisibility(View.VISIBLE);
            } else icon_subs.setVisibility(View.GONE);
        } else if (sp.getInt("show_subs2", 0) == 1 && sp.getBoolean("valid_country", false)) {
            icon_subs.setVisibility(View.VISIBLE);
            icon_subs.setImageDrawable(getResources().getDrawable(R.drawable.premium));
            icon_subs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog();
                    showDialogRemoveAds();
                }
            });
        } else icon_subs.setVisibility(View.GONE);

        // Close the dialog.
        ((ImageView) v.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });
    }


    /**
     * Copies the stored user ID to the clipboard and confirms with a long toast.
     */
    public void copyUserId() {

        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the stored uid, or an empty string when none is stored.
        ClipData clip = ClipData.newPlainText("Blessings user ID", sp.getString("uid", ""));
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity, getResources().getString(R.string.copied_clipboard), Toast.LENGTH_LONG).show();
    }

    // Show a dialog with fights and energy report.
    public void showEnergyPanel() {
        Typeface fontIcon = UtilMethods.getAwesomeTypeface(activity);
        // Closes a dialog that is still showing before the energy panel is created.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        View v = createDialog("custom_dialog_energy_panel");
        // Records the energy panel as the current page.
        sp.edit().putString("curr_page", "energy_panel").commit();
        // Layout and fonts.

        TextView energy_environ = (TextView) v.findViewById(getResources().getIdentifier("energy_environ", "id", getPackageName()));
        energy_environ.setTypeface(fontIcon);
        energy_environ.setShadowLayer(4.5f, 1, 1, Color.YELLOW);
        LinearLayout layout_environ = (LinearLayout) v.findViewById(getResources().getIdentifier("layout_environ", "id", getPackageName()));
        layout_environ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                showEnergyDialog();
            }
        });

        TextView energy_shared = (TextView) v.findViewById(getResources().getIdentifier("energy_shared", "id", getPackageName()));
        energy_shared.setTypeface(fontIcon);
        energy_shared.setShadowLayer(4.5f, 1, 1, Color.YELLOW);
        LinearLayout layout_shared = (LinearLayout) v.findViewById(getResources().getIdentifier("layout_shared", "id", getPackageName()));
        layout_shared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                showEnergySharedDialog();
            }
        });

        TextView energy_fight = (TextView) v.findViewById(getResources().getIdentifier("energy_fight", "id", getPackageName()));
        energy_fight.setTypeface(fontIcon);
        energy_fight.setShadowLayer(4.5f, 2, 2, Color.YELLOW);
        LinearLayout layout_fight = (LinearLayout) v.findViewById(getResources().getIdentifier("layout_fight", "id", getPackageName()));
        layout_fight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Premium function
                if (!isAdFreeActive(activity) && sp.getBoolean("valid_country", true)) {
                    showCustomToast(getResources().getString(R.string.available_premium));
                    return;
                }
                dismissDialog();
                showFightDialog();
            }
        });

        TextView energy_skills = (TextView) v.findViewById(getResources().getIdentifier("energy_skills", "id", getPackageName()));
        energy_skills.setTypeface(fontIcon);
        energy_skills.setShadowLayer(4.5f, 2, 2, Color.YELLOW);
        LinearLayout layout_skills = (LinearLayout) v.findViewById(getResources().getIdentifier("layout_skills", "id", getPackageName()));
        layout_skills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                showSkillsDialog();
            }
        });

        ((ImageView) v.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the panel also calls show_inters_new, after the dialog is hidden.
                hideDialog();
                show_inters_new();
            }
        });

        // A playback failure is caught and logged, so the panel stays open.
        try {
            // Plays at 0.08 volume on both channels, with priority 0, no loop and normal rate,
            // only while sound is enabled.
            if (sp.getBoolean("sound_active", true))
                soundpool.play(magic_id, sound_volume, sound_volume, 0, 0, 1f);

        } catch (Exception e) { e.printStackTrace(); }
    }


    /**
     * The field is cleared only after dismiss succeeds. If dismiss throws, the error is ignored
     * and the field keeps its old dialog.
     */
    public void hideDialog2() {
        if (dialog != null) {
            try {
                dialog.dismiss();
                dialog = null;
            }
            catch (Exception e) {}
        }
    }
}
