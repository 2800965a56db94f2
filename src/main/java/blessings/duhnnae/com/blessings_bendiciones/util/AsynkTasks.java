/*
 * Wraps each call to the remote server in an AsyncTask: the request runs in doInBackground through
 * a fresh CallPhpServer, and the reply is handled on the UI thread in onPostExecute. Most replies
 * are JSON objects with an integer "error" field, where 0 means success. Results go into the app's
 * default SharedPreferences, which is the state these tasks share with MainActivity: restored
 * backups, ad settings, purchase and subscription markers, AI answers stored by parseJsonAI, and
 * the "remain_amount" credit counter, which counts as 100 when absent. Many tasks cast the given
 * Activity to MainActivity to update its UI, so they expect to be started from it. Tasks that show
 * a ProgressDialogEx build and show it in their constructor and dismiss it in onPostExecute; the
 * varargs passed to execute are ignored by every task.
 */
package blessings.duhnnae.com.blessings_bendiciones.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import blessings.duhnnae.com.blessings_bendiciones.MainActivity;
import blessings.duhnnae.com.blessings_bendiciones.R;
import blessings.duhnnae.com.blessings_bendiciones.UtilMethods;

import com.android.billingclient.api.Purchase;

import java.util.Iterator;
import java.util.Random;

import org.json.JSONObject;

public class AsynkTasks {

    public final static String adUnitBanner = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Holds the same text as the literal used by some Log calls below, so all of this file's log
     * lines appear under one tag.
     */
    public static final String tag = "com.example.blessings";



    /**
     * Restores a preference backup from the server. Each entry of the reply's "prefs" object is
     * written back into SharedPreferences with a type inferred from its key and text. The task
     * returns "ok", the server's "message", or "Error processing", and onPostExecute turns that
     * into a toast.
     */
    public static class RetrieveSP extends AsyncTask<String, Integer, String> {
        ProgressDialogEx pd;
        Activity activity;
        String message;

        public RetrieveSP(Activity activity) {
            message = "";
            pd = new ProgressDialogEx(activity);
            pd.setIndeterminate(true);
            pd.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.progress_icon_drawable));
            pd.setCancelable(false);
            this.activity = activity;
        }

        /**
         * Runs on the worker thread, so every SharedPreferences write here happens off the UI
         * thread; commit() blocks until each write is stored.
         */
        protected String doInBackground(String... urls) {
            CallPhpServer server = new CallPhpServer(activity);
            String data = server.retrieveSP();
            if (data != null) {
                try {
                    Log.d(tag, "Restore data received, length: " + data.length());
                    JSONObject mainobj = new JSONObject(data);
                    // A reply without "error" returns "Error processing"; a nonzero error returns
                    // the server's own "message" text for display.
                    if (mainobj.has("error")) {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                        if (mainobj.getInt("error") == 0) {
                            // When error is 0 but "prefs" is absent, control skips the "ok" return
                            // and reaches the final "Error processing".
                            if (mainobj.has("prefs")) {
                                JSONObject prefsObj = mainobj.getJSONObject("prefs");
                                if (prefsObj == null)
                                    return "Params object empty";
                                // loop over keys and set custom properties
                                Iterator keysToCopyIterator = prefsObj.keys();
                                // Each key is committed on its own, so if a later key throws, the
                                // keys already processed stay restored while the task still
                                // reports failure.
                                while (keysToCopyIterator.hasNext()) {
                                    String key = (String) keysToCopyIterator.next();
                                    // Every value must be a JSON string. A number or nested object
                                    // throws ClassCastException, which the outer catch turns into
                                    // "Error processing".
                                    String inString = (String) prefsObj.get(key);
                                    Log.d(tag, "Restore parse line is: " + key);
                                    // Empty values and the "uid" key are skipped, so whatever the
                                    // device already holds under those keys is kept.
                                    if(inString.length() > 0 && !key.equals("uid")) {
                                        long value_long = 0;
                                        int value = 0;
                                        boolean is_long = false;
                                        boolean valid = false;
                                        boolean string_noparse = false;
                                        // Non-numeric text such as "true" or "hello" makes
                                        // parseLong throw. valid then stays false, and the value
                                        // takes the boolean or string branch below.
                                        try {
                                            value_long = Long.parseLong(inString);
                                            // a parsed number stays numeric; one past the int range is kept as a long
                                            valid = true;
                                            // The length test also sends 11-character negatives
                                            // such as "-2147483648" to long, although they fit an
                                            // int. For example, "1700000000000" is 13 characters
                                            // and becomes a long, while "42" becomes the int 42.
                                            if(inString.length() > 10 || value_long != (int) value_long) {
                                                is_long = true;
                                            } else {
                                                value = Integer.parseInt(inString);
                                            }
                                            //Check vars that are not saved correctly
                                            if((key.startsWith("plant") && key.contains("text")) ||
                                                    (key.startsWith("plant") && key.length() < 8) ||
                                            key.contains("custom3_offer")
                                                    || key.contains("curr_u_charm") ||
                                                key.equals("curr_blessing") || key.equals("custom_share") ||
                                                key.equals("custom2_share") || key.equals("custom3_share") ||
                                                    key.startsWith("spell_custom_") && key.endsWith("txt") || key.startsWith("custom_candle") ||
                                                    key.startsWith("user_shared_energy_")
                                                || key.equals("angel_guidance")) {
                                                string_noparse = true;
                                            }
                                            // Interval, first_add_, app_opened and last_ keys hold
                                            // timestamps or durations, so they are written as long
                                            // even when small. For example, "last_x" = "5" becomes
                                            // the long 5. "last_dialog" is the one last_ key left
                                            // as int. This matches the putLong writes elsewhere in
                                            // this file for last_ and interval keys.
                                            if(key.contains("interval") || key.startsWith("first_add_") || key.equals("app_opened")
                                                    || key.startsWith("last_") && !key.equals("last_dialog")) {
                                                is_long = true;
                                            }

                                        } catch(Exception e) {
                                            Log.d(tag, e.getMessage());
                                        }
                                        // Numeric text on an ordinary key becomes a long or int.
                                        // Everything else, including numeric text on the
                                        // string-only keys above, becomes a boolean if it is
                                        // exactly "true" or "false" and a string otherwise. For
                                        // example, "custom_share" = "3" is stored as the string
                                        // "3".
                                        if(valid && !string_noparse) {
                                            if (is_long) {
                                                sp.edit().putLong(key, value_long).commit();
                                            } else {
                                                sp.edit().putInt(key, value).commit();
                                            }
                                        } else {

                                            if (inString.equals("true")) {
                                                sp.edit().putBoolean(key, true).commit();
                                            } else if (inString.equals("false")) {
                                                sp.edit().putBoolean(key, false).commit();
                                            } else {
                                                sp.edit().putString(key, inString).commit();
                                            }
                                        }

                                    }
                                }
                                // "ok" is returned only after every key has been processed without
                                // an exception.
                                return "ok";
                            }
                        } else
                            return mainobj.getString("message");
                    } else
                        return "Error processing";
                } catch (Exception ee) {
                    // Any JSON error, cast failure or missing field lands here and falls through
                    // to "Error processing".
                    Log.d(tag, "Restore data error is: " + ee.getMessage());
                    ee.printStackTrace();
                }
            }
            return "Error processing";
        }

        /**
         * Runs on the UI thread. The dialog is made cancelable before dismissal so it cannot
         * remain stuck on screen.
         */
        protected void onPostExecute(String result) {
            if(pd != null) {
                pd.setCancelable(true);
                if (pd.isShowing()) pd.dismiss();
            }
            if(result != null) {
                // On success, secondary_oncreate runs before the toast so the activity rebuilds
                // its state from the freshly restored preferences. Any other result text is shown
                // as the toast itself.
                if(result.equals("ok")) {
                    ((MainActivity) activity).secondary_oncreate();
                    ((MainActivity) activity).showCustomToast(activity.getResources().getString(R.string.restore_ok));
                } else {
                    ((MainActivity) activity).showCustomToast(result);
                }
            }

        }
    }

    /**
     * Asks the server for the user's current pool and any pool reward, and caches both in
     * SharedPreferences without changing the credit counter.
     */
    public static class CheckUserPool extends AsyncTask<String, Integer, String> {
        ProgressDialogEx pd;
        Activity activity;

        /**
         * The dialog is shown at construction, so the task has to be created on the UI thread.
         * setCurrMessage makes ProgressDialogEx put the same text into its message view when the
         * dialog is first created.
         */
        public CheckUserPool(Activity activity) {

            this.activity = activity;

            pd = new ProgressDialogEx(activity);
            pd.setIndeterminate(true);
            pd.setCurrMessage(activity.getResources().getString(R.string.check_pool));
            pd.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.progress_icon_drawable));
            pd.setCancelable(true);
            pd.setMessage(activity.getResources().getString(R.string.check_pool));
            pd.show();
        }


        protected String doInBackground(String... urls) {
            CallPhpServer server = new CallPhpServer(activity);
            return server.checkUserPool();
        }



        /**
         * Unparseable replies are only logged as stack traces, and a nonzero error writes nothing.
         */
        protected void onPostExecute(String result) {

            if(pd != null) {
                pd.setCancelable(true);
                if (pd.isShowing()) pd.dismiss();
            }
            //process result
            if(result != null) {

                try {
                    Log.d("com.example.blessings", "Result checkUserReward: " +  result);
                    JSONObject mainobj = new JSONObject(result);
                    if (mainobj.has("error")) {
                        if (mainobj.getInt("error") == 0) {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                            // "curr_pool" alone gates this group, but the next two reads throw if
                            // their fields are missing; in that case "curr_pool" has already been
                            // committed while the other two keep old values.
                            if(mainobj.has("curr_pool")) {
                                sp.edit().putString("curr_pool", mainobj.getString("curr_pool")).commit();
                                sp.edit().putString("curr_pool_users", mainobj.getString("curr_pool_users")).commit();
                                sp.edit().putInt("curr_pool_size", mainobj.getInt("curr_pool_size")).commit();

                            }
                            // Both fields are required here, yet "reward_users" is read unchecked,
                            // so its absence aborts after "reward_pool" has been saved.
                            if(mainobj.has("reward_pool") && mainobj.has("reward_amount")) {
                                sp.edit().putString("reward_pool", mainobj.getString("reward_pool")).commit();
                                sp.edit().putString("reward_users", mainobj.getString("reward_users")).commit();
                                sp.edit().putInt("reward_amount", mainobj.getInt("reward_amount")).commit();

                            }
                        }
                    } else {
                        Log.d("com.example.blessings", "Error fetching json");
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Grants credits from the server's answer. A coded reward is applied at most once per code on
     * this device; without a code, it grants one free credit at most every 20 minutes.
     */
    public static class CheckUserReward extends AsyncTask<String, Integer, String> {
        ProgressDialogEx pd;
        Activity activity;

        public CheckUserReward(Activity activity) {

            this.activity = activity;

            pd = new ProgressDialogEx(activity);
            pd.setIndeterminate(true);
            pd.setCurrMessage(activity.getResources().getString(R.string.check_reward2));
            pd.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.progress_icon_drawable));
            pd.setCancelable(true);
            pd.setMessage(activity.getResources().getString(R.string.check_reward2));
            pd.show();
        }


        protected String doInBackground(String... urls) {
            CallPhpServer server = new CallPhpServer(activity);
            return server.checkUserReward();
        }



        protected void onPostExecute(String result) {

            if(pd != null) {
                pd.setCancelable(true);
                if (pd.isShowing()) pd.dismiss();
            }
            //process result
            if(result != null) {

                try {
                    Log.d("com.example.blessings", "Result checkUserReward: " +  result);
                    JSONObject mainobj = new JSONObject(result);
                    if (mainobj.has("error")) {
                        if (mainobj.getInt("error") == 0) {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                            // The server names a reward with "reward_code" and "reward_amount".
                            if(mainobj.has("reward_code") && mainobj.has("reward_amount")) {
                                // The "redeemed_code_<code>" flag is set before crediting, so the
                                // same code returned again only shows the "no reward" toast.
                                if(!sp.getBoolean("redeemed_code_" + mainobj.getString("reward_code"), false)) {
                                    sp.edit().putBoolean("redeemed_code_" + mainobj.getString("reward_code"), true).commit();
                                    // For example, with no stored counter and a reward_amount of
                                    // 5, the counter becomes 100 + 5 = 105.
                                    sp.edit().putInt("remain_amount", sp.getInt("remain_amount", 100) + mainobj.getInt("reward_amount")).commit();
                                    ((MainActivity) activity).refreshAmountLeft();
                                    Toast.makeText(activity, activity.getResources().getString(R.string.reward_ok) + " " + mainobj.getInt("reward_amount"), Toast.LENGTH_LONG).show();
                                } else {
                                    //show already redeemed message
                                    Toast.makeText(activity, activity.getResources().getString(R.string.reward_no), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // If "last_reward_free" was never set, it reads as 0, so the
                                // elapsed time is the full current epoch time and the first free
                                // credit is always granted.
                                long last = sp.getLong("last_reward_free", 0);
                                long elapsed = Math.abs(System.currentTimeMillis() - last);
                                // 1200000 ms is 20 minutes. Math.abs also treats a stored time in
                                // the future, for example after a clock change, as elapsed
                                // distance.
                                if(elapsed > 1200000) {
                                    sp.edit().putLong("last_reward_free", System.currentTimeMillis()).commit();
                                    sp.edit().putInt("remain_amount", sp.getInt("remain_amount", 100) + 1).commit();
                                    ((MainActivity) activity).refreshAmountLeft();
                                    Toast.makeText(activity, activity.getResources().getString(R.string.reward_ok) + " 1", Toast.LENGTH_LONG).show();
                                } else {
                                    //show already redeemed message
                                    Toast.makeText(activity, activity.getResources().getString(R.string.reward_no), Toast.LENGTH_LONG).show();
                                }

                            }
                        }
                    } else {
                        Log.d("com.example.blessings", "Error fetching json");
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Sends the device's preference backup through sendSpToServer. The reply is only logged and
     * nothing local changes, so callers get no success signal.
     */
    public static class SendSPToServer extends AsyncTask<String, Integer, String> {
        Activity activity;

        public SendSPToServer(Activity activity) {

            this.activity = activity;
        }

        protected String doInBackground(String... urls) {

            CallPhpServer server = new CallPhpServer(activity);
            return server.sendSpToServer();

        }

        protected void onPostExecute(String result) {

            Log.d(tag, "Received response save remote data: " + result);
        }
    }


    /**
     * Fetches ad and purchase-display settings from the server. Only fields present in the reply
     * overwrite the cached values, and absent fields keep their previous values.
     */
    public static class CheckAds extends AsyncTask<String, Integer, String> {
        Activity activity;

        public CheckAds(Activity activity) {

            this.activity = activity;
        }

        protected String doInBackground(String... urls) {
            CallPhpServer server = new CallPhpServer(activity);
            return server.checkAds();
        }

        protected void onPostExecute(String result) {


            try {
                if(result != null) {

                    JSONObject mainobj = new JSONObject(result);
                    if (mainobj.has("error")) {
                        if (mainobj.getInt("error") == 0) {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                            // The four timing values are read with getInt but stored with putLong,
                            // so readers must use getLong on these keys; getInt on them would
                            // throw ClassCastException.
                            if(mainobj.has("inters_interval")) {
                                sp.edit().putLong("inters_interval", mainobj.getInt("inters_interval")).commit();
                            }
                            if(mainobj.has("first_inter")) {
                                sp.edit().putLong("first_inter", mainobj.getInt("first_inter")).commit();
                            }
                            if(mainobj.has("reward_interval")) {
                                sp.edit().putLong("reward_interval", mainobj.getInt("reward_interval")).commit();
                            }
                            if(mainobj.has("time_throw")) {
                                sp.edit().putLong("time_throw", mainobj.getInt("time_throw")).commit();
                            }
                            if(mainobj.has("set_admob_layer")) {
                                sp.edit().putInt("set_admob_layer", mainobj.getInt("set_admob_layer")).commit();
                            }
                            if(mainobj.has("show_amazon")) {
                                sp.edit().putInt("show_amazon", mainobj.getInt("show_amazon")).commit();
                            }
                            if(mainobj.has("show_subs2")) {
                                sp.edit().putInt("show_subs2", mainobj.getInt("show_subs2")).commit();
                            }
                            // This key is the only string setting here. It is stored as received,
                            // for checkValidCountry to read below.
                            if(mainobj.has("not_valid_countries")) {
                                sp.edit().putString("not_valid_countries", mainobj.getString("not_valid_countries")).commit();
                            }
                            if(mainobj.has("show_fb_ads")) {
                                sp.edit().putInt("show_fb_ads", mainobj.getInt("show_fb_ads")).commit();
                            }
                            if(mainobj.has("show_50_unity")) {
                                sp.edit().putInt("show_50_unity", mainobj.getInt("show_50_unity")).commit();
                            }
                            if(mainobj.has("show_50_fb")) {
                                sp.edit().putInt("show_50_fb", mainobj.getInt("show_50_fb")).commit();
                            }
                            if(mainobj.has("show_unity_first")) {
                                sp.edit().putInt("show_unity_first", mainobj.getInt("show_unity_first")).commit();
                            }
                            if(mainobj.has("show_purchase")) {
                                sp.edit().putInt("show_purchase", mainobj.getInt("show_purchase")).commit();
                            }
                        }
                        // checkValidCountry runs whenever the reply has an "error" field, even a
                        // nonzero one, and then works from whatever country list was cached
                        // earlier.
                        UtilMethods.checkValidCountry(activity);
                    } else {
                        Log.d(tag, "Error fetching json ads");
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Verifies a one-time purchase token with the server and, on error 0, applies the purchase: ad
     * removal for the sku_free product, or a credit top-up for the two credit products.
     */
    public static class CheckValidToken extends AsyncTask<String, Integer, String> {
        Activity activity;
        String p_token;
        String product_id;

        public CheckValidToken(Activity activity, String p_token, String product_id) {

            this.activity = activity;
            this.p_token = p_token;
            this.product_id = product_id;
        }

        protected String doInBackground(String... urls) {
            CallPhpServer server = new CallPhpServer(activity);
            return server.checkValidToken(p_token, product_id);
        }

        protected void onPostExecute(String result) {
            if(result != null) {
                try {
                    JSONObject mainobj = new JSONObject(result);
                    if (mainobj.has("error")) {
                        if (mainobj.getInt("error") == 0) {


                            // onPostExecute already runs on the UI thread, so runOnUiThread
                            // executes this Runnable immediately rather than queuing it.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                                        // The product id is matched with contains in order free,
                                        // e10, e50, and only the first match applies. An id
                                        // matching none of the three gets no action and no
                                        // message.
                                        if(product_id.contains(MainActivity.sku_free)) {
                                            ((MainActivity) activity).removeAds();
                                            // The token is saved before sendPToken is started.
                                            // sendPToken clears it only once the server confirms,
                                            // so a stored non-empty "p_token" means the send is
                                            // not yet confirmed.
                                            sp.edit().putString("p_token", p_token).commit();
                                            new sendPToken(activity, p_token, product_id).execute();
                                            ((MainActivity) activity).hideDialog();

                                            Toast.makeText(activity,
                                                    ((MainActivity) activity).getResources().getString(R.string.grats_purchase),
                                                    Toast.LENGTH_LONG).show();
                                        } else if(product_id.contains(MainActivity.sku_e10)) {
                                            // Adds 10 credits to the counter, with a default of
                                            // 100; an empty counter becomes 110.
                                            sp.edit().putInt("remain_amount", sp.getInt("remain_amount", 100) + 10).commit();
                                            ((MainActivity) activity).showCustomToast(((MainActivity) activity).getResources().getString(R.string.thnx_purchase));
                                            // Both timestamps are reset to now, so any timers that
                                            // measure from "inter_shown" and "last_reward" start
                                            // over after a purchase.
                                            sp.edit().putLong("inter_shown", System.currentTimeMillis()).commit();
                                            sp.edit().putLong("last_reward", System.currentTimeMillis()).commit();
                                            ((MainActivity) activity).refreshAmountLeft();
                                        } else if(product_id.contains(MainActivity.sku_e50)) {
                                            sp.edit().putInt("remain_amount", sp.getInt("remain_amount", 100) + 50).commit();
                                            ((MainActivity) activity).showCustomToast(((MainActivity) activity).getResources().getString(R.string.thnx_purchase));
                                            sp.edit().putLong("inter_shown", System.currentTimeMillis()).commit();
                                            sp.edit().putLong("last_reward", System.currentTimeMillis()).commit();
                                            ((MainActivity) activity).refreshAmountLeft();
                                        }

                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks the same purchase token as CheckValidToken but only consumes the purchase through
     * MainActivity on error 0, without granting anything here.
     */
    public static class CheckValidTokenNoAction extends AsyncTask<String, Integer, String> {
        Activity activity;
        String p_token;
        String product_id;
        Purchase purchase;

        public CheckValidTokenNoAction(Activity activity, String p_token, String product_id, Purchase purchase) {

            this.activity = activity;
            this.p_token = p_token;
            this.product_id = product_id;
            this.purchase = purchase;
        }

        protected String doInBackground(String... urls) {
            CallPhpServer server = new CallPhpServer(activity);
            return server.checkValidToken(p_token, product_id);
        }

        protected void onPostExecute(String result) {
            if(result != null) {
                try {
                    JSONObject mainobj = new JSONObject(result);
                    if (mainobj.has("error")) {


                        // mainobj is effectively final, so the Runnable can read it. Any reply
                        // with an "error" field other than 0 leaves the purchase unconsumed.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    if (mainobj.getInt("error") == 0) {
                                        ((MainActivity) activity).consume_purchase(purchase);
                                    }
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Verifies a subscription token and records the result per product in SharedPreferences.
     * Depending on the flags, it then consumes the purchase, unlocks the subscription or asks
     * MainActivity to recheck status.
     */
    public static class CheckValidSubscription extends AsyncTask<String, Integer, String> {
        Activity activity;
        String p_token;
        String product_id;
        Purchase purchase;
        boolean consume_product;

        public CheckValidSubscription(Activity activity, String p_token, String product_id, Purchase purchase, boolean consume_product) {

            this.activity = activity;
            this.p_token = p_token;
            this.product_id = product_id;
            this.purchase = purchase;
            this.consume_product = consume_product;
        }

        protected String doInBackground(String... urls) {
            CallPhpServer server = new CallPhpServer(activity);
            return server.checkValidSubscription(p_token, product_id);
        }

        protected void onPostExecute(String result) {
            if(result != null) {
                try {
                    JSONObject mainobj = new JSONObject(result);
                    if (mainobj.has("error")) {


                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                                    if (mainobj.getInt("error") == 0) {
                                        // A valid subscription stores 1027 under "v_s_sk_<product
                                        // id>" and remembers which product was last validated.
                                        sp.edit().putInt("v_s_sk_" + product_id, 1027).commit();
                                        sp.edit().putString("v_s_sk_id", product_id).commit();
                                        // consume_product chosen by the caller decides between
                                        // consuming the purchase and unlocking. Unlocking is
                                        // skipped when "wetrislo" already holds the same 1027
                                        // value.
                                        if(consume_product) {
                                            ((MainActivity) activity).consume_subscription(purchase);
                                        } else {
                                            if (sp.getInt("wetrislo", 0) != 1027) {
                                                ((MainActivity) activity).unlock_subscription();
                                            }
                                        }
                                    } else {
                                        // A rejected token resets that product's marker to 0. Only
                                        // when "wetrislo" still holds 1027 is
                                        // check_subscription_status asked to reconcile.
                                        sp.edit().putInt("v_s_sk_" + product_id, 0).commit();
                                        if (sp.getInt("wetrislo", 0) == 1027) {
                                            ((MainActivity) activity).check_subscription_status();
                                        }

                                    }
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks the stored ad-removal token with the server and calls removeAds on error 0. A failed
     * or negative answer changes nothing.
     */
    public static class checkPToken extends AsyncTask<String, Integer, String> {
        Activity activity;
        String p_token;
        String product_id;

        public checkPToken(Activity activity, String p_token, String product_id) {

            this.activity = activity;
            this.p_token = p_token;
            this.product_id = product_id;
        }

        protected String doInBackground(String... urls) {

            CallPhpServer server = new CallPhpServer(activity);
            return server.checkPToken(p_token, product_id);

        }

        protected void onPostExecute(String result) {
            if(result != null) {
                try {
                    JSONObject mainobj = new JSONObject(result);
                    if (mainobj.has("error")) {
                        if (mainobj.getInt("error") == 0) {
                            Log.d(tag, "User already unlocked free ads");
                            ((MainActivity) activity).removeAds();
                        }
                    }

                } catch (Exception e33) {
                    e33.printStackTrace();
                }
                // The raw reply is logged even when it could not be parsed.
                Log.d(tag, result);

            }
        }
    }

    /**
     * The reverse of checkPToken. The same server check re-enables ads only when the server
     * answers with a nonzero error, so an unparseable reply or one without "error" keeps the
     * current ad state.
     */
    public static class checkPToken3 extends AsyncTask<String, Integer, String> {
        Activity activity;
        String p_token;
        String product_id;

        public checkPToken3(Activity activity, String p_token, String product_id) {

            this.activity = activity;
            this.p_token = p_token;
            this.product_id = product_id;
        }

        protected String doInBackground(String... urls) {

            CallPhpServer server = new CallPhpServer(activity);
            return server.checkPToken(p_token, product_id);



        }

        protected void onPostExecute(String result) {
            if(result != null) {

                try {
                    JSONObject mainobj = new JSONObject(result);
                    if (mainobj.has("error")) {
                        // Only an explicit nonzero code counts as revocation, so network failures
                        // (a null result) never bring ads back.
                        if (mainobj.getInt("error") != 0) {
                            Log.d("purchases", "User removeads no longer valid");
                            ((MainActivity) activity).activateAds();
                        }
                    }

                } catch (Exception e33) {
                    e33.printStackTrace();
                }
                Log.d(tag, result);

            }
        }

    }

    /**
     * Registers a purchase token with the server, then clears the locally stored copy once the
     * server accepts it.
     */
    public static class sendPToken extends AsyncTask<String, Integer, String> {
        Activity activity;
        String p_token;
        String product_id;

        public sendPToken(Activity activity, String p_token, String product_id) {

            this.activity = activity;
            this.p_token = p_token;
            this.product_id = product_id;
        }

        protected String doInBackground(String... urls) {

            CallPhpServer server = new CallPhpServer(activity);
            return server.sendPToken(p_token, product_id);



        }

        protected void onPostExecute(String result) {

            if(result != null) {

                try {
                    JSONObject mainobj = new JSONObject(result);
                    if (mainobj.has("error")) {
                        if (mainobj.getInt("error") == 0) {
                            // "p_token" is overwritten with an empty string only on error 0, so an
                            // unconfirmed token stays stored.
                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("p_token", "").commit();
                        }
                    }

                } catch (Exception e33) {
                    e33.printStackTrace();
                }
                Log.d(tag, result);

            }
        }

    }

    /**
     * Tells the server through notifyShared that content was shared; the reply is discarded.
     */
    public static class NotifySharedDream extends AsyncTask<String, Integer, String> {
        Activity activity;


        public NotifySharedDream(Activity activity) {

            this.activity = activity;
        }

        protected String doInBackground(String... urls) {

            CallPhpServer server = new CallPhpServer(activity);
            return server.notifyShared();

        }

        protected void onPostExecute(String result) {



        }
    }


    /**
     * Fetches a new blessing from the AI endpoint while a non-cancelable dialog with a randomly
     * chosen message is shown. The dialog gains one dot per second of the wait, and showBlessing
     * then displays the result.
     */
    public static class CreateLoadingTask extends AsyncTask<String, Integer, String> {
        ProgressDialogEx pd;
        Activity activity;
        String message;

        public CreateLoadingTask(Activity activity) {
            this.activity = activity;
            message = "";
            pd = new ProgressDialogEx(activity);
            pd.setIndeterminate(true);
            pd.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.progress_icon_drawable));
            pd.setCancelable(false);
            Random rand = new Random();
            // nextInt(100) yields 0 to 99: values 0 to 32 pick the first message, 33 to 65 the
            // second, and 66 to 99 the third, which is 33, 33 and 34 chances out of 100.
            int roll = rand.nextInt(100);
            if (roll < 33) {
                message = activity.getResources().getString(R.string.seeking_blessings1);
            } else if (roll < 66) {
                message = activity.getResources().getString(R.string.seeking_blessings2);
            } else {
                message = activity.getResources().getString(R.string.seeking_blessings3);
            }
            pd.setMessage(message);
            pd.show();
        }


        /**
         * Called once for each publishProgress in doInBackground, and each call grows the message
         * by one dot.
         */
        protected void onProgressUpdate(Integer... progress) {
            message += ".";
            if (pd != null && pd.isShowing()) {

                pd.setMessage(message);
            }
        }


        /**
         * The answer is requested in the stored "language" (default "en") with query type
         * "blessing". The method returns the new text, or "" when the request, parsing or server
         * check fails.
         */
        protected String doInBackground(String... urls) {
            String new_blessing = "";
            String result = "";
            SharedPreferences sp = UtilMethods.getDefaultSharedPrefecences(activity);
            try {
                CallPhpServer server = new CallPhpServer(activity);
                result = server.getAiAnswer(sp.getString("language", "en"), "blessing");
                JSONObject mainobj = new JSONObject(result);
                if (mainobj.has("error")) {
                    if (mainobj.getInt("error") == 0) {

                        new_blessing = mainobj.getString("response");
                        // An empty response leaves the previous "curr_blessing" and upgrade level
                        // untouched. A new one resets "current_bless_upgrade" to 0.
                        if (new_blessing.length() > 0) {

                            sp.edit().putString("curr_blessing", new_blessing).commit();
                            sp.edit().putInt("current_bless_upgrade", 0).commit();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            // Pass i=0 always runs, since the drawn bound is 1 or 2. Pass i=1 runs only if that
            // pass's draw is 2. Pass i=2 never runs, so count stays at most 2.
            int count = 0;
            Random rand = new Random();
            // keep the loading dialog up for a random one or two seconds, the bound is redrawn each pass
            for (int i = 0; i < rand.nextInt(2) + 1; i++) {
                try {
                    Thread.sleep(1000);
                    publishProgress();
                } catch (Exception e) {

                }
                count++;
                if (count > 2) {
                    break;
                }
            }
            return new_blessing;
        }

        protected void onPostExecute(String result) {

            if (activity != null) {


                // "appOpened" is set before the blessing is shown, whether or not a blessing was
                // fetched.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("appOpened", true).commit();

                // showBlessing may get "". It sits in its own try so a failure there still lets
                // the dialog be dismissed below.
                try {
                    ((MainActivity) activity).showBlessing(result);
                } catch (Exception e) {

                }
                try {

                    if (pd != null) {

                        pd.setCancelable(true);
                        if (pd.isShowing()) pd.dismiss();
                    }
                } catch (Exception e) {

                }


            }
        }
    }


    /**
     * Requests an AI answer of the given type with a progress dialog, stores it through
     * parseJsonAI, and for "chat" opens the master dialog once a phrase is available.
     */
    public static class GetAiAnswer2 extends AsyncTask<String, Integer, String> {
        ProgressDialogEx pd;
        Activity activity;
        String type_query;
        String lang;


        public GetAiAnswer2(Activity activity, String lang, String type_query) {

            this.activity = activity;
            this.lang = lang;
            this.type_query = type_query;
            pd = new ProgressDialogEx(activity);
            pd.setIndeterminate(true);
            pd.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.progress_icon_drawable));
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            // "deny_cancelable" is a one-shot flag. It makes only this dialog non-cancelable and
            // is reset at once, so the next dialog is cancelable again.
            if(sp.getInt("deny_cancelable",0) == 1) {
                sp.edit().putInt("deny_cancelable", 0).commit();
                pd.setCancelable(false);
            } else {
                pd.setCancelable(true);
            }
            String show_message = "";
            // Only "chat" gets a waiting message; other query types show the dialog without text.
            if(type_query.equals("chat")) {
                show_message = activity.getResources().getString(R.string.waiting_master);
            }

            pd.setMessage(show_message);
            try {
                pd.show();
            } catch(Exception e) {

            }

        }


        protected String doInBackground(String... urls) {

            CallPhpServer server = new CallPhpServer(activity);
            return server.getAiAnswer(lang, type_query);

        }

        protected void onPostExecute(String result) {



            if(result != null) {
                parseJsonAI(result, activity, type_query);
            }
            // The dialog is dismissed after parsing even when the result was null. Exceptions from
            // dismissing a dialog that is not attached are swallowed.
            try{
                pd.dismiss();
            }catch(Exception e) {

            }
            try {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

                if(type_query.equals("chat")) {
                    // parseJsonAI appends to "curr_chat_phrase", so text from earlier turns also
                    // makes it non-empty, and the master dialog opens even if this request failed.
                    if(sp.getString("curr_chat_phrase", "").length() > 0) {
                        ((MainActivity) activity).createDialogMaster();
                    } else {
                        ((MainActivity) activity).showCustomToast(activity.getResources().getString(R.string.error_ai3));
                    }
                }
            } catch(Exception e) {

            }
        }
    }

    /**
     * Same request as GetAiAnswer2 but with no dialog. After storing the answer, it asks
     * MainActivity to renew its phrases while "done_all_searchs" is 0.
     */
    public static class GetAiAnswer extends AsyncTask<String, Integer, String> {

        Activity activity;
        String type_query;
        String lang;


        public GetAiAnswer(Activity activity, String lang, String type_query) {

            this.activity = activity;
            this.lang = lang;
            this.type_query = type_query;


        }


        protected String doInBackground(String... urls) {
            CallPhpServer server = new CallPhpServer(activity);
            return server.getAiAnswer(lang, type_query);
        }

        protected void onPostExecute(String result) {


            if(result != null) {
                parseJsonAI(result, activity, type_query);
                // The simple-name check guards the cast, so when started from another activity the
                // answer is still stored but nothing is renewed.
                if(PreferenceManager.getDefaultSharedPreferences(activity).getInt("done_all_searchs", 0) == 0 &&
                    activity.getClass().getSimpleName().equals("MainActivity")) {
                    ((MainActivity) activity).renew_phrases(activity);
                }
            }

        }
    }

    /**
     * Stores a successful AI reply under a key chosen by type_query and records moderation flags.
     * Replies with a nonzero error or missing fields change nothing, since the exception is only
     * printed.
     */
    public static void parseJsonAI(String json, Activity activity, String type_query) {
        try {
            JSONObject mainobj = new JSONObject(json);
            if (mainobj.has("error")) {
                if (mainobj.getInt("error") == 0) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                    String response = mainobj.getString("response");
                    if(type_query.equals("detail_info")) {
                        sp.edit().putString("search_new_selected_desc", response).commit();
                    } else if(type_query.equals("detail_info2")){
                        sp.edit().putString("search_task_selected_desc", response).commit();
                    } else if(type_query.equals("checking")){
                        sp.edit().putString("task_response_proposed_desc", response).commit();
                    } else if(type_query.equals("chat")) {
                        // Chat replies are appended with a "---" separator. Starting from "", a
                        // reply "hi" gives "---hi", and a second reply "yo" gives "---hi---yo".
                        sp.edit().putString("curr_chat_phrase", sp.getString("curr_chat_phrase", "") + "---" + response).commit();

                    } else {
                        // Any other type gets its own pair of keys. For example, "blessing" writes
                        // "curr_blessing_phrase" and the long timestamp "last_blessing_phrase",
                        // matching the last_ rule used when restoring.
                        sp.edit().putString("curr_" + type_query + "_phrase", response).commit();
                        sp.edit().putLong("last_" + type_query + "_phrase", System.currentTimeMillis()).commit();

                    }
                    if (mainobj.has("flagged")) {
                        if (mainobj.getInt("flagged") == 1) {
                            sp.edit().putLong("last_flagged", System.currentTimeMillis()).commit();
                            sp.edit().putInt("flagged_user", 1).commit();
                            sp.edit().putInt("flagged_conv", 1).commit();
                            // The counter starts from a default of 1, so the first flagged reply
                            // stores 2.
                            sp.edit().putInt("flagged_user_count", sp.getInt("flagged_user_count", 1) + 1).commit();

                        }
                    }
                }

            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A ProgressDialog that shows its message in the "dream.ttf" asset font at 18sp and whose
     * window does not take focus. Its message can be preset with setCurrMessage.
     */
    public static class ProgressDialogEx extends ProgressDialog {
        Typeface typeface=null;
        Context context;
        String text_message;

        public ProgressDialogEx(Context context) {
            super(context);
            this.context=context;
            text_message="";
        }

        /**
         * Only takes effect if called before the dialog is first shown, since the text is applied
         * in onCreate.
         */
        public void setCurrMessage(String message) {
            this.text_message=message;
        }

        /**
         * The typeface is loaded before super.onCreate, and the message view is looked up after
         * it, because the view exists only once the base dialog has built its layout.
         */
        public void onCreate(Bundle savedInstanceState) {
            typeface=Typeface.createFromAsset(context.getAssets(), "dream.ttf");
            super.onCreate(savedInstanceState);
            TextView messageView = (TextView)findViewById(android.R.id.message);

            if(messageView!=null) {
                // A non-empty preset message replaces the text set through setMessage. An empty
                // one keeps it.
                if(text_message.length() > 0) {
                    messageView.setText(text_message);
                }
                messageView.setTypeface(typeface);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            // FLAG_NOT_FOCUSABLE keeps key input focus away from this dialog's window while it is
            // shown.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

}
