package blessings.duhnnae.com.blessings_bendiciones;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import blessings.duhnnae.com.blessings_bendiciones.localdb.Charm;
import blessings.duhnnae.com.blessings_bendiciones.util.AsynkTasks;
import blessings.duhnnae.com.blessings_bendiciones.util.CallPhpServer;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.unity3d.ads.IUnityAdsInitializationListener;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener {

  public static final Boolean testMode = false;
  Dialog dialog;
  long TIME_TO_NEW_ENHACE = 100000;

  SharedPreferences sp;
  Activity activity;
  SkuDetails subs_details;
  SkuDetails subs_details2;
  String price_subs;
  public void showCharm(int curr_id){
        Charm charm;
        final Typeface tf = UtilMethods.getDefaultTypeface(activity);
        final Typeface awesomeTypeface = UtilMethods.getAwesomeTypeface(activity);

        if(curr_id<100){
            ArrayList<Charm> charm_items = getCharmItems();
            charm = charm_items.get(curr_id);
        }else{
            String name = sp.getString("curr_u_charm"+sp.getInt("curr_charm",1), "");
            charm = new Charm(name);
        }

        View layout = createDialog("dialog_charm");
        sp.edit().putString("curr_page","charm").commit();
        float shadowRadius = 4.5f;
        float shadowDx = 1;
        float shadowDy = 1;
        int shadowColor = Color.WHITE;


        sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        String curr_amount = sp.getInt("share_charm", 0)+"%";
        final TextView tv_curr_amount = layout.findViewById(R.id.dialogTitleSettings);
        tv_curr_amount.setText(curr_amount);
        tv_curr_amount.setTypeface(awesomeTypeface, Typeface.BOLD);
        tv_curr_amount.setVisibility(View.VISIBLE);
        tv_curr_amount.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

        LinearLayout layout_title = (LinearLayout) layout.findViewById(R.id.layout_title);
        layout_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String string = getResources().getString(R.string.curr_amount_charm);
                showMessage(string);
            }
        });

        ImageView icon_curr = layout.findViewById(R.id.icon_hint);
        icon_curr.setImageDrawable(getResources().getDrawable(R.drawable.enlight2));
        icon_curr.setVisibility(View.VISIBLE);

        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title_spell);
        tv_title.setText(charm.charm);
        tv_title.setTypeface(tf);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setTextColor(getResources().getColor(R.color.white));

        try{
            ImageView image =(ImageView) layout.findViewById(R.id.img_protection);
            image.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(charm.img_txt, "drawable", getPackageName())));
        }catch (Exception e){
            e.printStackTrace();
        }
        layout.findViewById(R.id.img_protection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                showDialogChooseCharm();
            }
        });

        layout.findViewById(R.id.icon_switch).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.icon_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                showDialogChooseCharm();
            }
        });

        ImageView img_increase = layout.findViewById(R.id.img_increase);
        img_increase.setOnClickListener(new View.OnClickListener() {
            String protection_in = "charm";
            @Override
            public void onClick(View v) {
                add_power(protection_in, tv_curr_amount);
            }
        });

        ImageView img_decrease = layout.findViewById(R.id.img_decrease);
        img_decrease.setOnClickListener(new View.OnClickListener() {
            String protection_in = "charm";
            @Override
            public void onClick(View v) {
                remove_power(protection_in, tv_curr_amount);
            }
        });

        ImageView close_wii = layout.findViewById(R.id.close_dialog);
        close_wii.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_inters();
                dismissDialog();
            }
        });

      displayAd(layout);
    }

    public  ArrayList<Charm> getCharmItems(){

        ArrayList<Charm> charm_items = new ArrayList<>();
        for(int i = 1; i
                <= 9; i++){
            Charm item = new Charm(getResources().getString(getResources().getIdentifier("charm"+i, "string", getPackageName())), i);
            item.set_id(i);
            charm_items.add(item);
        }

        // user charms are stored from index 100 on, until the first empty entry
        for(int i = 100; ; i++){
            try{
                if(!sp.getString("curr_u_charm"+i, "").equals("")){
                    Charm item = new Charm(sp.getString("curr_u_charm"+i, ""));
                    item.set_id(i);
                    charm_items.add(item);
                }else{
                    break;
                }
            } catch(Exception e){
                break;
            }
        }

        return charm_items;
    }

  public void showDialogChooseBlessing(){
        final Typeface tf = UtilMethods.getDefaultTypeface(activity);

        dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialog.setContentView(R.layout.custom_dialog_bless);
        dialog.setCanceledOnTouchOutside(true);

        TextView tt_tit_settings = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
        tt_tit_settings.setText(activity.getResources().getString(R.string.choose_bless));
        tt_tit_settings.setTypeface(tf, Typeface.BOLD);

        ImageView icon_curr = dialog.findViewById(R.id.icon_hint);
        icon_curr.setImageDrawable(getResources().getDrawable(R.drawable.pray2));

        icon_curr.setVisibility(View.GONE);
        TextView desc = (TextView) dialog.findViewById(R.id.tv_desc);
        desc.setVisibility(View.GONE);

        ImageView close_settings = dialog.findViewById(R.id.close_dialog);
        close_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (null != dialog) {
                        dialog.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ImageView image_blessing = (ImageView) dialog.findViewById(R.id.traveler1);
        image_blessing.setImageDrawable(getResources().getDrawable(R.drawable.bless_morning));

        TextView app_1 = (TextView) dialog.findViewById(R.id.tv_app_1);
        app_1.setText(getResources().getString(R.string.bless_day));
        app_1.setTypeface(tf);
        app_1.setVisibility(View.GONE);

        TextView app_2 = (TextView) dialog.findViewById(R.id.tv_app_2);
        app_2.setText(getResources().getString(R.string.bless_night));
        app_2.setTypeface(tf);

        ImageView image_blessing_2 = (ImageView) dialog.findViewById(R.id.traveler2);
        image_blessing_2.setImageDrawable(getResources().getDrawable(R.drawable.bless_night));
        app_2.setVisibility(View.GONE);

        TextView app_3 = (TextView) dialog.findViewById(R.id.tv_app_3);
        app_3.setText(getResources().getString(R.string.bless_food));
        app_3.setTypeface(tf);

        ImageView image_blessing_3 = (ImageView) dialog.findViewById(R.id.traveler3);
        image_blessing_3.setImageDrawable(getResources().getDrawable(R.drawable.bless_food));

        app_3.setVisibility(View.GONE);

        TextView app_4 = (TextView) dialog.findViewById(R.id.tv_app_4);
        app_4.setText(getResources().getString(R.string.bless_health));
        app_4.setTypeface(tf);

        ImageView image_blessing_4 = (ImageView) dialog.findViewById(R.id.traveler4);
        image_blessing_4.setImageDrawable(getResources().getDrawable(R.drawable.bless_health_old));

        app_4.setVisibility(View.GONE);

        dialog.findViewById(R.id.row_3).setVisibility(View.VISIBLE);

        LinearLayout layout_app_1 = (LinearLayout) dialog.findViewById(R.id.layout_app_1);
        layout_app_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              change_blessing("day");
            }
        });

        LinearLayout layout_app_2 = (LinearLayout) dialog.findViewById(R.id.layout_app_2);
        layout_app_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              change_blessing("night");
            }
        });

        LinearLayout layout_app_3 = (LinearLayout) dialog.findViewById(R.id.layout_app_3);
        layout_app_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              change_blessing("food");
            }
        });

        LinearLayout layout_app_4 = (LinearLayout) dialog.findViewById(R.id.layout_app_4);
        layout_app_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               change_blessing("health");
            }
        });

        ImageView image_blessing_5 = (ImageView) dialog.findViewById(R.id.traveler5);
        image_blessing_5.setImageDrawable(getResources().getDrawable(R.drawable.heart_mood6));

        LinearLayout layout_app_5 = (LinearLayout) dialog.findViewById(R.id.layout_app_5);
        layout_app_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isAdFreeActive(activity) && sp.getBoolean("valid_country", true)){
                    String string = getResources().getString(R.string.available_premium);
                    showCustomToast(string);
                }else{
                    change_blessing("love");
                }
            }
        });

        ImageView image_blessing_6= (ImageView) dialog.findViewById(R.id.traveler6);
        image_blessing_6.setImageDrawable(getResources().getDrawable(R.drawable.book_old));

        LinearLayout layout_app_6 = (LinearLayout) dialog.findViewById(R.id.layout_app_6);
        layout_app_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isAdFreeActive(activity) && sp.getBoolean("valid_country", true)){
                    String string = getResources().getString(R.string.available_premium);
                    showCustomToast(string);
                }else{
                    change_blessing("knowledge");
                }
            }
        });

        if(sp.getBoolean("valid_country", true) && !isAdFreeActive(activity)){
            dialog.findViewById(R.id.only_prem).setVisibility(View.VISIBLE);
            TextView tv_prem = (TextView) dialog.findViewById(R.id.tv_prem);
            tv_prem.setTypeface(tf);
        }

        dialog.findViewById(R.id.row2).setVisibility(View.VISIBLE);
        dialog.show();

    }

    public void change_blessing(String type_bless){
        if(CallPhpServer.isOnline(activity)){
            long time = TIME_TO_NEW_ENHACE*3;

            if(testMode){
                time = 0;
            }
            if(isAdFreeActive(activity)){
                time = TIME_TO_NEW_ENHACE;
            }

            long time_left = sp.getLong("last_blessing", 0)  - System.currentTimeMillis();

            if(time_left> 0 && sp.getLong("last_blessing", 0)!=0){
                String string_1 = getResources().getString(R.string.new_bless)+" ";
                showMessage(string_1 + convertDate(String.valueOf(time_left), "mm:ss"));
            }else{
                sp.edit().putString("curr_bless_type", type_bless).commit();
                sp.edit().putString("search_new_selected", type_bless).commit();
                sp.edit().putBoolean("keep_blessing", true).commit();
                sp.edit().putLong("last_blessing", System.currentTimeMillis()+time).commit();
                new AsynkTasks.CreateLoadingTask(activity).execute();
                hideDialog();
                ImageView icon_change = findViewById(R.id.icon_change_bless);
                icon_change.setVisibility(View.GONE);
            }
        }else{
            String string = getResources().getString(R.string.activate_internet);
            showMessage(string);
        }
    }

    public void check_if_subs_ended() {

        try{
            // check if subs have ended
            long diff = Math.abs(sp.getLong("last_sub_check", 0) -  System.currentTimeMillis());
            if(diff > 60*1000000 && CallPhpServer.isOnline(activity)){
                sp.edit().putLong("last_sub_check", System.currentTimeMillis()).commit();
                ((MainActivity) activity).check_subscription();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private BillingClient mBillingClient;

    public void check_subscription() {

      try{
        if(mBillingClient!=null){
              mBillingClient.queryPurchasesAsync(
                      BillingClient.SkuType.SUBS,
                      new PurchasesResponseListener() {
                          @Override
                          public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                              if(null != purchases && purchases.size()>0) {
                                  for(Purchase x : purchases){
                                      List<String> list = x.getSkus();
                                      for(String sku : list){
                                          if(x.isAcknowledged()){
                                              new AsynkTasks.CheckValidSubscription(activity, x.getPurchaseToken(), sku, x, false).execute();
                                          }else{
                                              new AsynkTasks.CheckValidSubscription(activity, x.getPurchaseToken(), sku, x, true).execute();
                                          }
                                      }
                                  }
                              }else {
                                  if(sp.getInt("wetrislo", 0)==1027){
                                      disable_subscription();
                                  }
                              }
                          }
                      });
            }else {
                create_billing_client();

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public static boolean isAdFreeActive(Activity activity) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        return sp.getInt("wachuplin", 0) == 1027 || sp.getInt("wetrislo", 0) == 1027;
    }

    public void check_subscription_status(){
        int corren_s_1 = sp.getInt("v_s_sk_"+sku_subs, 0);
        int corren_s_2 = sp.getInt("v_s_sk_"+sku_subs2, 0);
        if(corren_s_1==0 && corren_s_2 ==0){
            disable_subscription();
        }
    }

    public void unlock_subscription(){

      try{
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

        if(sharedPreferences.getInt("wetrislo", 0)!=1027) {

            sharedPreferences.edit().putInt("wetrislo", 1027).commit();
            destroyAd();
            destroyAd2();
            if("dialog_donate".equals(sharedPreferences.getString("curr_page", ""))){
                hideDialog();
            }
            Log.d("app.example.billing", "Purchase has been consumed.");
            String string = getResources().getString(R.string.grats_purchase);
            showMessage(string);
            check_button_premium();
        }
    }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void removeAds() {
        try{
            sp.edit().putInt("wachuplin", 1027).commit();
            destroyAd();
            destroyAd2();
            destroyAdFb();
            if("dialog_donate".equals(sp.getString("curr_page", ""))){
                hideDialog();
            }
            check_button_premium();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void activateAds() {
        try{
            if(sp.getInt("wachuplin", 0)==1027){
                sp.edit().putInt("wachuplin", 0).commit();
                ((MainActivity) activity).showCustomToast(activity.getResources().getString(R.string.code_invalid));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void disable_subscription() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if(sharedPreferences.getInt("wetrislo", 0)== 1027) {
            sharedPreferences.edit().putInt("wetrislo", 0).commit();
            String string = activity.getResources().getString(R.string.subs_expired);
            showCustomToast(string);
        }
    }

    String sku_subs;
    String sku_subs2;
    String price_subs2;
    public void billing_request_subs() {

      try{
        if(mBillingClient!=null){

            final List<String> skuList = new ArrayList<>();

            skuList.add(sku_subs);
            skuList.add(sku_subs2);

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            mBillingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                            // Process the result.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                for (SkuDetails skuDetails : skuDetailsList) {

                                  try{
                                        String sku = skuDetails.getSku();
                                        String price = skuDetails.getPrice();
                                        Log.d("app.example.billing", "Price: "+price);
                                        if(price.length()>0){
                                            if(sku_subs.equals(sku)){
                                                subs_details = skuDetails;
                                                price_subs = price;
                                            }else if(sku_subs2.equals(sku)){
                                                subs_details2 = skuDetails;
                                                price_subs2 = price;
                                            }
                                        }
                                    }catch(Exception e){
                                    e.printStackTrace();
                                  }
                                }
                            }

                        }
                    });
        }else{
            create_billing_client();
        }
    } catch (Exception e){
        e.printStackTrace();
    }
    }

    public void consume_purchase(Purchase purchase){

      try{
        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            String purchaseToken = purchase.getPurchaseToken();
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for(String sku : purchase.getProducts()){
                                    new AsynkTasks.CheckValidToken(activity, purchase.getPurchaseToken(), sku).execute();
                                }
                            }
                        });
                    }
                }
            };
            mBillingClient.consumeAsync(consumeParams, listener);
        }
    }catch (Exception e){
        e.printStackTrace();
      }
    }


}
