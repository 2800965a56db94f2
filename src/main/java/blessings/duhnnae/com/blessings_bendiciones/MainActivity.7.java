package blessings.duhnnae.com.blessings_bendiciones;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import blessings.duhnnae.com.blessings_bendiciones.util.CallPhpServer;
import com.unity3d.ads.IUnityAdsInitializationListener;
import java.util.stream.IntStream;

// Dialog and spell screens of MainActivity: the energy, ask, image chooser and active spells dialogs.
// Members of the class used here but declared elsewhere:
//   public void hideDialog()
//   public void add_spell(int curr_row, LinearLayout layout1)
//   public void remove_power(String s, TextView view)
//   public void add_power(String s, TextView view)
//   public Animation get_animation()
//   public void show_inters_new()
//   public View createDialog(String s)
//   public void showDialogChooseSpell(int spell_page)
//   public void showMessage(String s)
//   public static boolean isAdFreeActive(Activity activity)
//   public void displayAd(View view)
public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener
{


    float sound_volume = 0.08f;
    Activity activity;



    int book_id;
    SharedPreferences sp;

    SoundPool soundpool;

    /**
     * Builds the energy screen: one row per named share plus a custom row. Each row shows its
     * stored share_ percentage and changes it through add_power and remove_power.
     */
    public void showEnergyDialog()
    {

        Typeface tf1 = UtilMethods.getDefaultTypeface(activity);
        Typeface ic = UtilMethods.getAwesomeTypeface(activity);
        final View myDialog = createDialog("custom_dialog_energy");

        // Records the open screen before building it, so curr_page reads "energy" even if a later
        // step throws.
        sp.edit().putString("curr_page", "energy").commit();

        TextView textViewBody = myDialog.findViewById(R.id.editTextBody);
        textViewBody.setTypeface(tf1);

        textViewBody.setText(getResources().getString(R.string.environ_energy_text));


        TextView title = myDialog.findViewById(R.id.dialogTitleInfo);
        title.setText("" + getResources().getString(R.string.environ_energy));
        title.setTypeface(ic, Typeface.BOLD);
        ((TextView) myDialog.findViewById(R.id.dialogTitleInfo)).setShadowLayer(4, 2, 2, Color.WHITE);
        getResources().getDimensionPixelOffset(R.dimen.paddingLow);

        sp.edit().putBoolean("add_bg_share", true).commit();

        // Each name builds the view ids energy_, dialogTitleSettings_, layout_, img_protection_,
        // img_increase_ and img_decrease_ plus the string name_info. A name without one of these
        // views makes findViewById return null and throws here. The exception is img_protection_,
        // which is checked.
        String [] perc = {"birds", "pastfuture", "duhnnae", "universe", "ocean", "nature", "human", "dimension", "minerals", "insects", "family", "earth"};
        for (final String protection: perc){
            int total = sp.getInt("share_"+protection,0);
            String perc_ = sp.getInt("share_"+protection,0)+"%";
            TextView energy_ = myDialog.findViewById(getResources().getIdentifier("energy_"+protection, "id", getPackageName()));
            energy_.setTypeface(ic);
            energy_.setShadowLayer(4, 0, 0, Color.YELLOW);
            final TextView text_amount = myDialog.findViewById(getResources().getIdentifier("dialogTitleSettings_"+protection, "id", getPackageName()));
            text_amount.setText(perc_);
            text_amount.setTypeface(ic, Typeface.BOLD);
            text_amount.setVisibility(View.VISIBLE);
            text_amount.setShadowLayer(4, 0, 0, Color.WHITE);
            if(total < 0) {
                text_amount.setTextColor(getResources().getColor(R.color.red));
                // Starts the warning animation only if none is attached yet, so a running one is
                // not restarted.
                if(text_amount.getAnimation() == null) {
                    text_amount.startAnimation(get_animation());
                }
            }
            LinearLayout earth = myDialog.findViewById(getResources().getIdentifier("layout_"+protection, "id", getPackageName()));
            earth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMessage(getResources().getString(getResources().getIdentifier(protection+"_info", "string", getPackageName())));
                }
            });

            ImageView img = myDialog.findViewById(getResources().getIdentifier("img_protection_"+protection, "id", getPackageName()));
            if(img != null) {
                int new_i = getResources().getIdentifier("energy_" + protection, "drawable", getPackageName());
                if (new_i > 0)
                    img.setImageDrawable(getResources().getDrawable(new_i));
            }


            ImageView increase = myDialog.findViewById(getResources().getIdentifier("img_increase_"+protection, "id", getPackageName()));
            increase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    add_power(protection,text_amount);
                }
            });

            ImageView decrease = myDialog.findViewById(getResources().getIdentifier("img_decrease_"+protection, "id", getPackageName()));
            decrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    remove_power(protection,text_amount);
                }
            });

        }

        // Custom
        {
            String perc_ = sp.getInt("share_custom", 0) + "%";
            final TextView text_amount = myDialog.findViewById(R.id.dialogTitleSettings_custom);
            text_amount.setText(perc_);
            text_amount.setTypeface(ic, Typeface.BOLD);
            text_amount.setVisibility(View.VISIBLE);
            // A negative custom share is shown in red with the warning animation, the same as the
            // named shares.
            if(sp.getInt("share_custom", 0) < 0) {
                text_amount.setTextColor(getResources().getColor(R.color.red));
                text_amount.startAnimation(get_animation());
            }
            View earth = myDialog.findViewById(R.id.layout_custom);
            earth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMessage(getResources().getString(R.string.custom_info));
                }
            });

            ImageView img = myDialog.findViewById(R.id.img_protection_custom);
            img.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("shared", "drawable", getPackageName())));

            View increase = myDialog.findViewById(R.id.img_increase_custom);
            increase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    add_power("custom",text_amount);
                }
            });

            View decrease = myDialog.findViewById(R.id.img_decrease_custom);
            decrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    remove_power("custom",text_amount);
                }
            });

            TextView energy_custom = myDialog.findViewById(R.id.energy_custom);
            energy_custom.setTypeface(ic);
            energy_custom.setText(sp.getString("custom_share", "")+"");

            View custom_shared = myDialog.findViewById(R.id.layout_custom_share);
            custom_shared.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The key "custom_share" matches no special branch in showDialogAsk, so it
                    // gets the default title and a 30-character limit. On OK the new text is
                    // written back into energy_custom.
                    showDialogAsk("custom_share", energy_custom);
                }
            });
        }

        ((TextView) myDialog.findViewById(R.id.energy_nature)).setTypeface(ic);
        ((TextView) myDialog.findViewById(R.id.energy_universe)).setTypeface(ic);
        ((TextView) myDialog.findViewById(R.id.energy_human)).setTypeface(ic);
        ((TextView) myDialog.findViewById(R.id.energy_dimension)).setTypeface(ic);
        ((TextView) myDialog.findViewById(R.id.energy_minerals)).setTypeface(ic);
        ((TextView) myDialog.findViewById(R.id.energy_insects)).setTypeface(ic);
        ((TextView) myDialog.findViewById(R.id.energy_earth)).setTypeface(ic);
        ((TextView) myDialog.findViewById(R.id.energy_family)).setTypeface(ic);
        ((TextView) myDialog.findViewById(R.id.energy_custom)).setTypeface(ic);


        ImageView close = myDialog.findViewById(R.id.close_dialog);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The interstitial is requested before the back press closes the screen.
                show_inters_new();
                onBackPressed();
            }
        });

        displayAd(myDialog);
    }


    /**
     * Edits the string preference named by key in a single-line field. Newlines are stripped and
     * certain symbols are blocked. The value is saved and shown in tv only when OK is pressed.
     */
    public void showDialogAsk(final String key, final TextView tv)
    {
        final Typeface tf1 = UtilMethods.getDefaultTypeface(activity);
        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );

        dialog.setContentView(R.layout.custom_dialog_ask);
        dialog.setCanceledOnTouchOutside(true);


        TextView title = dialog.findViewById(R.id.dialogTitleSettings);
        title.setTypeface(tf1, Typeface.BOLD);

        ImageView img = dialog.findViewById(R.id.icon_hint);
        img.setImageDrawable(getResources().getDrawable(R.drawable.shared));
        img.setVisibility(View.VISIBLE);

        final EditText edittext = dialog.findViewById(R.id.edittext);

        final InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The whole inserted text must appear as one run inside this character list to be
                // dropped. A single typed "$" is removed, but pasted "a$" passes because "a$" is
                // not a substring of the list. Returning null keeps the input as typed.
                if (source != null && "~¡[]()#^|$%&*!\"'\\/".contains("" + source)) {
                    return "";
                }
                return null;
            }
        };

        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    int len = editable.length();
                    // Only the last newline is deleted before returning. Changing the Editable
                    // here fires afterTextChanged again, so a paste with several newlines is
                    // cleaned one newline per pass.
                    for (int i = len - 1; i >= 0; i--)
                        if (editable.charAt(i) == '\n') {
                            editable.delete(i, i + 1);
                            return;
                        }
                } catch (Exception e) {

                }
            }
        });

        edittext.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(30)});


        if (key.equals("custom2_share")) {
            title.setText(getResources().getString(R.string.defense_from));
            img.setImageDrawable(getResources().getDrawable(R.drawable.fight));
        } else if (key.equals("custom3_share")) {
            title.setText(getResources().getString(R.string.skill_grow));
            img.setImageDrawable(getResources().getDrawable(R.drawable.skills));
        } else if (key.contains("custom_candle")) {
            title.setText(getResources().getString(R.string.set_name));
            img.setImageDrawable(getResources().getDrawable(R.drawable.candle));
        } else if(key.equals("angel_guidance")) {
            // setFilters replaces the whole array, so the character filter is passed again with
            // the longer limit. The other keys keep the 30-character limit from above.
            edittext.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(50)});
            title.setText(getResources().getString(R.string.set_guidance));
            img.setImageDrawable(getResources().getDrawable(R.drawable.c_angel_icon));
        } else if (key.equals("custom3_offer")) {
            edittext.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(100)});
            title.setText(getResources().getString(R.string.set_request));
            img.setImageDrawable(getResources().getDrawable(R.drawable.pray));
        } else if(key.contains("user_shared_energy_"))
            img.setImageDrawable(getResources().getDrawable(R.drawable.avatar1));


        ImageView close = dialog.findViewById(R.id.close_dialog);
        close.setOnClickListener(new View.OnClickListener() {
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

        edittext.setTypeface(tf1);
        // setText runs through the filters already set, so a stored value longer than this key's
        // limit, or made only of blocked characters, is cut or emptied when loaded.
        edittext.setText(sp.getString(key, "") + "");


        dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String txt = edittext.getText().toString();
                // commit() writes synchronously, so the value is stored before tv and the dialog
                // change. Closing with the X or an outside touch keeps the old value.
                sp.edit().putString(key, txt+"").commit();
                tv.setText(txt+"");
                dialog.dismiss();

            }
        });

        dialog.show();

        try {
            final Handler handler = new Handler();
            // After 200 ms the shown dialog gets a synthetic down/up tap at (0,0). This focuses
            // the field so the keyboard can open. It is posted because the window is not laid out
            // until after show().
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    edittext.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    edittext.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }, 200);
        } catch (Exception e) {

        }
    }


    /**
     * Shows avatars 1..34 in three rows. Tapping one stores its number under key, shows it in
     * img_prev and closes the dialog.
     */
    public void showDialogSelectImg(final String key, final ImageView img_prev) {
        final Typeface tf1 = UtilMethods.getDefaultTypeface(activity);
        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );

        dialog.setContentView(R.layout.dialog_choose_img);
        dialog.setCanceledOnTouchOutside(true);


        TextView title = dialog.findViewById(R.id.dialogTitleSettings);
        title.setTypeface(tf1, Typeface.BOLD);


        int imgResize = getResources().getDimensionPixelOffset(R.dimen.icon_button) ;
        int padding = getResources().getDimensionPixelOffset(R.dimen.paddingButton);

        final LinearLayout container_imgs = dialog.findViewById(R.id.container_imgs);
        final LinearLayout container_imgs2 = dialog.findViewById(R.id.container_imgs2);
        final LinearLayout container_imgs3 = dialog.findViewById(R.id.container_imgs3);

        // These two tables split avatars 1..34 into three rows. The 10 numbers in arr go to the
        // first row and the 10 in arr2 to the second. The other 14 go to the third.
        final int [] arr = new int [] {4, 5, 6, 9, 12, 15, 16, 17, 27, 34};
        final int [] arr2 = new int [] {2, 3, 7, 8, 10, 11, 13, 14, 28, 29};

        for(int i=1; i<=34; i++) {
            ImageView img = new ImageView(activity);

            LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(imgResize,imgResize);
            img.setPadding(padding, padding, padding, padding);
            img.setLayoutParams(lparam);
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            final int current_i = i;

            // getIdentifier returns 0 for a missing drawable. The slot then stays blank but can
            // still be clicked and still saves its number.
            int new_i = getResources().getIdentifier("avatar"+i, "drawable", getPackageName());
            if (new_i > 0)
                img.setImageDrawable(getResources().getDrawable(new_i));

            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the avatar number, not the resource id. Readers of this key must
                    // rebuild the name as "avatar" + number.
                    sp.edit().putInt(key, current_i).commit();
                    int drawable = getResources().getIdentifier("avatar"+current_i, "drawable", getPackageName());
                    if (drawable > 0) {
                        img_prev.setImageDrawable(getResources().getDrawable(drawable));
                    }
                    try {
                        if (dialog != null)
                            dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            final int i1 = i;
            if(IntStream.of(arr).anyMatch(x -> x == i1))
                container_imgs.addView(img);
            else {
                final int i2 = i;
                if(IntStream.of(arr2).anyMatch(x -> x == i2))
                    container_imgs2.addView(img);
                else
                    container_imgs3.addView(img);
            }

        }


        ImageView close = dialog.findViewById(R.id.close_dialog);
        close.setOnClickListener(new View.OnClickListener() {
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


        dialog.show();

    }

    /**
     * Shows the active spells screen, with one row per stored spell up to the cap of 3. Plays a
     * sound when it opens if sound is enabled.
     */
    public void showActiveSpellsDialog() {

        // Offline users without ad-free are stopped before any dialog is built. valid_country only
        // chooses which message they see.
        if(!CallPhpServer.isOnline(activity) && !isAdFreeActive(activity)) {
            if(sp.getBoolean("valid_country", false)) {
                showMessage(getResources().getString(R.string.check_connex2));
                return;
            }
            showMessage(getResources().getString(R.string.check_connex));
            return;
        }

        Typeface tf1 = UtilMethods.getDefaultTypeface(activity);
        Typeface ic = UtilMethods.getAwesomeTypeface(activity);
        final View myDialog = createDialog("custom_dialog_active_spells");

        sp.edit().putString("curr_page", "spells").commit();

        TextView title = myDialog.findViewById(R.id.editTextBody);
        title.setTypeface(tf1);
        title.setText(getResources().getString(R.string.active_spells_info));

        TextView title2 = myDialog.findViewById(R.id.dialogTitleInfo);
        title2.setText(getResources().getString(R.string.active_spells));
        title2.setTypeface(ic, Typeface.BOLD);
        title2.setShadowLayer(4, 1, 1, Color.WHITE);

        LinearLayout layout1 = myDialog.findViewById(R.id.layout_container);

        // amount_spells is read on every pass. Unset counts as one spell row; zero or negative
        // adds none.
        for(int i=1; i<=sp.getInt("amount_spells", 1); i++) {
            add_spell(i, layout1);
        }

        final ImageView img_add_spell = myDialog.findViewById(R.id.add_spell);
        img_add_spell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the chooser for the slot after the last filled one, e.g. 2 spells gives
                // page 3.
                showDialogChooseSpell(sp.getInt("amount_spells", 1)+1);
            }
        });
        // At 3 or more active spells the add button is hidden, which caps the list from this
        // screen.
        if(sp.getInt("amount_spells", 1) >= 3)
            img_add_spell.setVisibility(View.GONE);

        ImageView close = myDialog.findViewById(R.id.close_dialog);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialog();
                show_inters_new();
            }
        });

        displayAd(myDialog);

        try {
            // sound_active defaults to on. Plays once at sound_volume on both channels, priority
            // 0, no loop, normal rate.
            if(sp.getBoolean("sound_active", true))
                soundpool.play(book_id, sound_volume, sound_volume, 0, 0, 1f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
