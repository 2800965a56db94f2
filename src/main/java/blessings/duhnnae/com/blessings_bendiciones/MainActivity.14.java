package blessings.duhnnae.com.blessings_bendiciones;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.unity3d.ads.IUnityAdsInitializationListener;

public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener{

    float ALPHA_NO_PREMIUM;
    boolean premium;

    /**
     * Base address for every spell image. It keeps its trailing slash because file names are
     * appended directly, as in folder+"spell_shield.png".
     */
    public static String folder="https://files.example/blessings/";

    SharedPreferences sp;

    /**
     * Builds the spell picker for the given spell_page. Each tile passes that page on to
     * change_spell, and the create button passes it to createSpellDialog.
     */
    public void showDialogChooseSpell(final int spell_page){
        dismissDialog();
        //Saving the last dialog shown
        sp.edit().putInt("last_dialog",1).commit();
        String title=getResources().getString(R.string.choose_spell);
        View dialogView=createDialog("custom_dialog_spell");
        sp.edit().putString("curr_page","choose_spell").commit();
        dialogView.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The interstitial is requested before the dialog is hidden.
                show_inters();
                hideDialog();
            }
        });
        TextView dialogTitleSettings=(TextView)dialogView.findViewById(R.id.dialogTitleSettings);
        Typeface typeFace=UtilMethods.getDefaultTypeface(this);
        UtilMethods.getAwesomeTypeface(this);

        //Dialog title
        dialogTitleSettings.setText(title);
        dialogTitleSettings.setShadowLayer(4.5f, 3, 3, Color.WHITE);
        dialogTitleSettings.setTypeface(typeFace,Typeface.BOLD);

        // Image view travelerN pairs with layout_spellN. Spells 1-4 and 9-12 are always
        // selectable, while 5-8 are gated below.
        load_remote_img(folder+"spell_shield.png",(ImageView)dialogView.findViewById(R.id.traveler1));
        load_remote_img(folder+"spell_freshair.png",(ImageView)dialogView.findViewById(R.id.traveler2));
        load_remote_img(folder+"spell_magic.png",(ImageView)dialogView.findViewById(R.id.traveler3));
        load_remote_img(folder+"spell_knowledge.png",(ImageView)dialogView.findViewById(R.id.traveler4));
        load_remote_img(folder+"spell_power.png",(ImageView)dialogView.findViewById(R.id.traveler9));
        load_remote_img(folder+"spell_recharge.png",(ImageView)dialogView.findViewById(R.id.traveler10));
        load_remote_img(folder+"spell_nature.png",(ImageView)dialogView.findViewById(R.id.traveler11));
        load_remote_img(folder+"spell_universe.png",(ImageView)dialogView.findViewById(R.id.traveler12));
        load_remote_img(folder+"spell_health.png",(ImageView)dialogView.findViewById(R.id.traveler5));
        load_remote_img(folder+"spell_purify.png",(ImageView)dialogView.findViewById(R.id.traveler6));
        load_remote_img(folder+"spell_bless.png",(ImageView)dialogView.findViewById(R.id.traveler7));
        load_remote_img(folder+"spell_sacred.png",(ImageView)dialogView.findViewById(R.id.traveler8));


        (dialogView.findViewById(R.id.layout_spell1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_spell("shield",spell_page);
            }
        });
        (dialogView.findViewById(R.id.layout_spell2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_spell("freshair",spell_page);
            }
        });
        (dialogView.findViewById(R.id.layout_spell3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_spell("magic",spell_page);
            }
        });
        (dialogView.findViewById(R.id.layout_spell4)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_spell("knowledge",spell_page);
            }
        });
        (dialogView.findViewById(R.id.layout_spell9)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_spell("power",spell_page);
            }
        });
        (dialogView.findViewById(R.id.layout_spell10)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_spell("recharge",spell_page);
            }
        });
        (dialogView.findViewById(R.id.layout_spell11)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_spell("nature",spell_page);
            }
        });
        (dialogView.findViewById(R.id.layout_spell12)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_spell("universe",spell_page);
            }
        });

        // Read once here for the tile alpha. The click listeners read the field when clicked, so a
        // later change to premium alters click behaviour but not the dimmed look.
        premium = sp.getBoolean("unlock_unlock",false);

        LinearLayout layout=(LinearLayout)dialogView.findViewById(R.id.layout_spell5);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A gated spell opens when either the global "unlock_unlock" flag or its own
                // "unlock_spell_<name>" flag is set. Otherwise the purchase dialog opens.
                if(!premium){
                    if(!sp.getBoolean("unlock_spell_health",false)){
                        showPurchaseItemDialog("spell_health");
                    }else{
                        change_spell("health",spell_page);
                    }
                }
                else change_spell("health",spell_page);
            }
        });
        // Locked tiles are dimmed. A progress bar is added only when stored progress is above 0.
        if(!premium&&!sp.getBoolean("unlock_spell_health",false)){
            layout.setAlpha(ALPHA_NO_PREMIUM);
            int curr_focus=sp.getInt("progress_spell_health",0);
            if(curr_focus>0){
                addProgressBar("layout_spell5",curr_focus);
            }
        }
        layout=(LinearLayout)dialogView.findViewById(R.id.layout_spell6);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!premium){
                    if(!sp.getBoolean("unlock_spell_purify",false)){
                        showPurchaseItemDialog("spell_purify");
                    }else{
                        change_spell("purify",spell_page);
                    }
                }
                else change_spell("purify",spell_page);
            }
        });
        if(!premium&&!sp.getBoolean("unlock_spell_purify",false)){
            layout.setAlpha(ALPHA_NO_PREMIUM);
            int curr_focus=sp.getInt("progress_spell_purify",0);
            if(curr_focus>0){
                addProgressBar("layout_spell6",curr_focus);
            }
        }
        layout=(LinearLayout)dialogView.findViewById(R.id.layout_spell7);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!premium){
                    if(!sp.getBoolean("unlock_spell_bless",false)){
                        showPurchaseItemDialog("spell_bless");
                    }else{
                        change_spell("bless",spell_page);
                    }
                }
                else change_spell("bless",spell_page);
            }
        });
        if(!premium&&!sp.getBoolean("unlock_spell_bless",false)){
            layout.setAlpha(ALPHA_NO_PREMIUM);
            int curr_focus=sp.getInt("progress_spell_bless",0);
            if(curr_focus>0){
                addProgressBar("layout_spell7",curr_focus);
            }
        }
        layout=(LinearLayout)dialogView.findViewById(R.id.layout_spell8);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!premium){
                    if(!sp.getBoolean("unlock_spell_sacred",false)){
                        showPurchaseItemDialog("spell_sacred");
                    }else{
                        change_spell("sacred",spell_page);
                    }
                }
                else change_spell("sacred",spell_page);
            }
        });
        if(!premium&&!sp.getBoolean("unlock_spell_sacred",false)){
            layout.setAlpha(ALPHA_NO_PREMIUM);
            int curr_focus=sp.getInt("progress_spell_sacred",0);
            if(curr_focus>0){
                addProgressBar("layout_spell8",curr_focus);
            }
        }
        LinearLayout layout_table=null;
        LinearLayout layout_spell;
        // Number of user-made spells. A count of 0 or less skips the custom section entirely.
        int buttons=sp.getInt("curr_custom_spell",0);
        int w=getResources().getDimensionPixelOffset(R.dimen.widthButton4);
        int h=getResources().getDimensionPixelOffset(R.dimen.widthButton2);
        int margin=getResources().getDimensionPixelOffset(R.dimen.paddingButton2);
        int padding=getResources().getDimensionPixelOffset(R.dimen.paddingButton);

        //Custom spells, two per row
        if(buttons>0){
            int icon_button=getResources().getDimensionPixelOffset(R.dimen.icon_button);
            for (int i = 0; i < buttons; i++) {
                // Each custom spell is wrapped separately, so one failing entry is logged and the
                // loop moves on to the next.
                try {
                    if(i%2==0){
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layout_table= new LinearLayout(this);
                        layout_table.setOrientation(LinearLayout.HORIZONTAL);
                        layout_table.setGravity(Gravity.CENTER);
                        layout_table.setWeightSum(1f);
                        layout_table.setLayoutParams(layoutParams);
                        ((LinearLayout)dialogView.findViewById(R.id.layout_table)).addView(layout_table);
                    }

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
                    layout_spell= new LinearLayout(this);
                    layout_spell.setOrientation(LinearLayout.VERTICAL);
                    layout_spell.setGravity(Gravity.CENTER);
                    layout_spell.setWeightSum(0.5f);
                    layout_spell.setLayoutParams(layoutParams);
                    layout_spell.setBackground(getResources().getDrawable(R.drawable.back_item5));
                    ImageView item= new ImageView(this);
                    layoutParams = new LinearLayout.LayoutParams(icon_button, icon_button);
                    layoutParams.gravity= Gravity.CENTER;
                    // The bottom margin is doubled to leave room between the icon and its label.
                    layoutParams.setMargins(margin , margin,margin,margin*2);
                    item.setLayoutParams(layoutParams);
                    // The image and label for custom spell i come from keys "spell_custom_<i>_img"
                    // and "spell_custom_<i>_txt".
                    String curr_img="spell_"+sp.getString("spell_custom_"+i+"_img","");
                    Log.d("com.example.blessings","Draw name: "+curr_img);
                    load_remote_img(folder+curr_img+".png",item);
                    item.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    layout_spell.addView(item);

                    TextView label= new TextView(this);
                    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    label.setGravity(Gravity.CENTER);
                    label.setPadding(padding,0,padding,0);
                    label.setTypeface(typeFace,Typeface.BOLD);
                    label.setLayoutParams(layoutParams);
                    // Labels wrap to at most 2 lines within 1.25 times the icon width. For
                    // example, an 80px icon allows 100px.
                    label.setMaxWidth(icon_button+icon_button/4);
                    label.setMaxLines(2);
                    // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being
                    // scaled again.
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.default_text_size));
                    label.setTextColor(getResources().getColor(R.color.yellow));
                    label.setText(String.valueOf(UtilMethods.capitalize(sp.getString("spell_custom_"+i+"_txt",""))));
                    layout_spell.addView(label);
                    layout_table.addView(layout_spell);
                    // The final copy gives each listener its own index. The name builds the keys
                    // "unlock_spell_custom_<i>" and "progress_spell_custom_<i>", plus the purchase
                    // item "spell_custom_<i>".
                    final String curr_spell_name="custom_"+i;
                    layout_spell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Custom spells check only their own unlock flag. The premium flag
                            // does not open them.
                            if(!sp.getBoolean("unlock_spell_"+curr_spell_name,false)){
                                showPurchaseItemDialog("spell_"+curr_spell_name);
                            }
                            else change_spell(curr_spell_name,spell_page);
                        }
                    });
                    if(!sp.getBoolean("unlock_spell_"+curr_spell_name,false)){
                        layout_spell.setAlpha(ALPHA_NO_PREMIUM);
                        int curr_focus=sp.getInt("progress_spell_"+curr_spell_name,0);
                        Log.d("com.example.blessings","curr_focus: "+curr_focus);
                        if(curr_focus>0){
                            // Custom tiles have no resource id, so the view itself is passed
                            // instead of a layout name.
                            addProgressBar(layout_spell,curr_focus);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Restyles the fixed tiles by name. getIdentifier returns 0 for an unknown name and the
        // lookup then yields null, hence the null checks. Fixed tiles get the same w×h and
        // background as the custom ones.
        for (int i = 1; i <=12; i++) {
            TextView text_amount=(TextView)dialogView.findViewById(getResources().getIdentifier("tv_amount"+i, "id",getPackageName()));
            if(text_amount!=null){
                text_amount.setTypeface(typeFace,Typeface.BOLD);
                text_amount.setShadowLayer(4.5f, 3, 3, Color.BLACK);
                text_amount.setPadding(padding,0,padding,0);
            }
            layout=(LinearLayout) dialogView.findViewById(getResources().getIdentifier("layout_spell"+i, "id",getPackageName()));
            if(layout!=null){
                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                layoutParams.width=w;
                layoutParams.height=h;
                layout.setBackground(getResources().getDrawable(R.drawable.back_item5));
                layout.setLayoutParams(layoutParams);
            }
        }
        ((TextView)dialogView.findViewById(R.id.text_desc)).setTypeface(typeFace);
        ((TextView)dialogView.findViewById(R.id.create_txt)).setTypeface(typeFace);
        ((TextView)dialogView.findViewById(R.id.create_txt)).setShadowLayer(4.0f, 1, 1, Color.BLACK);
        // The create button is made visible each time this dialog is built.
        dialogView.findViewById(R.id.create_spell).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.create_spell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createSpellDialog(spell_page);
            }
        });
        // The ad is attached last, once the view is fully populated.
        displayAd(dialogView);
    }


}
