package blessings.duhnnae.com.blessings_bendiciones;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import blessings.duhnnae.com.blessings_bendiciones.localdb.Charm;
import blessings.duhnnae.com.blessings_bendiciones.util.AdapterCharm;
import com.unity3d.ads.IUnityAdsInitializationListener;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener {

    /**
     * This is the number of candle slots filled in the chooser. Values above 9 have no effect,
     * because the chooser loop stops at 9.
     */
    public static int NUM_CANDLES = 9;

    Activity activity;

    /**
     * This is the minimum gap in milliseconds between two upgrades: 100000 ms is 100 seconds.
     */
    long TIME_TO_NEW_ENHACE = 100000l;

    SharedPreferences sp;

    public void showBlessingDialog(){

        final Typeface tf = UtilMethods.getDefaultTypeface(activity);

        final View dialog = createDialog("custom_dialog_blessing");

        // The current page name is written synchronously with commit before the dialog is filled.
        sp.edit().putString("curr_page","blessing").commit();

        TextView text = dialog.findViewById(R.id.dialogTitleSettings);
        text.setText(activity.getResources().getString(R.string.info));
        // This replaces the text set on the line above, so the title ends up as the progress
        // percentage, such as "40% " followed by the completed string.
        text.setText(sp.getInt("current_bless_upgrade", 0) + "% "+getResources().getString(R.string.completed));
        text.setTypeface(tf, Typeface.BOLD);


        ((TextView)dialog.findViewById(R.id.dialogTitleSettings)).setShadowLayer(4.5f,3,3, Color.WHITE);

        TextView div_txt = dialog.findViewById(R.id.editTextBody);
        div_txt.setText(getResources().getString(R.string.current_bless));
        div_txt.setTypeface(tf);

        ImageView close = dialog.findViewById(R.id.close_dialog);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_inters_new();
                onBackPressed();
            }
        });

        ImageView icon_hint = dialog.findViewById(R.id.icon_hint);
        icon_hint.setImageDrawable(getResources().getDrawable(R.drawable.info));
        icon_hint.setVisibility(View.GONE);

        LinearLayout layout_title = dialog.findViewById(R.id.layout_title);
        layout_title.setVisibility(View.VISIBLE);


        TextView dialogButtonShare = dialog.findViewById(R.id.dialogButtonShare);
        dialogButtonShare.setTypeface(tf);
        dialogButtonShare.setShadowLayer(4,1,1,Color.BLACK);
        LinearLayout linearButtonShare = dialog.findViewById(R.id.linear_bless);
        linearButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethods.shareBlessing(sp.getString("curr_blessing",""), activity);

            }
        });
        TextView dialogButtonChange = dialog.findViewById(R.id.dialogButtonChange);
        dialogButtonChange.setTypeface(tf);
        dialogButtonChange.setShadowLayer(4,1,1,Color.BLACK);
        LinearLayout linear_change = dialog.findViewById(R.id.linear_change);
        linear_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                showDialogChooseBlessing();
            }
        });

        TextView dialogButtonUpgrade = dialog.findViewById(R.id.dialogButtonUpgrade);
        dialogButtonUpgrade.setTypeface(tf);
        dialogButtonUpgrade.setShadowLayer(4,1,1,Color.BLACK);

        LinearLayout linear_increase = dialog.findViewById(R.id.linear_increase);
        linear_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( sp.getLong("last_upgrade",0)==0) {
                    sp.edit().putLong("last_upgrade",0).commit();
                }
                // Math.abs measures distance from the last upgrade in either direction, so a clock
                // set backwards still has to move the full interval away. When last_upgrade is
                // still 0, the distance is the whole epoch time, so the first upgrade is always
                // allowed.
                if(Math.abs(sp.getLong("last_upgrade",0) - System.currentTimeMillis())>TIME_TO_NEW_ENHACE){
                    int curr_progress = sp.getInt("current_bless_upgrade", 0);
                    // Progress is treated as finished at 100, and no upgrade starts from there.
                    if(curr_progress<100) {
                        hideDialog();
                        startUpgradeProcess();
                    } else {
                        showCustomToast( getResources().getString(R.string.blessing_complete));
                    }
                } else {
                    // This is the remaining wait in milliseconds. For example, an upgrade 40000 ms
                    // ago leaves 100000 - 40000 = 60000 ms.
                    long time = TIME_TO_NEW_ENHACE - Math.abs(sp.getLong("last_upgrade",0) - System.currentTimeMillis());

                    showMessage( getResources().getString(R.string.time_next_rise)+":\n\n"
                            +  UtilMethods.getTimeLeftUpdate(activity, time));
                }

            }
        });

        // At 100% or more, the upgrade button is hidden and the body switches to the completed
        // message.
        if(sp.getInt("current_bless_upgrade", 0)>=100){
            linear_increase.setVisibility(View.GONE);
            div_txt.setText(getResources().getString( R.string.blessing_complete));
        }

        displayAd(dialog);

    }


    public void showDialogChooseCharm(){
        final Typeface tf = UtilMethods.getDefaultTypeface(activity);

        final View dialog = createDialog("dialog_choose_charm");

        sp.edit().putString("curr_page","choose_charm").commit();

        TextView text =  dialog.findViewById(R.id.dialogTitleSettings);
        text.setText(activity.getResources().getString(R.string.choose_charm));
        text.setTypeface(tf, Typeface.BOLD);

        ImageView icon_hint = dialog.findViewById(R.id.icon_hint);
        icon_hint.setImageDrawable(getResources().getDrawable( R.drawable.papyr_ico));

        ((TextView)dialog.findViewById(R.id.add_txt)).setTypeface(tf);
        ((TextView)dialog.findViewById(R.id.add_txt)).setShadowLayer(3f,0,0,  Color.BLACK);
        TextView dialogDreamBody = dialog.findViewById(R.id.tv_desc);
        dialogDreamBody.setTypeface(tf);
        dialogDreamBody.setText(getResources().getText(R.string.charm_desc));




        ListView lv = dialog.findViewById(R.id.list_view);
        ArrayList<Charm> c_list = getCharmItems();
        AdapterCharm ap = new AdapterCharm(activity, c_list);
        lv.setAdapter(ap);
        // Returning false lets the list still scroll itself, while its parent is told not to take
        // over the gesture.
        lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        ImageView imgView = dialog.findViewById(R.id.close_dialog);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_inters();
                hideDialog();
            }
        });

        dialog.findViewById(R.id.add_charm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                showDialogAddCharm();
            }
        });

        displayAd(dialog);
    }


    public void showEditBlessing(){
        final Typeface tf = UtilMethods.getDefaultTypeface(activity);

        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);

        //to hide navigation buttons
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialog_edit_blessing);

        dialog.setCanceledOnTouchOutside(true);

        EditText dialogDreamBody = dialog.findViewById(R.id.dialogDreamBody);
        dialogDreamBody.setTypeface(tf);
        dialogDreamBody.setText(String.valueOf(sp.getString("curr_blessing","")));

        InputFilter[] newFilters = new InputFilter[2];
        newFilters[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // The whole inserted chunk must be a substring of this set to be dropped. A single
                // typed blocked character is removed, but a paste mixing allowed and blocked
                // characters passes as is. Returning "" discards the insertion and null keeps it.
                // This set includes the space, '?' and '¿'.
                if (source != null && "~¡[]()#?¿^|$%&* !\"'\\/".contains(("" + source))) {
                    return "";
                }
                return null;

            }
        };
        // A blessing is capped at 100 characters.
        newFilters[1] = new InputFilter.LengthFilter(100) ;
        dialogDreamBody.setFilters(newFilters);

        dialogDreamBody.setInputType(InputType.TYPE_CLASS_TEXT);

        TextView dialogTitleSettings = dialog.findViewById(R.id.add_txt);
        dialogTitleSettings.setShadowLayer(3f,0,0, Color.BLACK);
        dialogTitleSettings.setTypeface(tf);


        ImageView imgView = dialog.findViewById(R.id.close_dialog);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss may throw if the dialog's window is already gone. The exception is
                // caught so the click does not crash the activity.
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        View bt1 = dialog.findViewById(R.id.add_charm);
        bt1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String new_blessing = dialogDreamBody.getText().toString();
                // At least 3 characters are required before the blessing is saved. Shorter input
                // only shows a message.
                if(new_blessing.length()>2) {
                    sp.edit().putString("curr_blessing", String.valueOf(new_blessing)).commit();

                    ((TextView)findViewById(R.id.tv_day_blessing)).setText(new_blessing);

                    try {
                        dialog.dismiss();
                    } catch (Exception e){

                    }
                    show_inters_new();
                } else {
                    showMessage(getResources().getString(R.string.blessing_low));
                }


            }
        });

        dialog.show();
    }


    public void  showDialogAddCharm(){
        final Typeface tf = UtilMethods.getDefaultTypeface(activity);

        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);

        //to hide navigation buttons
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.custom_dialog_add_charm);

        dialog.setCanceledOnTouchOutside(true);

        EditText dialogDreamBody = dialog.findViewById(R.id.dialogDreamBody);
        dialogDreamBody.setTypeface(tf);

        InputFilter[] newFilters = new InputFilter[2];
        newFilters[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // This set has no space, '?' or '¿', so charm names may contain them while
                // blessings may not.
                if (source != null && "~¡[]()#^|$%&*!\"'\\/".contains(("" + source))) {
                    return "";
                }
                return null;

            }
        };
        // A charm name is capped at 80 characters.
        newFilters[1] = new InputFilter.LengthFilter(80) ;
        dialogDreamBody.setFilters(newFilters);

        TextView dialogTitleSettings = dialog.findViewById(R.id.add_txt);
        dialogTitleSettings.setShadowLayer(3f,0,0, Color.BLACK);
        dialogTitleSettings.setTypeface(tf);


        ImageView imgView = dialog.findViewById(R.id.close_dialog);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        View bt1 = dialog.findViewById(R.id.add_charm);
        bt1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String new_charm = dialogDreamBody.getText().toString();
                if(new_charm.length()>2) {
                    // User charm numbers start at 100 and only grow. The first is stored as
                    // "curr_u_charm100", the next as "curr_u_charm101", and so on.
                    int num = sp.getInt("curr_user_charm_num", 100);
                    sp.edit().putString("curr_u_charm"+ num, String.valueOf(new_charm)).commit();

                    // The new charm becomes the selected one before the counter moves on. Each
                    // commit writes on its own, so a failure between them can leave the counter
                    // unchanged for an already stored name.
                    sp.edit().putInt("curr_charm",num).commit();
                    sp.edit().putInt("curr_user_charm_num",num+1).commit();
                    try {
                        dialog.dismiss();
                    } catch (Exception e){

                    }
                    showCharm(num);
                } else {
                    showMessage(getResources().getString(R.string.charm_low));
                }


            }
        });

        dialog.show();
    }


    public void  showCandleVidChoose(){
        final Typeface tf = UtilMethods.getDefaultTypeface(activity);
        final View candle = createDialog("dialog_angel_vid_choose");

        sp.edit().putString("curr_page","candle_choose").commit();

        TextView text =  candle.findViewById(R.id.dialogTitleSettings);
        text.setTypeface(tf, Typeface.BOLD);
        text.setText(getResources().getString(R.string.set_candle));
        text.setShadowLayer(3f,0,0, Color.WHITE);

        ImageView imgView = candle.findViewById(R.id.close_dialog);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCandle();
            }
        });

        // The reward option appears only while ads are active and valid_country is set. The same
        // condition makes candles above 6 premium.
        if( !isAdFreeActive(activity)&& sp.getBoolean("valid_country",false)){
            candle.findViewById(R.id.separator3).setVisibility(View.VISIBLE);
            candle.findViewById(R.id.editTextBody).setVisibility(View.VISIBLE);
            candle.findViewById(R.id.linear_reward).setVisibility(View.VISIBLE);
            ((TextView)candle.findViewById(R.id.editTextBody)).setTypeface(tf);
            ((TextView)candle.findViewById(R.id.tv_reward)).setTypeface(tf);
            ((TextView)candle.findViewById(R.id.tv_reward)).setShadowLayer(4f,1,1,Color.BLACK);
            candle.findViewById(R.id.linear_reward).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    hideDialog2();
                    dismissDialog();
                    showDialogRemoveAds();
                }
            });
        }

        // The layout has nine fixed slots. Slots up to NUM_CANDLES are filled and the rest are
        // hidden.
        for(int i=1;i<=9;i++){
            // Slots up to NUM_CANDLES get a thumbnail, a click handler and an optional custom
            // label. Any failure is caught per slot, so one bad resource does not stop the others.
            if(i<=NUM_CANDLES) {
                final int pos_final = i;
                // The view id is resolved by name, "angel_" plus the slot number. If no view is
                // found, the slot is skipped.
                ImageView img = candle.findViewById(getResources().getIdentifier("angel_" + i, "id", getPackageName()));
                if (img != null) {

                    try {

                        // The thumbnail comes from the raw resource "video_candle" plus the same
                        // slot number, so slot and video stay paired.
                        Bitmap bitmap = get_thumb_img( getResources().getIdentifier("video_candle" + i, "raw", getPackageName()));


                        img.setImageBitmap(bitmap);
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // candles above 6 are premium where ads are active
                                if(pos_final>6 && !isAdFreeActive(activity) && sp.getBoolean("valid_country", false)){
                                    showCustomToast( getResources().getString(R.string.available_premium));
                                } else {
                                    // The chosen slot number from 1 to 9 is saved before
                                    // showCandle runs, so the candle shown matches the pick.
                                    sp.edit().putInt("curr_sel_candle", pos_final).commit();

                                    showCandle();
                                }
                            }
                        });

                        String custom_candle = sp.getString("custom_candle"+i,"");
                        if(custom_candle!=null&& custom_candle.length()>0){
                            // Names longer than 10 characters are cut to their first 10 plus
                            // "...". For example, "abcdefghijkl" becomes "abcdefghij...".
                            if(custom_candle.length()>10){
                                custom_candle = custom_candle.substring(0,10)+"...";
                            }

                            LinearLayout lay = candle.findViewById(getResources().getIdentifier("linear_angel_" + i, "id", getPackageName()));


                            TextView tv = new TextView(activity);
                            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            int buttonPadding = getResources().getDimensionPixelOffset(R.dimen.paddingButton);
                            // The negative top margin of four paddings pulls the label up so it
                            // overlaps the bottom of the thumbnail.
                            buttonLayoutParams.setMargins(buttonPadding,-buttonPadding*4,buttonPadding,0);
                            buttonLayoutParams.gravity = Gravity.CENTER;
                            tv.setLayoutParams(buttonLayoutParams);
                            tv.setGravity(Gravity.CENTER);
                            tv.setTextColor(getResources().getColor(R.color.white));
                            tv.setTypeface(tf);
                            // getDimension returns pixels, and setTextSize expects scaled units,
                            // so the value is divided by density. For example, 32 px at density 2
                            // gives a size of 16.
                            tv.setTextSize(activity.getResources().getDimension(R.dimen.fab_margin) / activity.getResources().getDisplayMetrics().density);
                            tv.setShadowLayer(4f,1,1,getResources().getColor(R.color.yellow));
                            tv.setText(String.valueOf(custom_candle));

                            // Index 1 places the label right after the first child of the slot's
                            // layout.
                            lay.addView(tv,1);

                        }

                    } catch (Exception e){
                        e.printStackTrace();
                    }


                }
            } else {
                // This view is used without a null check, unlike the filled slots above.
                ImageView img = candle.findViewById(getResources().getIdentifier("angel_" + i, "id", getPackageName()));
                img.setVisibility(View.GONE);
            }
        }

    }
}
