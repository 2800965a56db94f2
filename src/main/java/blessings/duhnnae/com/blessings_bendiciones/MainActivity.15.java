package blessings.duhnnae.com.blessings_bendiciones;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import blessings.duhnnae.com.blessings_bendiciones.util.CallPhpServer;
import blessings.duhnnae.com.blessings_bendiciones.util.MagicItem;
import com.unity3d.ads.IUnityAdsInitializationListener;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener {

    Activity activity;
    public static String folder = "https://assets.example/blessings/";

    Dialog dialog;
    SharedPreferences sp;
    /**
     * Order matters: curr_selected_img stores an index into this array, while spell_custom_N_img
     * stores the name at that index, so reordering changes which icon a stored index points to.
     * There are 15 entries, so valid indexes are 0 to 14.
     */
    final String[] spell_icons = new String[]{"bless","freshair","health", "knowledge","learn","magic","nature","past","power", "purify", "recharge", "sacred", "shield", "undefined", "universe"};

    HashMap<String, MagicItem> magic_items = null;

    public void createSpellDialog(final int spell_page) {
        sp.edit().putString("curr_page", "create").commit();

        dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_create_spell);
        dialog.setCanceledOnTouchOutside(true);

        ImageView close_ico = (ImageView) dialog.findViewById(R.id.close_dialog);
        close_ico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    dialog.dismiss();
                }catch(Exception e){}
            }
        });

        TextView tv_title_spell = (TextView) dialog.findViewById(R.id.tv_title_spell);
        Typeface def_typ = UtilMethods.getDefaultTypeface(this);
        Typeface awe_typ= UtilMethods.getAwesomeTypeface(this);
        tv_title_spell.setTypeface(awe_typ);
        final TextView dialogTitle = (TextView) dialog.findViewById(R.id.create_txt);
        dialogTitle.setTypeface(def_typ);

        final ImageView spell_left = (ImageView) dialog.findViewById(R.id.spell_left);
        final ImageView spell_right = (ImageView) dialog.findViewById(R.id.spell_right);
        final ImageView spell_ico = (ImageView) dialog.findViewById(R.id.spell_icon);

        // The selection is reset to the first icon so it matches the image loaded on the next
        // line.
        sp.edit().putInt("curr_selected_img",0).commit();
        load_remote_img(folder+"spell_"+spell_icons[0]+".png",spell_ico);

        spell_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    int curr_selected = sp.getInt("curr_selected_img",0);
                    curr_selected--;
                    // Stepping left from index 0 wraps to the last icon (index 14).
                    if(curr_selected < 0) curr_selected = spell_icons.length-1;
                    load_remote_img(folder+"spell_"+spell_icons[curr_selected]+".png",spell_ico);
                    // The new index is stored only after the image call returns. If that call
                    // throws, the stored selection stays where it was.
                    sp.edit().putInt("curr_selected_img", curr_selected).commit();
                }catch(Exception e){}
            }
        });

        spell_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    int curr_selected = sp.getInt("curr_selected_img",0);
                    curr_selected++;
                    // Stepping right past index 14 wraps back to 0.
                    if(curr_selected >= spell_icons.length) curr_selected = 0;
                    load_remote_img(folder+"spell_"+spell_icons[curr_selected]+".png",spell_ico);
                    sp.edit().putInt("curr_selected_img",curr_selected).commit();
                }catch(Exception e){}
            }
        });

        final EditText dialog_edittext = (EditText) dialog.findViewById(R.id.dialog_edittext);
        dialog_edittext.setTypeface(def_typ);

        // Drops input made of symbols not allowed in spell names
        InputFilter alpha_filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                // The whole inserted chunk is tested as a substring of the symbol list. A single
                // typed symbol is dropped, but a longer chunk is kept unless it appears in that
                // exact order in the list. Returning null keeps the input unchanged.
                if (source != null && "~¡[]()#^|$%&* !\"'\\/".contains(("" + source))) {
                    return "";
                }
                return null;
            }
        };

        // Filters run in array order, so the symbol filter sees the input before the 40-character
        // limit trims it.
        dialog_edittext.setFilters(new InputFilter[]{alpha_filter, new InputFilter.LengthFilter(40)});
        dialog_edittext.setInputType(InputType.TYPE_CLASS_TEXT);

        dialog.findViewById(R.id.create_spell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String spell_txt = dialog_edittext.getText().toString();
                // At least two characters are required; shorter text only shows the length
                // message.
                if(spell_txt.length() > 1){
                    try{


                        // Custom spells are numbered from 0 by a counter. The first one saved
                        // writes spell_custom_0_txt and spell_custom_0_img and leaves the counter
                        // at 1.
                        int curr_custom = sp.getInt("curr_custom_spell",0);

                        sp.edit().putString("spell_custom_"+curr_custom+"_txt", String.valueOf(spell_txt)).commit();
                        int selected_img = sp.getInt("curr_selected_img",0);
                        sp.edit().putString("spell_custom_"+curr_custom+"_img", spell_icons[selected_img]).commit();
                        // The counter moves only after both keys are written. If an earlier write
                        // throws, the same slot is reused next time.
                        sp.edit().putInt("curr_custom_spell", curr_custom+1).commit();


                        hideDialog();
                    }catch(Exception e){}


                    // This is outside the try, so the chooser opens even if saving failed.
                    showDialogChooseSpell(spell_page);



                }else{
                    showMessage(getResources().getString(R.string.spell_length));
                }
            }
        });
        dialog.show();


    }

    public void showEditSpell(final String curr_spell) {
        Log.d("com.example.blessings","Curr spell: "+curr_spell);
        dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_create_spell);
        dialog.setCanceledOnTouchOutside(true);

        ImageView close_ico = (ImageView) dialog.findViewById(R.id.close_dialog);
        close_ico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    dialog.dismiss();
                }catch(Exception e){}
                // Closing the edit dialog goes back to the protection dialog for spells, unlike
                // the create dialog, which only dismisses.
                showProtectionDialog("spell");
            }
        });

        TextView tv_title_spell = (TextView) dialog.findViewById(R.id.tv_title_spell);
        Typeface def_typ = UtilMethods.getDefaultTypeface(this);
        Typeface awe_typ= UtilMethods.getAwesomeTypeface(this);
        tv_title_spell.setTypeface(awe_typ);
        final TextView dialogTitle = (TextView) dialog.findViewById(R.id.create_txt);
        dialogTitle.setTypeface(def_typ);
        dialogTitle.setText(getResources().getString(R.string.edit_spell));

        final ImageView spell_left = (ImageView) dialog.findViewById(R.id.spell_left);
        final ImageView spell_right = (ImageView) dialog.findViewById(R.id.spell_right);
        final ImageView spell_ico = (ImageView) dialog.findViewById(R.id.spell_icon);

        try{
            String draw_iden = sp.getString("spell_"+curr_spell+"_img","");
            Log.d("com.example.blessings","Draw iden: "+draw_iden);
            // The edit dialog uses bundled drawables named spell_<icon>, while the create dialog
            // loads remote PNGs. If this lookup throws, the index sync below is skipped as well.
            spell_ico.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("spell_"+draw_iden, "drawable", getPackageName())));

            // If the stored icon name is not in spell_icons, curr_selected_img keeps whatever
            // value was stored before.
            for(int i = 0; i < spell_icons.length;i++){
                if(spell_icons[i].equals(sp.getString("spell_"+curr_spell+"_img",""))){
                    sp.edit().putInt("curr_selected_img",i).commit();
                }
            }
        }catch(Exception e){}

        spell_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    int curr_selected = sp.getInt("curr_selected_img",0);
                    curr_selected--;
                    if(curr_selected < 0) curr_selected = spell_icons.length-1;
                    spell_ico.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("spell_"+spell_icons[curr_selected], "drawable", getPackageName())));

                    sp.edit().putInt("curr_selected_img", curr_selected).commit();
                }catch(Exception e){}
            }
        });

        spell_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    int curr_selected = sp.getInt("curr_selected_img",0);
                    curr_selected++;
                    if(curr_selected >= spell_icons.length) curr_selected = 0;
                    spell_ico.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("spell_"+spell_icons[curr_selected], "drawable", getPackageName())));
                    sp.edit().putInt("curr_selected_img",curr_selected).commit();
                }catch(Exception e){}
            }
        });

        final EditText dialog_edittext = (EditText) dialog.findViewById(R.id.dialog_edittext);
        dialog_edittext.setTypeface(def_typ);

        try{
            dialog_edittext.setText(String.valueOf(sp.getString("spell_"+curr_spell+"_txt","")));
        }catch(Exception e){}

        dialog.findViewById(R.id.create_spell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String spell_txt = dialog_edittext.getText().toString();
                if(spell_txt.length() > 1){
                    try{
                        Log.d("com.example.blessings","Curr custom is: "+curr_spell.replace("custom_",""));
                        // curr_spell must look like custom_N. Any other value makes
                        // Integer.valueOf throw; the exception is swallowed, nothing is saved and
                        // the dialog stays open.
                        int curr_custom = Integer.valueOf(curr_spell.replace("custom_",""));
                        sp.edit().putString("spell_custom_"+curr_custom+"_txt", String.valueOf(spell_txt)).commit();
                        int selected_img = sp.getInt("curr_selected_img",0);
                        sp.edit().putString("spell_custom_"+curr_custom+"_img", spell_icons[selected_img]).commit();


                        // Page 1 uses the unsuffixed keys, and later pages append the page number.
                        // For example, page 3 gives curr_focus_spell3 and curr_intensity_spell3.
                        int curr_page = sp.getInt("curr_spell_page",1);
                        String focus_key = "curr_focus_spell",intensity_key = "curr_intensity_spell";
                        if(curr_page > 1){
                            focus_key += curr_page;
                            intensity_key += curr_page;
                        }
                        // Editing a spell resets its focus to 5 and its intensity to 0 on the
                        // current page.
                        sp.edit().putInt(focus_key,5).commit();
                        sp.edit().putInt(intensity_key,0).commit();

                        hideDialog();

                        showProtectionDialog("spell");

                    }catch(Exception e){}

                }else{
                    showMessage(getResources().getString(R.string.spell_length));
                }
            }
        });
        dialog.show();


    }

    public void showOverviewDialog(){

        String dialogTitleStr = getResources().getString(R.string.magic_items);
        View view = createDialog("custom_dialog_overview");
        sp.edit().putString("curr_page", "overview").commit();
        ImageView close_ico = (ImageView) view.findViewById(R.id.close_dialog);
        close_ico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interstitial is requested before leaving the overview.
                show_inters_new();
                onBackPressed();
            }
        });

        TextView dialogTitle = (TextView) view.findViewById(R.id.dialogTitleSettings);
        Typeface def_typ = UtilMethods.getDefaultTypeface(this);
        Typeface awe_typ= UtilMethods.getAwesomeTypeface(this);
        dialogTitle.setText(dialogTitleStr);
        dialogTitle.setTypeface(def_typ, Typeface.BOLD);

        dialogTitle.setShadowLayer(4.5f, 2f, 2f, Color.WHITE);

        int width_traveler4 = getResources().getDimensionPixelOffset(R.dimen.widthButton4);
        int width_traveler2 = getResources().getDimensionPixelOffset(R.dimen.widthButton2);

        // This overview has only three items, so the fourth slot is hidden.
        view.findViewById(R.id.linear_traveler4).setVisibility(View.GONE);

        String[] protections = new String[]{"amu","ring","shield"};

        // Views are numbered from 1 (traveler1, tv_amount1, linear_traveler1), and i-1 maps each
        // number to its protection.
        for(int i =1; i<=3;i++){
            final String final_protection = protections[i-1];
            final ImageView traveler_icon = (ImageView) view.findViewById(getResources().getIdentifier("traveler"+i, "id", getPackageName()));

            traveler_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProtectionDialog(final_protection);
                }
            });

            // Items with a 0% share are drawn half transparent.
            if(sp.getInt("share_"+final_protection,0) == 0){
                traveler_icon.setAlpha(0.5f);
            }else{
                traveler_icon.setAlpha(1f);
            }

            // String literals are interned, so == matches here, because final_protection always
            // comes from the literal array above.
            if(final_protection == "shield"){
                int padding_normal = getResources().getDimensionPixelOffset(R.dimen.paddingButton2);
                LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) traveler_icon.getLayoutParams();
                lParams.setMargins(padding_normal, padding_normal*2,padding_normal,0);
                traveler_icon.setLayoutParams(lParams);
            }

            // The image number defaults to 1. For example, "ring" with curr_ring unset loads
            // folder + "ring1.png".
            load_remote_img(folder+final_protection+sp.getInt("curr_"+final_protection,1)+".png",traveler_icon);
            TextView tv_amount = (TextView) view.findViewById(getResources().getIdentifier("tv_amount"+i, "id", getPackageName()));
            tv_amount.setText(sp.getInt("share_"+final_protection,0)+"%");
            tv_amount.setTypeface(awe_typ, Typeface.BOLD);
            tv_amount.setShadowLayer(4.5f, 2f, 2f, Color.BLACK);

            LinearLayout linear_traveler = (LinearLayout) view.findViewById(getResources().getIdentifier("linear_traveler" + i, "id", getPackageName()));
            int curr_has_rune = check_has_rune(final_protection);
            if(curr_has_rune > 0) {
                Log.d("com.example.blessings", "Adding rune view");
                try {
                    ImageView item_rune_ico = new ImageView(this);
                    item_rune_ico.setImageResource(getResources().getIdentifier("rune" + curr_has_rune, "drawable", getPackageName()));
                    int textdimen2 = getResources().getDimensionPixelOffset(R.dimen.textdimen2);

                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                            textdimen2,
                            textdimen2
                    );
                    lp2.gravity = Gravity.LEFT;

                    // Right and bottom margins equal to minus the icon size give the rune no net
                    // footprint. Added at index 0, it overlays the item instead of pushing it
                    // aside.
                    int padding2 = -textdimen2;
                    lp2.setMargins(0, 0, padding2, padding2);
                    item_rune_ico.setLayoutParams(lp2);
                    item_rune_ico.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    if(linear_traveler != null)
                        linear_traveler.addView(item_rune_ico, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Each slot is resized to widthButton4 wide by widthButton2 tall on the square item
            // background.
            if(linear_traveler != null){
                LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) linear_traveler.getLayoutParams();
                lparams.width=width_traveler4;
                lparams.height=width_traveler2;
                linear_traveler.setBackground(getResources().getDrawable(R.drawable.back_item_sq));
                linear_traveler.setLayoutParams(lparams);
                linear_traveler.setGravity(Gravity.LEFT);

            }

        }

        TextView dialog_desc_txt = (TextView) view.findViewById(R.id.text_desc);
        dialog_desc_txt.setTypeface(def_typ);

        displayAd(view);
    }

    /**
     * The aura entry point shares the protection flow under the "element" key.
     */
    public void showDialogAura() {
        goto_protection("element");
    }


    public void showOverviewDialog2(){
        // The overview opens only when online or when ad-free mode is active. Otherwise a
        // connection message is shown, and its wording depends on valid_country.
        if(CallPhpServer.isOnline(activity) || isAdFreeActive(activity)){
            String dialogTitleStr = getResources().getString(R.string.overview);
            View view = createDialog("custom_dialog_overview");
            sp.edit().putString("curr_page", "overview").commit();
            ImageView close_ico = (ImageView) view.findViewById(R.id.close_dialog);
            close_ico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show_inters_new();

                    dismissDialog();
                }
            });

            TextView dialogTitle = (TextView) view.findViewById(R.id.dialogTitleSettings);
            Typeface def_typ = UtilMethods.getDefaultTypeface(this);
            Typeface awe_typ= UtilMethods.getAwesomeTypeface(this);
            dialogTitle.setText(dialogTitleStr);
            dialogTitle.setTypeface(def_typ, Typeface.BOLD);

            dialogTitle.setShadowLayer(3.5f, 2f, 2f, Color.WHITE);

            // Four items fill all four slots, so none is hidden here.
            String[] protections = new String[]{"planet","mineral","plant","candle"};

            for(int i =1; i<=4;i++){
                final String final_protection = protections[i-1];
                final ImageView traveler_icon = (ImageView) view.findViewById(getResources().getIdentifier("traveler"+i, "id", getPackageName()));

                traveler_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goto_protection(final_protection);
                    }
                });

                if(sp.getInt("share_"+final_protection,0) == 0){
                    traveler_icon.setAlpha(0.5f);
                }else{
                    traveler_icon.setAlpha(1f);
                }

                load_remote_img(folder+final_protection+sp.getInt("curr_"+final_protection,1)+".png",traveler_icon);
                TextView tv_amount = (TextView) view.findViewById(getResources().getIdentifier("tv_amount"+i, "id", getPackageName()));
                tv_amount.setText(sp.getInt("share_"+final_protection,0)+"%");
                tv_amount.setTypeface(awe_typ, Typeface.BOLD);
                tv_amount.setShadowLayer(3.5f, 2f, 2f, Color.WHITE);
                int curr_has_rune = check_has_rune(final_protection);
                if(curr_has_rune > 0){
                    Log.d("com.example.blessings","Adding rune view");
                    try{
                        ImageView item_rune_ico = new ImageView(this);
                        item_rune_ico.setImageResource(getResources().getIdentifier("rune"+curr_has_rune, "drawable", getPackageName()));
                        int textdimen2 = getResources().getDimensionPixelOffset(R.dimen.textdimen2);
                        int padding2 = getResources().getDimensionPixelOffset(R.dimen.padding2);
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                                textdimen2,
                                textdimen2
                        );
                        lp2.gravity = Gravity.LEFT;
                        // The padding2 value read from the resource is replaced by the negative
                        // icon size, so the overlay matches the one in showOverviewDialog.
                        padding2 = -textdimen2;
                        lp2.setMargins(0, 0, padding2, padding2);
                        item_rune_ico.setLayoutParams(lp2);
                        item_rune_ico.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        LinearLayout linear_traveler = (LinearLayout) view.findViewById(getResources().getIdentifier("linear_traveler"+i, "id", getPackageName()));
                        linear_traveler.addView(item_rune_ico, 0);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
            }

            TextView dialog_desc_txt = (TextView) view.findViewById(R.id.text_desc);
            dialog_desc_txt.setText((CharSequence) getResources().getString(R.string.talisman_desc));
            dialog_desc_txt.setTypeface(def_typ);

            displayAd(view);
        }else{
            if(sp.getBoolean("valid_country", false))
                showMessage(getResources().getString(R.string.check_connex2));
            else
                showMessage(getResources().getString(R.string.check_connex));
        }

    }


    /**
     * Only these four identifiers return true; any other value, including an empty one, returns
     * false.
     */
    public boolean is_protection_change_img(String iden){
        switch(iden){
            case "intell":
            case "wisdom":
            case "learn":
            case "knowledge":
                return true;
            default:
                return false;
        }
    }

}
