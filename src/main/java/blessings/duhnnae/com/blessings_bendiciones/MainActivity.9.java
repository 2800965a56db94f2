package blessings.duhnnae.com.blessings_bendiciones;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import blessings.duhnnae.com.blessings_bendiciones.util.AnimationDuhnn;
import blessings.duhnnae.com.blessings_bendiciones.util.CallPhpServer;
import blessings.duhnnae.com.blessings_bendiciones.util.MagicItem;
import com.unity3d.ads.IUnityAdsInitializationListener;
import java.util.HashMap;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener {

    public static String folder = "https://cdn.example/blessings/";
    SharedPreferences sp;
    Activity activity;
    long TIME_TO_NEW_ENHACE=100000;
    HashMap<String, MagicItem> magic_items = null;
    public long AMOUNT_TIME_DECREASE_INTENSITY = 900000; //15 mins
    int AMOUNT_FOCUS_INCREASE;

    /**
     * Builds the dialog for one protection. Spell types get focus and intensity controls, while
     * the others get element or planet extras and runes.
     */
    public void showProtectionDialog(final String protection) {
        // Without a connection and without ad-free, no dialog is built. The valid_country flag
        // only chooses which message is shown.
        if(!CallPhpServer.isOnline(activity) && !MainActivity.isAdFreeActive(activity)){
            if(sp.getBoolean("valid_country",false)){
                showMessage(getResources().getString(R.string.check_connex2));
            }
            else showMessage(getResources().getString(R.string.check_connex));

            return;
        }
        // Page 1 uses the bare preference keys, and pages above 1 append the page number, e.g.
        // "curr_focus_spell2". Every spell key built below follows this rule.
        final int clickPage = sp.getInt("curr_spell_page", 1);
        int widthButton4 = getResources().getDimensionPixelOffset(R.dimen.widthButton4);
        final int widthButton2 =  getResources().getDimensionPixelOffset(R.dimen.widthButton2);

        Typeface fontFamily = UtilMethods.getDefaultTypeface(activity);
        Typeface fontAwesome = UtilMethods.getAwesomeTypeface(activity);

        View dialogView = createDialog("custom_dialog_protection");

        // Stores which protection dialog is open. commit() writes synchronously before the dialog
        // is populated.
        sp.edit().putString("curr_page","protect").commit();
        sp.edit().putString("curr_page_prot",protection).commit();

        final String share = String.valueOf(sp.getInt("share_" + protection, 0)) + "%";
        String title = share;
        // On spell pages above 1 the title shows that page's own share key, e.g. "share_spell2".
        if (clickPage > 1 && protection.contains("spell"))   title = String.valueOf(sp.getInt("share_" + protection+clickPage, 0)) + "%";

        TextView share_tv = ((TextView) dialogView.findViewById(R.id.dialogTitleSettings));
        share_tv.setText(title);
        share_tv.setTypeface(fontAwesome, Typeface.BOLD);
        share_tv.setShadowLayer(4.5f, 1, 1, Color.WHITE);
        share_tv.setVisibility(View.VISIBLE);

        final String protection2 = protection;
        ((LinearLayout) dialogView.findViewById(R.id.layout_title)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(protection2.equals("spell"))       showMessage(getResources().getString(R.string.curr_amount_spell));
                else
                    showMessage(getResources().getString(R.string.curr_amount));
            }
        });

        ImageView icon_img = ((ImageView) dialogView.findViewById(R.id.icon_hint));
        icon_img.setImageDrawable(getResources().getDrawable(R.drawable.enlight2));
        icon_img.setVisibility(View.VISIBLE);

        String msg_body = "";
        // getIdentifier returns 0 for a missing name and getString(0) throws, so every non-custom
        // protection needs a "<protection>_info" string resource.
        if(!protection.contains("custom")) msg_body = getResources().getString(getResources().getIdentifier(protection + "_info", "string", getPackageName()));

        TextView ed_msg = ((TextView) dialogView.findViewById(R.id.editTextBody));
        ed_msg.setText(msg_body);
        ed_msg.setTypeface(fontFamily);

        if(protection.equals("ring") || protection.equals("amu")){
            if(magic_items != null) {
                 // The item key is the protection plus its current index, e.g. "ring" with
                 // curr_ring 3 gives "ring3".
                 String bonus_txt = UtilMethods.getMagicItemStats(magic_items, protection+sp.getInt("curr_"+protection,1),activity);
                 if(bonus_txt.length()>0){
                     dialogView.findViewById(R.id.linear_bonus).setVisibility(View.VISIBLE);
                     ((TextView) dialogView.findViewById(R.id.bonus_title)).setTypeface(fontAwesome);
                     ((TextView) dialogView.findViewById(R.id.item_bonus)).setTypeface(fontFamily);
                     ((TextView) dialogView.findViewById(R.id.item_bonus)).setText(String.valueOf(bonus_txt));
                   }
            }
        }
        ImageView img_icon = ((ImageView) dialogView.findViewById(R.id.img_protection));
        if(protection.equals("ring") || protection.equals("amu") || protection.equals("shield") || protection.equals("spell")){
            LinearLayout.LayoutParams para;
            LinearLayout imView =  ((LinearLayout) dialogView.findViewById(R.id.layout_protection));
            if(imView!=null){
                para = (LinearLayout.LayoutParams) imView.getLayoutParams();
                para.width = widthButton4;
                para.height = widthButton4;
                if(protection.equals("spell"))   imView.setBackground(getResources().getDrawable(R.drawable.back_item3));
                else     imView.setBackground(getResources().getDrawable(R.drawable.back_item_sq2));
                imView.setLayoutParams(para);
            }
        }
        else if(protection.equals("candle")){
            // Candles only get a taller image; their width is left as laid out.
            ViewGroup.LayoutParams para = img_icon.getLayoutParams();
            para.height = widthButton2;
            img_icon.setLayoutParams(para);
        }

        if(protection.contains("spell")){
            String curr_spell = (clickPage>1 && protection.contains("spell") ? sp.getString("curr_spell" + clickPage, "shield"):sp.getString("curr_spell", "shield"));
            try{
                // This is the same view as img_icon. It is resized again so spells always get the
                // widthButton4 square.
                ImageView img_curr_spell =  ((ImageView) dialogView.findViewById(R.id.img_protection));

                ViewGroup.LayoutParams params = img_curr_spell.getLayoutParams();
                params.width = widthButton4;
                params.height = widthButton4;
                img_curr_spell.setLayoutParams(params);

                // Built-in spells load "spell_<id>.png". Custom spells load the image name stored
                // under "spell_<id>_img" instead.
                if(!curr_spell.contains("custom")) load_remote_img(folder+"spell_"+curr_spell+".png",img_curr_spell);
                else
                    load_remote_img(folder+"spell_"+sp.getString("spell_"+curr_spell+"_img","")+".png",img_curr_spell);
            }
            catch (Exception e){  }

            TextView spell_tv = (TextView) dialogView.findViewById(R.id.tv_title_spell);
            spell_tv.setTypeface(fontAwesome);
            spell_tv.setVisibility(View.VISIBLE);
            spell_tv.setShadowLayer(4.5f, 2, 2, Color.BLACK);

            try {
                if(!curr_spell.contains("custom")) spell_tv.setText(getResources().getString(getResources().getIdentifier("spell_"+curr_spell,"string", getPackageName())));
                else spell_tv.setText(UtilMethods.capitalize(String.valueOf(sp.getString("spell_"+curr_spell+"_txt",""))));
            }
            catch (Exception e){  }

            final String curr_spell2 = curr_spell;
            LinearLayout actions = (LinearLayout) dialogView.findViewById(R.id.layout_actions);
            actions.setVisibility(View.VISIBLE);

            ed_msg.setVisibility(View.GONE);

            ImageView img_cast = (ImageView) dialogView.findViewById(R.id.cast_icon);
            img_cast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(curr_spell.contains("custom")) {
                        UtilMethods.shareBlessing2(getResources().getString(R.string.cast_share)+" '" + sp.getString("spell_" + curr_spell2 + "_txt", "") + "' " +     getResources().getString(R.string.cast_share2),activity);
                    }
                    else{
                        UtilMethods.shareBlessing2(getResources().getString(R.string.cast_share)+" '" + getResources().getString(getResources().getIdentifier("spell_" + curr_spell2, "string", getPackageName())) + "' " +     getResources().getString(R.string.cast_share2),activity);
                    }
                }
            });
            img_cast.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showMessage(getResources().getString(R.string.info_cast));
                    return false;
                }
            });

            final ProgressBar progress_spell = (ProgressBar) dialogView.findViewById(R.id.progress_spell);
            progress_spell.setVisibility(View.VISIBLE);

            try {
                progress_spell.getProgressDrawable().setColorFilter(getResources().getColor(R.color.yellow2), android.graphics.PorterDuff.Mode.MULTIPLY);
            } catch (Exception e) { e.printStackTrace(); }
            final ImageView iv_bg = (ImageView) dialogView.findViewById(R.id.spell_completed);
            show_image_glide(iv_bg,R.drawable.bg_spell);
            iv_bg.setVisibility(View.VISIBLE);
            final ImageView focus_icon =  (ImageView) dialogView.findViewById(R.id.focus_icon);

            focus_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // last_spell_focus holds the time when focusing is allowed again. A non-zero
                    // value still in the future blocks the click and shows the time remaining.
                    if(sp.getLong("last_spell_focus", 0) -  System.currentTimeMillis() >= 0 &&  sp.getLong("last_spell_focus", 0)!=0){
                        sp.edit().putBoolean("show_reward",false).commit();
                        int msg_id = getResources().getIdentifier("next_focus", "string", getPackageName());
                        // Remaining time is at most 100 s, so the mm:ss format never needs hours.
                        showMessage(getResources().getString(msg_id)+":\n\n"+   convertDate(String.valueOf(sp.getLong("last_spell_focus", 0) -  System.currentTimeMillis()),"mm:ss"));
                        return;
                    }

                    String curr_slot = "curr_focus_spell";

                    if(clickPage>1){
                        curr_slot += clickPage;
                    }
                    // Cooldown is 100000*3 / (3..10) ms, so between 30000 ms (30 s) and 100000 ms
                    // (100 s). The key has no page suffix, so one cooldown covers every spell
                    // page.
                    sp.edit().putLong("last_spell_focus", TIME_TO_NEW_ENHACE*3/(new Random().nextInt(8)+3) + System.currentTimeMillis()).commit();
                    // Each focus adds 5 to AMOUNT_FOCUS_INCREASE+4. Random.nextInt needs a
                    // positive bound, so AMOUNT_FOCUS_INCREASE must be at least 1 here.
                    sp.edit().putInt(curr_slot, sp.getInt(curr_slot, 0)+new Random().nextInt(AMOUNT_FOCUS_INCREASE)+5).commit();

                    progress_spell.setProgress(sp.getInt(curr_slot,0));
                    if (sp.getInt(curr_slot, 0) >= 100) {
                        try {
                            share_tv.setShadowLayer(4.5f, 1, 1, Color.BLACK);
                            progress_spell.setVisibility(View.GONE);
                        } catch (Exception e) { e.printStackTrace();   }
                        iv_bg.setImageDrawable(getResources().getDrawable(R.drawable.bg_spell));
                        iv_bg.setAlpha(0.8f);
                        animate_background(dialogView, protection, 0.75f);
                        focus_icon.setVisibility(View.GONE);
                    } else {
                        sp.edit().putBoolean("show_reward",false).commit();
                        getResources().getIdentifier("spell_focus"+(new Random().nextInt(3)+1), "string", getPackageName());
                    }
                }
            });

            String spell_name = clickPage>1 ? "curr_focus_spell" + clickPage : "curr_focus_spell";
            int val = sp.getInt(spell_name, 0);

            progress_spell.setProgress(val);

            if (sp.getInt(spell_name, 0) >= 100) {
                try {
                    progress_spell.setVisibility(View.GONE);
                    share_tv.setShadowLayer(4.5f, 1, 1, Color.BLACK);
                } catch (Exception e) { e.printStackTrace();   }

                focus_icon.setVisibility(View.GONE);

                animate_background(dialogView,protection,0.75f);
            }
            else iv_bg.setAlpha(0.16f);

            ProgressBar progress_itensity = (ProgressBar) dialogView.findViewById(R.id.progress_intensity);
            progress_itensity.setVisibility(View.GONE);

            final ImageView background_power =  (ImageView) dialogView.findViewById(R.id.background_power);
            final ImageView intensity_icon =  (ImageView) dialogView.findViewById(R.id.intensity_icon);

            intensity_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String curr_inte_spell = "curr_intensity_spell";
                    String last_spell = "last_spell_intensity";
                    if(clickPage>1){
                        curr_inte_spell += clickPage;
                        last_spell += clickPage;
                    }

                    // Each tap adds 2 to AMOUNT_FOCUS_INCREASE/4+1. The bound
                    // AMOUNT_FOCUS_INCREASE/4 must be positive, so AMOUNT_FOCUS_INCREASE has to be
                    // at least 4 or nextInt throws.
                    sp.edit().putInt(curr_inte_spell, sp.getInt(curr_inte_spell, 0)+new Random().nextInt(AMOUNT_FOCUS_INCREASE/4)+2).commit();
                    background_power.setVisibility(View.VISIBLE);
                    // Alpha follows intensity as a fraction of 100. The default here is 1, unlike
                    // the 0 default used for the increment above.
                    background_power.setAlpha(sp.getInt(curr_inte_spell, 1) / 100f);
                    sp.edit().putLong(last_spell,System.currentTimeMillis()).commit();
                    if(sp.getInt(curr_inte_spell,0)>=100)    intensity_icon.setVisibility(View.GONE);

                    if(!sp.getBoolean("intensity_shown",false)){
                        sp.edit().putBoolean("intensity_shown",true).commit();
                        showMessage(getResources().getString(R.string.intensity_info)) ;
                    }
                }
            });

            intensity_icon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showMessage(getResources().getString(R.string.intensity_info));
                    return true;
                }
            });

            progress_itensity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMessage(getResources().getString(R.string.intensity_info));
                }
            });

            String curr_int_spell = "curr_intensity_spell";
            String last_spell = "last_spell_intensity";
            if(clickPage>1){
                curr_int_spell += clickPage;
                last_spell += clickPage;
            }

            int intensity = sp.getInt(curr_int_spell, 1);
            // Math.abs makes a stored time ahead of the clock count as elapsed too. With no stored
            // time the default 0 makes diff the whole epoch offset, so a first open always lands
            // in the over-6-h band and is stored as 1.
            long diff = Math.abs(sp.getLong(last_spell, 0) - System.currentTimeMillis());

            // The longer the spell was left alone, the more of its intensity fades
            if (diff > AMOUNT_TIME_DECREASE_INTENSITY && intensity > 0) {
                if (diff > AMOUNT_TIME_DECREASE_INTENSITY * 24) intensity = 0;
                else if (diff > AMOUNT_TIME_DECREASE_INTENSITY * 12)
                    intensity -= intensity / 4;
                else if (diff > AMOUNT_TIME_DECREASE_INTENSITY * 6)
                    intensity -= intensity / 6;
                else if (diff > AMOUNT_TIME_DECREASE_INTENSITY * 3)
                    intensity -= intensity / 8;
                else intensity -= intensity / 10;
                // The timer restarts only when decay was applied, so idle spans under 15 min keep
                // adding up until a later open passes the threshold.
                sp.edit().putLong(last_spell, System.currentTimeMillis()).commit();
                if(intensity<=0)intensity=1;
                sp.edit().putInt(curr_int_spell, intensity).commit();
            }

            background_power.setVisibility(View.VISIBLE);
            if(intensity==1) background_power.setAlpha(0);
            else background_power.setAlpha(intensity / 100f);
            if(intensity>=100)  intensity_icon.setVisibility(View.GONE);

            if(curr_spell.contains("custom"))  dialogView.findViewById(R.id.icon_edit).setVisibility(View.GONE);

            dialogView.findViewById(R.id.switch_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(protection2.equals("spell"))  showDialogChooseSpell(clickPage);
                    else  showDialogChooseSwitch(protection2);
                }
            });

            dialogView.findViewById(R.id.switch_icon).setVisibility(View.GONE);

        } else {
            int curr_elem = sp.getInt("curr_"+protection,1);

            if (protection.equals("element")){
                show_image_glide((ImageView) dialogView.findViewById(R.id.spell_completed),R.drawable.bg_spell3);
                animate_background(dialogView,protection,0.8f);
                // Same rule for elements: "element_desc<curr_elem>" must exist for every element
                // index, e.g. element_desc3.
                int elem_id = getResources().getIdentifier("element_desc"+curr_elem, "string", getPackageName());
                String elem_desc = getResources().getString(elem_id);

                if(elem_desc!=null){
                    TextView spell_tv = (TextView) dialogView.findViewById(R.id.tv_title_spell);
                    spell_tv.setTypeface(fontAwesome);
                    spell_tv.setVisibility(View.VISIBLE);
                    spell_tv.setText(UtilMethods.capitalize(String.valueOf(elem_desc)));
                }

                update_animation_element(dialogView,protection,img_icon);
            }
            if (protection.equals("planet")){
                // One full spin takes between 45000 and 47999 ms, so repeated opens do not look
                // identical.
                int spinMillis = 45000+new Random().nextInt(3000);

                activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton);
                new AnimationDuhnn();
                AnimationDuhnn.animate_spin(img_icon, spinMillis, false);
            }

            // Image URL is folder + protection + current index, e.g. ".../planet2.png" for planet
            // 2.
            load_remote_img(folder+protection+String.valueOf(curr_elem)+".png",img_icon);

            if(protection!="element") {
                ((LinearLayout)dialogView.findViewById(R.id.layout_runes)).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showMessage(getResources().getString(R.string.power_runes_info));
                        return false;
                    }
                });
                ((TextView) dialogView.findViewById(R.id.tv_runes)).setTypeface(fontAwesome);
            }
        }

        final String protection2_f = protection;

        img_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(protection2_f.equals("spell")) showDialogChooseSpell(clickPage);
                else showDialogChooseSwitch(protection2_f);
            }
        });

        final TextView share_tv2 = share_tv;
        final View dialogView2 = dialogView;

        ((ImageView) dialogView.findViewById(R.id.img_increase)).setOnClickListener(new View.OnClickListener() {
            String protection_in = protection2_f;

            @Override
            public void onClick(View view) {
                add_power(protection_in,share_tv2);
                // The runes panel appears only for non-element, non-spell protections with a
                // positive share and only when check_free_rune() allows it.
                if(protection != "element" && !protection.contains("spell") && sp.getInt("share_" + protection_in, 0)>0 && check_free_rune()) {
                    ((LinearLayout) dialogView2.findViewById(R.id.layout_runes)).setVisibility(View.VISIBLE);
                }
                if(protection.equals("element"))    update_animation_element(dialogView2,protection,(ImageView)dialogView2.findViewById(R.id.img_protection));
            }
        });

        ((ImageView) dialogView.findViewById(R.id.img_decrease)).setOnClickListener(new View.OnClickListener() {
            String protection_in = protection2_f;

            @Override
            public void onClick(View view) {
                remove_power(protection_in,share_tv2);
                if(protection!="element") {
                    // Once the share reaches 0 the protection loses its rune. Only the first of
                    // slots 1..4 holding it is cleared, then the runes panel is hidden.
                    if (sp.getInt("share_" + protection_in, 0) == 0) {
                        for (int index = 1; index <= 4; index++) {
                            final String curr_rune_refresh = "curr_rune" + index;
                            if (sp.getString(curr_rune_refresh, "").equals(protection_in)) {
                                Log.d("com.example.blessings", "Removing rune");
                                sp.edit().putString(curr_rune_refresh, "").commit();
                                set_curr_rune(protection_in, dialogView2);
                                break;
                            }
                        }
                        ((LinearLayout) dialogView2.findViewById(R.id.layout_runes)).setVisibility(View.GONE);
                    }
                }
                if(protection.equals("element"))    update_animation_element(dialogView2,protection,(ImageView)dialogView2.findViewById(R.id.img_protection));
            }
        });

        dialogView.findViewById(R.id.icon_switch).setVisibility(View.VISIBLE);

        dialogView.findViewById(R.id.icon_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(protection.equals("spell"))  showDialogChooseSpell(clickPage);
                else  showDialogChooseSwitch(protection);
            }
        });

        ((ImageView) dialogView.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_inters_new();
                // The interstitial is requested before the dialog is dismissed through back
                // navigation.
                onBackPressed();
            }
        });

        set_curr_rune(protection,dialogView);

        displayAd((View)dialogView2);

    }
}
