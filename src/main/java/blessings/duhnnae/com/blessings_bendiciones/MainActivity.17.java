package blessings.duhnnae.com.blessings_bendiciones;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.unity3d.ads.IUnityAdsInitializationListener;
import java.util.Random;

/**
 * Screen that shows item purchase dialogs and info messages, keeping its state in
 * SharedPreferences.
 */
public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener{

    /**
     * Ends with a slash because image names are appended directly.
     */
    public static String folder = "https://media.example/blessings/";

    Activity activity;
    private BillingClient mBillingClient;

    SharedPreferences sp;
    float ALPHA_NO_PREMIUM;

    public SkuDetails e10SkuDetails;
    public SkuDetails e50SkuDetails;
    public String price_e10;
    public String price_e50;


    /**
     * Builds the dialog for one sku. The user can either buy the item or raise its stored progress
     * by focusing on it, with a cooldown between focuses. The sku's substrings pick the title, the
     * text, the cooldown key and the picture.
     */
    public void showPurchaseItemDialog(final String sku) {
        Typeface typeface1;
        View dialog = createDialog("custom_dialog_blessing");

        ImageView ic_close = (ImageView) dialog.findViewById(R.id.close_dialog);
        ic_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The interstitial is requested before the dialog is hidden.
                show_inters();
                hideDialog();
            }
        });

        String title = getResources().getString(R.string.purchase_item);
        // Title uses the first matching substring. The "unlock" title is set only in the
        // description chain below, and only when no earlier branch matched.
        if(sku.contains("spell")){
            title = getResources().getString(R.string.purchase_item2);
        } else if(sku.contains("planet")){
            title = getResources().getString(R.string.purchase_item3);
        } else if(sku.contains("offer")){
            title = getResources().getString(R.string.purchase_item4);
        }

        TextView tv_msg = (TextView) dialog.findViewById(R.id.editTextBody);
        tv_msg.setText(getResources().getString(R.string.purchase_item_desc));

        // Spell items also get a square picture, widthButton4 on each side, with even padding.
        if(sku.contains("spell")){
            tv_msg.setText(getResources().getString(R.string.purchase_item2_desc));
            dialog.findViewById(R.id.view_purchased).setBackground(getResources().getDrawable(R.drawable.back_item3));

            int widthButton4 = activity.getResources().getDimensionPixelOffset(R.dimen.widthButton4);
            int paddingButton = activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton);

            ViewGroup.LayoutParams params = dialog.findViewById(R.id.view_purchased).getLayoutParams();
            params.width = widthButton4;
            params.height = widthButton4;
            dialog.findViewById(R.id.view_purchased).setPadding(paddingButton,paddingButton,paddingButton,paddingButton);

            dialog.findViewById(R.id.view_purchased).setLayoutParams(params);

        } else if(sku.contains("planet")){
            tv_msg.setText(getResources().getString(R.string.purchase_item3_desc));
        } else if(sku.contains("offer")){
            tv_msg.setText(getResources().getString(R.string.purchase_item4_desc));
        } else if(sku.contains("unlock")) {
            tv_msg.setText(getResources().getString(R.string.purchase_all_desc));
            title = getResources().getString(R.string.purchase_all);
        }
        TextView tv_title = (TextView) dialog.findViewById( R.id.dialogTitleSettings);
        typeface1 = UtilMethods.getDefaultTypeface(this);
        Typeface awesome_typeface = UtilMethods.getAwesomeTypeface(this);

        tv_title.setText(title);
        tv_title.setTypeface(awesome_typeface, Typeface.BOLD);
        tv_title.setShadowLayer(3.5f, 2, 2, Color.WHITE);
        tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.default_button_text_size));
        tv_msg.setTypeface(typeface1);

        // Progress is stored per sku under "progress_" plus the sku and starts at 0. The click
        // handler below reads it again from storage rather than reusing this value.
        final int amount_progress = sp.getInt("progress_"+sku,0);

        final ProgressBar bless_progress = (ProgressBar)dialog.findViewById( R.id.firstBar);
        // Any failure while styling the percentage label or tinting the bar is ignored, so
        // setProgress below still runs.
        try{
               ((TextView) dialog.findViewById(R.id.amount_progress)).setTypeface(typeface1);
               ((TextView) dialog.findViewById(R.id.amount_progress)).setShadowLayer(4.5f, 3, 3, Color.BLACK);
               ((TextView) dialog.findViewById(R.id.amount_progress)).setText(String.valueOf(amount_progress)+"%");
               bless_progress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progress), PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {

        }
        bless_progress.setProgress(amount_progress);

        ((TextView) dialog.findViewById(R.id.tv_progress)).setTypeface(typeface1);
        ((TextView) dialog.findViewById(R.id.tv_progress)).setText(String.valueOf(amount_progress)+"%");
        ((TextView) dialog.findViewById(R.id.tv_progress)).setShadowLayer(4f, 1, 1, Color.BLACK);
        ((TextView) dialog.findViewById(R.id.dialogButtonUpgrade)).setShadowLayer(4f, 1, 1, Color.BLACK);

        final LinearLayout linear_increase = (LinearLayout) dialog.findViewById(R.id.linear_increase);
        linear_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cooldown key comes from the first substring that matches, so the order of
                // these checks decides it. A sku containing both "spell" and "offer" uses the
                // spell key. Skus matching none share "last_item_focus", and so share one
                // cooldown.
                String last_item_focus = "last_item_focus";
                if(sku.contains("spell")){
                    last_item_focus = "last_item_focus_spell";
                } else if(sku.contains("planet")){
                    last_item_focus = "last_item_planet_focus";
                } else if(sku.contains("ring")){
                    last_item_focus = "last_item_ring_focus";
                } else if(sku.contains("amu")){
                    last_item_focus = "last_item_amu_focus";
                } else if(sku.contains("plant")){
                    last_item_focus = "last_item_plant_focus";
                } else if(sku.contains("shield")){
                    last_item_focus = "last_item_shield_focus";
                } else if(sku.contains("element")){
                    last_item_focus = "last_item_element_focus";
                } else if(sku.contains("mineral")){
                    last_item_focus = "last_item_mineral_focus";
                } else if(sku.contains("candle")){
                    last_item_focus = "last_item_candle_focus";
                } else if(sku.contains("offer")){
                    last_item_focus = "last_item_offer_focus";
                }

                // The stored value is the time of the next allowed focus
                long millisleft = System.currentTimeMillis() - sp.getLong(last_item_focus,0);
                // The stored value is the earliest time of the next focus, so this difference is
                // negative while the cooldown runs. A missing key reads as 0 and always passes. In
                // the else branch, Math.abs turns the negative gap into the time still left.
                if(millisleft>=-1){
                    // Starts a 100 second cooldown for this focus key, measured from now.
                    sp.edit().putLong(last_item_focus,(System.currentTimeMillis()+(100*1000))).commit();
                    // Each focus adds 8 to 25 points, since nextInt(18) gives 0..17. The sum is
                    // not capped: 95 plus 20 stores 115.
                    sp.edit().putInt("progress_"+sku,sp.getInt("progress_"+sku,0) + (new Random().nextInt(18)+8)).commit();
                    int amount_progress = sp.getInt("progress_"+sku,0);
                    bless_progress.setProgress(amount_progress);
                    ((TextView) dialog.findViewById(R.id.tv_progress)).setText(String.valueOf(amount_progress)+"%");

                    // The sku unlocks once progress reaches 100, and any overshoot counts.
                    // Clearing "set_ondismiss" undoes the value written when the dialog opened.
                    if(amount_progress>=100){
                        sp.edit().putString("set_ondismiss","").commit();
                        sp.edit().putBoolean("unlock_"+sku,true).commit();
                        sp.edit().putInt("last_dialog",0).commit();
                        hideDialog();
                        showMessage(getResources().getString(R.string.item_activated));
                    }
                    // The focus button is dimmed after each accepted focus.
                    linear_increase.setAlpha(ALPHA_NO_PREMIUM);

                } else {
                    showMessage(getResources().getString(R.string.next_focus2)+"\n\n"+UtilMethods.getTimeLeftUpdate(activity,Math.abs(millisleft)));
                }
            }
        });

        linear_increase.setVisibility(View.VISIBLE);
        linear_increase.setGravity(Gravity.LEFT);

        ViewGroup.LayoutParams params = linear_increase.getLayoutParams();
        params.width = activity.getResources().getDimensionPixelOffset(R.dimen.widthButton);
        params.height = activity.getResources().getDimensionPixelOffset(R.dimen.play_button_dimen);
        linear_increase.setLayoutParams(params);

        linear_increase.setBackground(getResources().getDrawable(R.drawable.button_back2));


        final ImageView view = (ImageView) dialog.findViewById( R.id.view_purchased);
        dialog.findViewById( R.id.view_purchased).setVisibility(View.VISIBLE);

        ImageView view_incre = (ImageView) dialog.findViewById( R.id.view_incre);


        // Custom skus take their image name from the stored "<sku>_img" value, prefixed with
        // "spell_". All other skus use their own name, so "ring3" loads folder plus "ring3.png".
        if(sku.contains("custom_")){
            try{
                load_remote_img(folder + "spell_" + sp.getString(sku + "_img","") + ".png" ,view );
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            load_remote_img(folder + sku + ".png" ,view );

        }
        dialog.findViewById( R.id.layout_prog).setVisibility(View.VISIBLE);


        final TextView upgrade = (TextView)dialog.findViewById( R.id.dialogButtonUpgrade);
        upgrade.setText(getResources().getString(R.string.aquire));
        upgrade.setGravity(Gravity.CENTER);
        upgrade.setTypeface(typeface1);

        final LinearLayout linear_change  = (LinearLayout) dialog.findViewById(R.id.linear_change);
        final LinearLayout linear_bless  = (LinearLayout) dialog.findViewById(R.id.linear_bless);

        linear_bless.setVisibility(View.GONE);
        linear_change.setVisibility(View.GONE);



        displayAd(dialog);
        // Written last, after the dialog and ad are set up, so it names the sku whose purchase
        // dialog is now showing.
        sp.edit().putString("set_ondismiss", sku).commit();
    }


    /**
     * Shows the view with id "button_" plus label and picks the drawable named label plus level.
     * Levels 2 to 6 map directly; any other value uses level 1. For example, "shield" with 4 gives
     * "shield4", and "shield" with 0 gives "shield1".
     */
    public void set_protection(String label, int ide_pro) {
        ImageView view = (ImageView)findViewById(getResources().getIdentifier("button_"+label,"id",getPackageName()));
        view.setVisibility(View.VISIBLE);
        switch (ide_pro){
            case 2:
                view.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(label+"2","drawable",getPackageName())));
                break;
            case 3:
                view.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(label+"3","drawable",getPackageName())));
                break;
            case 4:
                view.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(label+"4","drawable",getPackageName())));
                break;
            case 5:
                view.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(label+"5","drawable",getPackageName())));
                break;
            case 6:
                view.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(label+"6","drawable",getPackageName())));
                break;
            default:
                view.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(label+"1","drawable",getPackageName())));
                break;
        }
    }



    public void showMessage(String message)
    {
        // Stores the text while the dialog is open. The dismiss listener clears it again.
        // String.valueOf stores "null" for a null message.
        sp.edit().putString("last_shown_message",String.valueOf(message)).commit();
        Typeface typeface = UtilMethods.getDefaultTypeface(activity);
        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog4);
        // Hides the navigation and status bars for this dialog's window only.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.custom_dialog_info);
        dialog.setCanceledOnTouchOutside(true);

        TextView tv_title = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
        tv_title.setText(activity.getResources().getString(R.string.info));
        tv_title.setTypeface(typeface, Typeface.BOLD);
        ((LinearLayout) dialog.findViewById(R.id.layout_title)).setVisibility(View.GONE);

        TextView tv_msg = (TextView) dialog.findViewById( R.id.editTextBody);
        tv_msg.setText(message);
        tv_msg.setTypeface(typeface);

        ImageView ic_close = (ImageView) dialog.findViewById(R.id.close_dialog);
        ic_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // The reward row appears only when "show_reward" is set and "remain_amount" is below 100.
        // A missing amount reads as 100 and hides the row. The flag is cleared at once, so the row
        // is shown for one message only.
        if(sp.getBoolean("show_reward",false) && sp.getInt("remain_amount",100)<100){
            sp.edit().putBoolean("show_reward",false).commit();
            dialog.findViewById(R.id.separator2).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.linear_ad).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.linear_ad).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    showRewarded();
                }
            });
            dialog.findViewById(R.id.tv_ad_txt).setVisibility(View.VISIBLE);
            ((TextView)dialog.findViewById(R.id.tv_ad_txt)).setTypeface(UtilMethods.getDefaultTypeface(activity));
            ((TextView)dialog.findViewById(R.id.tv_ad)).setTypeface(UtilMethods.getDefaultTypeface(activity));
            ((TextView)dialog.findViewById(R.id.tv_ad)).setShadowLayer(4f, 1, 1, Color.BLACK);

            // The purchase row needs all four conditions. Only e10SkuDetails is checked here, so
            // the second button checks e50SkuDetails itself when clicked.
            if(sp.getInt("show_purchase",0)==1 && mBillingClient!=null && e10SkuDetails!=null && sp.getBoolean("valid_country",false)){

                ((TextView)dialog.findViewById(R.id.amount_1)).setTypeface(UtilMethods.getAwesomeTypeface(activity));
                ((TextView)dialog.findViewById(R.id.price_1)).setTypeface(UtilMethods.getDefaultTypeface(activity));
                ((TextView)dialog.findViewById(R.id.price_1)).setShadowLayer(4f, 1, 1, Color.WHITE);
                ((TextView)dialog.findViewById(R.id.amount_2)).setTypeface(UtilMethods.getAwesomeTypeface(activity));
                ((TextView)dialog.findViewById(R.id.price_2)).setTypeface(UtilMethods.getDefaultTypeface(activity));
                ((TextView)dialog.findViewById(R.id.price_2)).setShadowLayer(4f, 1, 1, Color.WHITE);
                ((TextView)dialog.findViewById(R.id.desc_purchase)).setTypeface(UtilMethods.getDefaultTypeface(activity),Typeface.BOLD);
                ((TextView)dialog.findViewById(R.id.desc_purchase)).setShadowLayer(4.5f, 2, 2, Color.YELLOW);

                ((TextView)dialog.findViewById(R.id.price_1)).setText(price_e10);
                dialog.findViewById(R.id.linear_purchase).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.purchase_1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is closed before the billing flow starts. Missing details
                        // open a fresh message dialog with an error instead.
                        if(mBillingClient!=null){

                            try{
                                if(dialog!=null){
                                    dialog.dismiss();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if (e10SkuDetails != null) {
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(e10SkuDetails)
                                        .build();
                                int responseCode =  mBillingClient.launchBillingFlow(activity, billingFlowParams)
                                        .getResponseCode();
                            }else{
                                showMessage(getResources().getString(R.string.error_show_purchase));
                            }
                        }
                    }
                });

                ((TextView)dialog.findViewById(R.id.price_2)).setText(price_e50);
                dialog.findViewById(R.id.purchase_2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mBillingClient!=null){

                            try{
                                if(dialog!=null){
                                    dialog.dismiss();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if (e50SkuDetails != null) {
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(e50SkuDetails)
                                        .build();
                                int responseCode =  mBillingClient.launchBillingFlow(activity, billingFlowParams)
                                        .getResponseCode();
                            }else{
                                showMessage(getResources().getString(R.string.error_show_purchase));
                            }

                        }
                    }
                });
            }

        }

        ImageView view_incre = (ImageView) dialog.findViewById( R.id.icon_hint);
        view_incre.setImageDrawable(getResources().getDrawable(R.drawable.info));
        view_incre.setVisibility(View.VISIBLE);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cleared on every kind of dismissal: the close icon, a touch outside, the reward
                // button or a purchase button.
                sp.edit().putString("last_shown_message","").commit();
            }
        });

        dialog.show();
    }


}
