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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.unity3d.ads.IUnityAdsInitializationListener;

public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener {

    SharedPreferences sp;
    Dialog dialog;
    Activity activity;
    public static String folder = "https://files.example/blessings/";

    /**
     * Options for one candle: cancel always, and write text only while "showing_plant" is true.
     */
    public void showDialogCandleOptions(final int curr_candle, final View curr_dialog){
        // Read once when the dialog opens; a later change to "showing_plant" takes effect only on
        // the next open.
        final boolean showing_plant=sp.getBoolean("showing_plant",false);
        // Keeps at most one dialog in the field: the earlier one is dismissed first, and a failing
        // dismiss is ignored so the new dialog still opens.
        try{if(dialog!=null){dialog.dismiss();dialog=null;}}catch (Exception e){}
        dialog = new Dialog(activity, R.style.FullHeightDialog);
        // Hides the navigation and status bars while the dialog is showing.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.candle_options);
        dialog.setCanceledOnTouchOutside(true);
        UtilMethods.getDefaultTypeface(activity);
        dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogCancel(curr_candle);
            }
        });
        if(showing_plant){
            try{
            dialog.findViewById(R.id.button_write).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.button_write).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field is cleared before the text dialog opens because that dialog is not
                    // stored in it.
                    if(dialog!=null){try{dialog.dismiss();dialog=null;}catch (Exception e){}}
                    showDialogAskText(curr_candle,(TextView) curr_dialog.findViewById(R.id.energy_custom));
                }
            });}catch (Exception e){e.printStackTrace();}
        }
        ImageView close=(ImageView)dialog.findViewById(R.id.close_dialog);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{

                    if(dialog!=null){dialog.dismiss();dialog=null;}
                }catch (Exception e){
                }
            }
        });
        dialog.show();
    }

    /**
     * Confirmation to remove the entry for curr_candle; the cancel row only closes the dialog.
     */
    public void showDialogCancel(final int curr_candle){
        try{if(dialog!=null){dialog.dismiss();dialog=null;}}catch (Exception e){}
        dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.custom_dialog_confirm);
        dialog.setCanceledOnTouchOutside(true);

        final Typeface font=UtilMethods.getDefaultTypeface(activity);

        ((ImageView) dialog.findViewById(R.id.icon_hint)).setImageDrawable(getResources().getDrawable(R.drawable.cancel));
        ((TextView) dialog.findViewById(R.id.dialog_desc)).setTypeface(font);
        ((TextView) dialog.findViewById(R.id.dialogTitleSettings)).setTypeface(font);
        ((TextView) dialog.findViewById(R.id.tv1)).setTypeface(font);
        ((TextView) dialog.findViewById(R.id.tv2)).setTypeface(font);
        ((TextView) dialog.findViewById(R.id.dialogTitleSettings)).setText(getResources().getString(R.string.cancel_plant));
        ((TextView) dialog.findViewById(R.id.dialog_desc)).setText(getResources().getString(R.string.cancel_plant_desc));
        ((TextView) dialog.findViewById(R.id.tv1)).setText(getResources().getString(R.string.remove_plant));

        dialog.findViewById(R.id.linear_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            if(dialog!=null){dialog.dismiss();dialog=null;}
                        }catch (Exception e){
                        }
                    }
                });


        dialog.findViewById(R.id.linear_extingue)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empties the stored value under "plant"+curr_candle, e.g. "plant3" for
                        // candle 3, and does not remove the key; the "plant3_text" entry is left
                        // as is. showFlowers runs after the dismiss so the redraw reflects the
                        // empty value.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("plant"+curr_candle,"").commit();
                        dismissDialog();
                        showFlowers();
                    }
                });

        ImageView close=(ImageView)dialog.findViewById(R.id.close_dialog);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(dialog!=null){dialog.dismiss();dialog=null;}
                }catch (Exception e){
                }
            }
        });
        dialog.show();
    }

    /**
     * Edits and saves the text for curr_candle and shows it in tv_dialog when OK is pressed.
     */
    public void showDialogAskText(final int curr_candle, final TextView tv_dialog ) {
        final Typeface mFont=UtilMethods.getDefaultTypeface(activity);
        // This local dialog hides the field of the same name, so it is never dismissed through the
        // field; only its own close and OK buttons dismiss it.
        final Dialog dialog = new Dialog(activity,R.style.FullHeightDialog);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.custom_dialog_ask3);
        dialog.setCanceledOnTouchOutside(true);

        TextView title=(TextView)dialog.findViewById(R.id.dialogTitleSettings);
        title.setTypeface(mFont, Typeface.BOLD);
        title.setText(getResources().getString(R.string.set_writting));
        ImageView btn_calendar=(ImageView)dialog.findViewById(R.id.close_dialog);

        btn_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(dialog!=null){dialog.dismiss();}

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        final EditText theinput2 = ((EditText) dialog
                .findViewById(R.id.edittext));
        theinput2.setTypeface(mFont);
        // Text is stored per candle, e.g. "plant2_text" for candle 2; with no entry the field
        // starts empty.
        String saved_text=sp.getString("plant"+curr_candle+"_text","");
        theinput2.setText(saved_text);

        dialog.findViewById(R.id.button_ok).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String text =theinput2.getText().toString();
                        sp.edit().putString("plant"+curr_candle+"_text",String.valueOf(text)).commit();
                        // Updates the caller's TextView directly, so the open screen shows the new
                        // text without reloading.
                        tv_dialog.setText(String.valueOf(text));
                        dialog.dismiss();
                    }
                });
        // rejects typed special characters
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only an insertion whose whole text appears inside this character list is
                // dropped: a single typed "#" returns "" and is discarded, while a pasted "a#"
                // passes because the list does not contain "a#". Deletions have an empty source,
                // which the list contains, so they return "" and still remove text as before.
                if (source != null && "~¡[]()#^|$%&*\"'\\/".contains(("" + source)))
                    return "";
                return null;
            }
        };
        // The character filter runs before the 300-character limit.
        theinput2.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(300)});
        theinput2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // removes the last line break entered
                try {
                    // Scans from the end and deletes only the last line break, then returns.
                    // Changing the Editable here calls afterTextChanged again, so pasted text with
                    // three line breaks loses one per call until none remain.
                    for (int i = editable.length()-1; i >= 0; i--) {
                        if (editable.charAt(i) == '\n') {
                            editable.delete(i,i+1);
                            return;
                        }
                    }
                } catch (Exception ex) {}
            }
        });
        dialog.show();
        try{
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Sends a fake tap at (0,0) to the field 200 ms after show, so that it takes
                    // focus once the dialog window is up; dispatching before show would reach a
                    // view with no window.
                    theinput2.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    theinput2.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }, 200);
        }catch (Exception e){}
    }


    //DIALOG OF FIGHTING ENERGY
    public void showFightDialog() {
        // Builds the fight screen: one row for each name in parts, plus a custom row kept under
        // "custom2".
        final Typeface mFont=UtilMethods.getDefaultTypeface(activity);
        final Typeface icons_font=UtilMethods.getAwesomeTypeface(activity);
        // Each name builds the ids energy_<name>, dialogTitleSettings_<name>, layout_<name>,
        // img_protection_<name>, img_increase_<name> and img_decrease_<name>, the string
        // <name>_info and the icon URL folder+"<name>.png". For "fear" the icon is
        // folder+"fear.png". Adding a name needs all of these resources, because getIdentifier
        // returns 0 for a missing one and findViewById then gives null.
        final String[] parts={"fear","dark","disease","emotions","entities"};

        final View myview=createDialog("custom_dialog_fight");
        // commit writes synchronously, so the stored page is already set when the screen is built.
        sp.edit().putString("curr_page","fight").commit();
        sp.edit().putBoolean("add_bg_share",false).commit();
        ((TextView) myview.findViewById(R.id.editTextBody)).setTypeface(mFont);
        ((TextView) myview.findViewById(R.id.editTextBody)).setText(getResources().getString(R.string.fight_energy_desc));

        ((TextView) myview.findViewById(R.id.dialogTitleInfo)).setText(getResources().getString(R.string.fight_energy));
        ((TextView) myview.findViewById(R.id.dialogTitleInfo)).setTypeface(icons_font, Typeface.BOLD);
        ((TextView) myview.findViewById(R.id.dialogTitleInfo)).setShadowLayer(4, 0, 0, Color.WHITE);


        for(int i=0;i<parts.length;i++){
            final String protection=parts[i];
            String value=String.valueOf(sp.getInt("share_"+protection,0))+"%";
            // "entities" keeps its percentage under "share_energy_entities" and not under
            // "share_entities".
            if(protection.equals("entities"))
                value=String.valueOf(sp.getInt("share_energy_"+protection,0))+"%";
            ((TextView) myview.findViewById(getResources().getIdentifier("energy_"+protection, "id", getPackageName()))).setTypeface(icons_font);
            final TextView text_amount= (TextView) myview.findViewById(getResources().getIdentifier("dialogTitleSettings_"+protection, "id", getPackageName()));
            text_amount.setText(value);
            text_amount.setTypeface(icons_font, Typeface.BOLD);
            text_amount.setShadowLayer(4, 0, 0, Color.WHITE);
            text_amount.setVisibility(View.VISIBLE);
            ((LinearLayout) myview.findViewById(getResources().getIdentifier("layout_"+protection,"id",getPackageName()))).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMessage(getResources().getString(getResources().getIdentifier(protection+"_info","string",getPackageName())));
                }
            });
            final ImageView icon=(ImageView)myview.findViewById(getResources().getIdentifier("img_protection_"+protection,"id",getPackageName()));
            final String icon_url=folder+protection+".png";
            load_remote_img(icon_url,icon);
            ((ImageView)myview.findViewById(getResources().getIdentifier("img_increase_"+protection,"id",getPackageName()))).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    add_power(protection,text_amount);
                }
            });
            ((ImageView)myview.findViewById(getResources().getIdentifier("img_decrease_"+protection,"id",getPackageName()))).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    remove_power(protection,text_amount);
                }
            });

        }
        String share_custom_ago=String.valueOf(sp.getInt("share_custom2",0))+"%";
        final TextView tv_energy_custom= (TextView) myview.findViewById(R.id.dialogTitleSettings_custom);
        tv_energy_custom.setText(share_custom_ago);
        tv_energy_custom.setTypeface(icons_font, Typeface.BOLD);

        tv_energy_custom.setVisibility(View.VISIBLE);
        // Only a negative custom value is coloured red and animated; zero and positive keep the
        // layout colour.
        if(sp.getInt("share_custom2",0)<0) {
            tv_energy_custom.setTextColor(getResources().getColor(R.color.red));
            tv_energy_custom.startAnimation(get_animation());
        }
        myview.findViewById(R.id.layout_custom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessage(getResources().getString(R.string.custom2_info));
            }
        });
        ((ImageView)myview.findViewById(R.id.img_protection_custom)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("fight","drawable",getPackageName())));
        myview.findViewById(R.id.img_increase_custom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                add_power("custom2",tv_energy_custom);
            }
        });
        myview.findViewById(R.id.img_decrease_custom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remove_power("custom2",tv_energy_custom);
            }
        });
        ((TextView) myview.findViewById(R.id.energy_custom)).setTypeface(icons_font);
        ((TextView) myview.findViewById(R.id.energy_custom)).setText(String.valueOf(sp.getString("custom2_share","")));
        myview.findViewById(R.id.layout_custom_share) .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogAsk("custom2_share",((TextView) myview.findViewById(R.id.energy_custom)));
            }
        });

        ((ImageView) myview.findViewById(R.id.close_dialog)) .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_inters_new();
                // The interstitial call comes before going back, while this activity is still in
                // front.
                onBackPressed();
            }
        });
        sp.edit().putBoolean("show_300",true).commit();
        displayAd(myview);
    }


}
