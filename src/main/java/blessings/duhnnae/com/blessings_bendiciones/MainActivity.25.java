package blessings.duhnnae.com.blessings_bendiciones;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import blessings.duhnnae.com.blessings_bendiciones.util.AsynkTasks;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.unity3d.ads.IUnityAdsInitializationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the billing client and the ad-free and subscription dialogs. It also receives the Unity
 * Ads initialization callbacks.
 */
public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener {

    SharedPreferences sp;

    private BillingClient mBillingClient;

    /**
     * These product ids are sent to the store as written and are also matched by substring in
     * onPurchasesUpdated.
     */
    public static String sku_free = "ad_free2";

    public static String sku_e10 = "energy_10";

    public static String sku_e50 = "energy_50";

    /**
     * These are filled by billing_request_items and stay null until a successful response.
     */
    public SkuDetails freeSkuDetails;
    public SkuDetails e10SkuDetails;
    public SkuDetails e50SkuDetails;
    public String price_free;
    public String price_e10;
    public String price_e50;
    Activity activity;

    /**
     * Builds the billing client and connects. On a successful connection it loads product details
     * and re-checks subscriptions, pending items and purchase history. Exceptions are printed and
     * otherwise ignored.
     */
    public void create_billing_client(){
        try {
            mBillingClient = BillingClient.newBuilder(this)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                            Log.d("com.duhnnae.blessings", "Purchases updated");
                            try {
                                // Non-OK results, such as a cancelled flow, and a null list are
                                // ignored.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                        && purchases != null) {
                                    for (Purchase purchase : purchases) {
                                        Log.d("com.duhnnae.blessings", "User purchased item " + purchase.getSkus());
                                        // Purchases that are not yet PURCHASED are skipped here.
                                        // check_pending_items queries them again on the next
                                        // successful billing setup.
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                            for (String prod_id: purchase.getSkus()){
                                                // The first matching branch wins, and matching uses
                                                // contains, so a product id that contains one of
                                                // these names counts as that product. Subscription
                                                // ids go to CheckValidSubscription and one-time
                                                // items go to CheckValidTokenNoAction.
                                                if (prod_id.contains(sku_free)){
                                                    new AsynkTasks.CheckValidTokenNoAction(activity, purchase.getPurchaseToken(), prod_id, purchase).execute();
                                                }else if(prod_id.contains(sku_e10)){
                                                    new AsynkTasks.CheckValidTokenNoAction(activity, purchase.getPurchaseToken(), prod_id, purchase).execute();
                                                }else if(prod_id.contains(sku_subs)){
                                                    new AsynkTasks.CheckValidSubscription(activity, purchase.getPurchaseToken(), prod_id, purchase, true).execute();
                                                }else if(prod_id.contains(sku_subs2)){
                                                    new AsynkTasks.CheckValidSubscription(activity, purchase.getPurchaseToken(), prod_id, purchase, true).execute();
                                                }else if(prod_id.contains(sku_e50)){
                                                    new AsynkTasks.CheckValidTokenNoAction(activity, purchase.getPurchaseToken(), prod_id, purchase).execute();
                                                }
                                            }
                                        }
                                    }
                                }
                            }catch (Exception ee){
                                ee.printStackTrace();
                            }
                        }
                    }).enablePendingPurchases().build();
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Product queries and purchase checks run only after setup reports OK. Each
                    // one assumes a connected client.
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        Log.d("com.duhnnae.blessings", "Billing Client ready to purchase");
                        billing_request_subs();
                        check_subscription();
                        billing_request_items();
                        check_pending_items();
                        check_old_purchases();
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    // This only logs. Nothing here reconnects.
                    Log.d("com.duhnnae.blessings", "Billing disconnected");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Re-checks owned one-time purchases, including ones completed while the app was not
     * listening.
     */
    public void check_pending_items(){
        try {
            // A missing client is built and the method returns. The pending check then runs from
            // the setup callback once the connection is OK, so the request is not lost.
            if (mBillingClient == null){
                create_billing_client();
                return;
            }
            mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    for (Purchase purchase: list){
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                            // Unlike onPurchasesUpdated, every product on a purchased order is
                            // checked, with no filtering by name.
                            for (String prod_id : purchase.getProducts()){
                                Log.d("com.duhnnae.blessings", "Checking pending purchases");
                                new AsynkTasks.CheckValidTokenNoAction(activity, purchase.getPurchaseToken(), prod_id, purchase).execute();
                            }
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Re-checks ad-free purchases from the purchase history, at most once per interval stored in
     * "last_purchase_check".
     */
    public void check_old_purchases(){
        try {
            // The absolute difference makes a clock set backwards also count as elapsed time.
            // 10000000 ms is about 2.8 hours (10,000,000 / 3,600,000). With no stored value the
            // default of 0 makes the first call always query.
            long diff = Math.abs(sp.getLong("last_purchase_check",0)- System.currentTimeMillis());
            if (diff > 10000000){
                ((MainActivity) activity).mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                        try {
                            if (list != null){
                                for (PurchaseHistoryRecord purchase: list ){
                                    for (String s: purchase.getSkus()){
                                        // History is scanned only for the ad-free product. Records
                                        // with an empty token are skipped.
                                        if (s.contains(sku_free)){
                                            String pToken = purchase.getPurchaseToken();
                                            if (pToken.length() > 0){
                                                // The token check used depends on whether ad-free is
                                                // already active locally.
                                                if(!isAdFreeActive(activity)){
                                                    new AsynkTasks.checkPToken(activity,pToken,s).execute();
                                                }else{
                                                    new AsynkTasks.checkPToken3(activity,pToken,s).execute();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The timestamp is stored after any response, including a null list,
                            // so the next history query waits out the interval again. An exception
                            // thrown in the loop skips this write.
                            sp.edit().putLong("last_purchase_check", System.currentTimeMillis()).commit();
                        }catch (Exception ee){
                            ee.printStackTrace();
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads details and localized prices for the three one-time products. The purchase buttons
     * need these details to launch a flow.
     */
    public void billing_request_items(){
        try {
            if (mBillingClient == null){
                create_billing_client();
                return;
            }

            List<String> skuList = new ArrayList<> ();
            skuList.add(sku_free);
            skuList.add(sku_e10);
            skuList.add(sku_e50);

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            mBillingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            // Details arrive asynchronously. Until then the SkuDetails and price
                            // fields hold their previous values, null at first.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                for (SkuDetails item: skuDetailsList){
                                    try {
                                        String sku = item.getSku();
                                        String price = item.getPrice();
                                        Log.d("com.duhnnae.blessings", "Sku: "+sku+" | Price: "+price);
                                        // An empty price leaves the stored details and price
                                        // unchanged, so the matching dialog button stays hidden if
                                        // nothing was loaded before.
                                        if(price.length() > 0){
                                            if (sku_free.equals(sku)){
                                                freeSkuDetails = item;
                                                price_free = price;
                                            }else if(sku_e10.equals(sku)){
                                                e10SkuDetails = item;
                                                price_e10 = price;
                                            }else if(sku_e50.equals(sku)){
                                                e50SkuDetails = item;
                                                price_e50 = price;
                                            }
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Acknowledges a subscription purchase, then re-checks each of its products. A null purchase
     * is ignored.
     */
    public void consume_subscription(final Purchase pp){
        try {
            if (pp != null){
                // Despite its name, this holds the purchase state. Only PURCHASED,
                // not-yet-acknowledged purchases are acknowledged. Anything else does nothing.
                int isConsumed = pp.getPurchaseState();
                if (isConsumed== Purchase.PurchaseState.PURCHASED && !pp.isAcknowledged()){
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(pp.getPurchaseToken())
                                    .build();
                    // This acknowledges rather than consumes, so the product stays owned.
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener(){

                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                                Log.d("com.duhnnae.blessings", "Purchase has been consumed.");
                                // The follow-up subscription check runs only while the "wetrislo"
                                // preference is not 1027.
                                if (sp.getInt("wetrislo", 0) != 1027){
                                    for (String prod_id : pp.getSkus()){
                                        new AsynkTasks.CheckValidSubscription(activity, pp.getPurchaseToken(), prod_id, pp, false).execute();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    SkuDetails subs_details;
    SkuDetails subs_details2;
    String price_subs;
    String price_subs2;
    String sku_subs;
    String sku_subs2;
    public void showDialogRemoveAds(){
        // When ad-free is already active, no purchase options are shown. The user gets either the
        // subscription dialog or a thank-you message.
        if (isAdFreeActive(activity)){
            hideDialog();
            if (sp.getInt("wetrislo", 0) == 1027){
                showDialogSubscription();
            }else {
                showMessage(getResources().getString(R.string.grats_purchase));
            }
        }else{
            View v = createDialog("dialog_ad_free");
            // This local preferences object shadows the field for the rest of the method and its
            // listeners.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            Typeface type = UtilMethods.getDefaultTypeface(activity);

            TextView textViewDT = v.findViewById(R.id.dialogTitleSettings);
            textViewDT.setTypeface(type);
            ImageView bssd = v.findViewById(R.id.close_dialog);
            bssd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog();
                }
            });

            TextView days_1 = (TextView) v.findViewById(R.id.days_1);
            days_1.setTypeface(type);
            TextView desc_1 = (TextView) v.findViewById(R.id.desc_1);
            desc_1.setTypeface(type);
            TextView price_1 = (TextView) v.findViewById(R.id.price_1);
            price_1.setTypeface(type);

            TextView days_2 = (TextView) v.findViewById(R.id.days_2);
            days_2.setTypeface(type);
            TextView days_3 = (TextView) v.findViewById(R.id.days_3);
            days_3.setTypeface(type);
            TextView desc_2 = (TextView) v.findViewById(R.id.desc_2);
            desc_2.setTypeface(type);
            TextView desc_3 = (TextView) v.findViewById(R.id.desc_3);
            desc_3.setTypeface(type);
            TextView price_2 = (TextView) v.findViewById(R.id.price_2);
            price_2.setTypeface(type);
            TextView price_3 = (TextView) v.findViewById(R.id.price_3);
            price_3.setTypeface(type);

            TextView info_ads = (TextView) v.findViewById(R.id.info_ads);
            info_ads.setTypeface(type);

            // Price text is set only when a price is known. Otherwise the layout's own text stays.
            if(price_free.length() > 0){
                price_2.setText(String.valueOf(price_free));
            }
            v.findViewById(R.id.donate_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAdFreeActive((Activity) activity)){
                        showMessage(getResources().getString(R.string.grats_purchase));
                    }else{
                        // Missing details mean the product query has not succeeded yet. Rebuilding
                        // the client retries it.
                        if(freeSkuDetails == null){
                            Toast.makeText(activity, getResources().getString(R.string.error_show_purchase), Toast.LENGTH_LONG).show();
                            create_billing_client();
                        }else {
                            // When "wachuplin" is 1027, the flow is not launched and only a
                            // message is shown.
                            if (sp.getInt("wachuplin", 0) == 1027){
                                showMessage(getResources().getString(R.string.ads_freed));
                            }else{
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(freeSkuDetails)
                                        .build();
                                // The response code is discarded. The purchase outcome arrives
                                // through onPurchasesUpdated.
                                mBillingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                            }
                        }
                    }
                }
            });
            v.findViewById(R.id.donate_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(subs_details == null){
                        Toast.makeText(activity, getResources().getString(R.string.error_show_purchase), Toast.LENGTH_LONG).show();
                        create_billing_client();
                    }else {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(subs_details)
                                .build();
                        mBillingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                    }
                }
            });
            // Buttons whose product details are not loaded are hidden. Their click handlers still
            // check for null and retry.
            if (subs_details == null){
                v.findViewById(R.id.donate_1).setVisibility(View.GONE);
            }
            if(freeSkuDetails == null){
                v.findViewById(R.id.donate_2).setVisibility(View.GONE);
            }

            if(price_subs.length() > 0){
                price_1.setText(price_subs+"/"+getResources().getString(R.string.month));
            }
            v.findViewById(R.id.donate_3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(subs_details2 == null){
                        Toast.makeText(activity, getResources().getString(R.string.error_show_purchase), Toast.LENGTH_LONG).show();
                        create_billing_client();
                    }else {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(subs_details2)
                                .build();
                        mBillingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                    }
                }
            });
            if(price_subs2.length() > 0){
                price_3.setText(price_subs2 +"/"+ getResources().getString(R.string.year));
            }
            if(subs_details2 == null){
                v.findViewById(R.id.donate_3).setVisibility(View.GONE);
            }
            // The page to return to on dismiss is saved only when the current page is not itself a
            // dialog. Chained dialogs therefore keep the original page.
            if (!sp.getString("curr_page","").contains("dialog_")){
                sp.edit().putString("on_dismiss", sp.getString("curr_page","")).commit();
            }
            // This marks the ad-free dialog as the current page.
            sp.edit().putString("curr_page","dialog_donate").commit();
        }
    }

    /**
     * Builds the subscription dialog. Its buttons depend on the "wetrislo" and "valid_country"
     * preferences and on ad-free state.
     */
    public void showDialogSubscription(){
        View v = createDialog("dialog_subscription");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        Typeface type = UtilMethods.getDefaultTypeface(activity);

        TextView textViewDT = v.findViewById(R.id.dialogTitleSettings);
        textViewDT.setTypeface(type);
        textViewDT.setShadowLayer(4.5f, 2, 2, Color.WHITE);

        TextView dialog_tv_1 = v.findViewById(R.id.dialog_tv_1);
        dialog_tv_1.setTypeface(type);
        TextView dialog_tv_2 = v.findViewById(R.id.dialog_tv_2);
        dialog_tv_2.setTypeface(type);
        TextView dialog_tv_3 = v.findViewById(R.id.dialog_tv_3);
        dialog_tv_3.setTypeface(type);
        dialog_tv_1.setShadowLayer(4.5f, 2, 2, Color.BLACK);
        dialog_tv_2.setShadowLayer(4.5f, 2, 2, Color.BLACK);
        dialog_tv_3.setShadowLayer(4.5f, 2, 2, Color.BLACK);

        ImageView bssd = v.findViewById(R.id.close_dialog);
        bssd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });
        // This keeps the close button above the other children so it receives taps.
        bssd.bringToFront();

        // When "wetrislo" is 1027, only the manage-subscription button is shown. Otherwise an
        // upgrade button appears only when ad-free is inactive and "valid_country" is true.
        if (sp.getInt("wetrislo", 0) == 1027){
            v.findViewById(R.id.dialog_button_1).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialog_button_2).setVisibility(View.GONE);
            v.findViewById(R.id.dialog_button_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This opens the store management page for sku_subs2 when its "v_s_sk_" flag
                    // is 1027, otherwise for sku_subs.
                    if (sp.getInt("v_s_sk_"+sku_subs2, 0) == 1027){
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku="+ sku_subs2 +"&package="+ getPackageName()));
                        activity.startActivity(i);
                    }else {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku="+ sku_subs +"&package="+ getPackageName()));
                        activity.startActivity(i);
                    }
                }
            });
        }else{
            if (!isAdFreeActive(activity) && sp.getBoolean("valid_country",false)){
                v.findViewById(R.id.dialog_button_1).setVisibility(View.GONE);
                v.findViewById(R.id.dialog_button_2).setVisibility(View.VISIBLE);
                v.findViewById(R.id.dialog_button_2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current dialog is hidden before the ad-free dialog is created, so
                        // only one dialog is shown.
                        hideDialog();
                        showDialogRemoveAds();
                    }
                });
            }else {
                v.findViewById(R.id.dialog_button_2).setVisibility(View.GONE);
            }
        }
        v.findViewById(R.id.dialog_button_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the general subscriptions page without naming a product.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
                activity.startActivity(i);
            }
        });
        // As in showDialogRemoveAds, the return page is saved only when the current page is not a
        // dialog.
        if (!sp.getString("curr_page","").contains("dialog_")){
            sp.edit().putString("on_dismiss", sp.getString("curr_page","")).commit();
        }
        sp.edit().putString("curr_page","dialog_subscribe").commit();
    }

}
