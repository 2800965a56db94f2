package blessings.duhnnae.com.blessings_bendiciones;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import blessings.duhnnae.com.blessings_bendiciones.util.AsynkTasks;
import blessings.duhnnae.com.blessings_bendiciones.util.CallPhpServer;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener {

    /**
     * When true, refresh windows shrink to 5 minutes and the flag window to 10 minutes.
     */
    public static final Boolean testMode = false;

    /**
     * Types are separated by "---". Their order sets which one renew_phrases requests first.
     */
    public static String type_ai_queries = "companion---counsel---angel---heart---kanji---chat_start";

    public static int MAX_FLAGS = 3;

    Activity activity;

    SharedPreferences sp;

    Dialog dialog;

    boolean screen_out;
    TextView body;

    int step;

    @Override
    public void onInitializationComplete() {
        Log.d("com.duhnnae.blessings", "Unity ads initialized");
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        Log.e("com.duhnnae.blessings", "Unity Ads initialization failed with error: [" + error + "] " + message);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {


        return false;
    }

    public void loadBanner(Activity activity, LinearLayout ll_ad) {

    }

    public void load_amazon_ad(LinearLayout ll_ad) {

    }

    public static void renew_phrases(Activity activity) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        if (CallPhpServer.isOnline(activity)) {

            String type_ais[] = type_ai_queries.split("---");
            long time_refresh = 1200000L; /* in ms */
            for (int m = 0; m < type_ais.length; m++) {

                // "heart" has no branch and keeps the interval of the type before it: 1200000 ms
                // (20 min) after "angel". The others are 25 min, 30 min, about 36.7 min and 500
                // min.
                if (type_ais[m].equals("companion")) {
                    time_refresh = 1500000L;
                } else if (type_ais[m].equals("counsel")) {
                    time_refresh = 1800000L;
                } else if (type_ais[m].equals("angel")) {
                    time_refresh = 1200000L;
                } else if (type_ais[m].equals("kanji")) {
                    time_refresh = 2200000L;
                } else if (type_ais[m].equals("chat_start")) {
                    time_refresh = 30000000L;
                }

                if (MainActivity.testMode) {
                    time_refresh = 5 * 60 * 1000L;
                }
                // A missing timestamp reads as 0, so every type is due on first run. Math.abs also
                // treats a clock moved backwards as elapsed time.
                if (Math.abs(sp.getLong("last_" + type_ais[m] + "_phrase", 0L) - System.currentTimeMillis()) > time_refresh) {
                    // The timestamp is stored before the request starts, so a failed request is
                    // not retried until the interval passes again.
                    sp.edit().putLong("last_" + type_ais[m] + "_phrase", System.currentTimeMillis()).commit();

                    new AsynkTasks.GetAiAnswer(activity, sp.getString("language", "en").toUpperCase(), type_ais[m]).execute();
                    // At most one request per call. Types earlier in type_ai_queries win, so later
                    // ones wait for further calls.
                    return; // only one request per call
                }


            }
        }
        // Reached only when offline or when no type was due during this call.
        sp.edit().putInt("done_all_searchs", 1).commit();
    }

    class ReverseInterpolator implements Interpolator {
        private final Interpolator delegate;

        public ReverseInterpolator(Interpolator delegate) {
            this.delegate = delegate;
        }

        public ReverseInterpolator() {
            this(new LinearInterpolator());
        }

        /**
         * Mirrors the delegate: with the linear default, input 0 gives 1 and input 1 gives 0.
         */
        public float getInterpolation(float input) {
            return 1.0f - this.delegate.getInterpolation(input);
        }
    }

    public void show_inters() {

    }

    public class StayFocus extends AsyncTask<String, Integer, Integer> {

        ProgressBar p_bar;

        public StayFocus(ProgressBar p_bar) {
            this.p_bar = p_bar;
        }

        protected Integer doInBackground(final String... params) {

            // Counts 15 down to 1, one per second, so the body shows 00:15 through 00:01 and never
            // 00:00.
            for (int a = 15; a > 0; a--) {

                final int curr_num = a;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            String num = String.valueOf(curr_num);

                            // Zero-pads single digits so the marker always has two digits, e.g.
                            // 00:07.
                            if (curr_num < 10) {
                                num = "0" + num;
                            }

                            String markerline = "00" + ":" + num;
                            ((MainActivity) activity).setTextOnBody(params[0] + "\n\n" + markerline);


                            if (p_bar != null) {
                                int progress = Math.abs(15 - curr_num) / 15;

                                new Handler().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // One increment per tick gives 15 increments in total.
                                        p_bar.incrementProgressBy(1);
                                        p_bar.invalidate();
                                    }
                                });
                            }


                        } catch (Exception e) {

                        }
                    }
                });

                try {
                    SystemClock.sleep(1000);
                } catch (Exception e) {
                }
                // screen_out is checked only after each sleep, so stopping can lag by up to a
                // second.
                if (screen_out) {
                    return step;
                }
            }

            return step;
        }

        protected void onPostExecute(Integer result) {
            try {
                // Once the screen is left, the dialog is only dismissed and the blessing is not
                // upgraded.
                if (!screen_out) {

                    upgradeBlessing();

                } else {

                    if (dialog != null && dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            } catch (Exception e) {

            }

        }
    }

    public class AskWish extends AsyncTask<String, Integer, Integer> {

        protected Integer doInBackground(String... params) {

            Random generator = new Random();

            // nextInt(6) gives 0..5, so 3 to 8 dots are shown, one per second.
            int val = generator.nextInt(6) + 3;

            for (int a = 0; a < val; a++) {

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ((MainActivity) activity).setTextOnBody(body.getText() + ".");
                    }
                });
                try {
                    SystemClock.sleep(1000);
                } catch (Exception e) {
                }
                if (screen_out) {
                    return step;
                }
            }

            return step;
        }

        protected void onPostExecute(Integer result) {
            try {
                if (!screen_out) {

                    Random generator = new Random();
                    int random_number = generator.nextInt(100);

                    // Cycle: any step other than 3 or 4 shows one of four 1xx blessings (25% each)
                    // and moves to 3. Step 3 shows one of three 2xx blessings (33/33/34%) and
                    // moves to 4. Step 4 upgrades and stays at 4.
                    switch (step) {

                        case 3:

                            if (random_number < 33) {
                                showDialog(activity.getResources().getString(R.string.blessing201));
                            } else if (random_number < 66) {
                                showDialog(activity.getResources().getString(R.string.blessing202));
                            } else {
                                showDialog(activity.getResources().getString(R.string.blessing203));
                            }

                            step = 4;
                            break;

                        case 4:

                            upgradeBlessing();

                            break;

                        default:

                            if (random_number < 25) {
                                showDialog(activity.getResources().getString(R.string.blessing101));
                            } else if (random_number < 50) {
                                showDialog(activity.getResources().getString(R.string.blessing102));
                            }

                            else if (random_number < 75) {
                                showDialog(activity.getResources().getString(R.string.blessing103));
                            } else {
                                showDialog(activity.getResources().getString(R.string.blessing104));
                            }

                            step = 3;

                            break;
                    }
                } else {

                    if (dialog != null && dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();

                        }
                    }
                }
            } catch (Exception e) {

            }

        }
    }

    public void createDialogMaster() {


        show_inters();

        // Runs before the reset check so the flag count is current when the dialog opens.
        check_last_flag();

        long time_refresh = 3600000L;

        if (testMode) {
            time_refresh = 5 * 60 * 1000L;
        }

        // The conversation is cleared only when a question was asked before and is more than an
        // hour old (5 minutes in test mode).
        if (sp.getLong("last_answer_check2", 0L) > 0L && Math.abs(sp.getLong("last_answer_check2", 0L) - System.currentTimeMillis()) > time_refresh) {

            sp.edit().putString("curr_chat_phrase", "").commit();
            sp.edit().putInt("amount_checks", 0).commit();
            sp.edit().putInt("flagged_conv", 0).commit();

        }

        final View view = createDialog("dialog_master");

        // This local shadows the field. The click listener below reads this one.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        Typeface typeface = UtilMethods.getDefaultTypeface(activity);


        TextView dialogTitleSettings = (TextView) view.findViewById(R.id.dialogTitleSettings);
        dialogTitleSettings.setTypeface((typeface));
        ((TextView) view.findViewById(R.id.dialog_tasks)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.dialog_tv_1)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.dialog_info)).setTypeface(typeface);

        final int selected_compa = sp.getInt("selected_compa", 0);
        ImageView iv_master = (ImageView) view.findViewById(R.id.iv_master);
        iv_master.setImageDrawable(getResources().getDrawable(
                getResources().getIdentifier("c_compa" + selected_compa, "drawable", getPackageName())));

        ((EditText) view.findViewById(R.id.et_response)).setTypeface(typeface);

        view.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hideDialog();

            }
        });
        final String saved_text = sp.getString("curr_chat_start_phrase", "");
        final EditText et = (EditText) view.findViewById(R.id.et_response);

        String convers = sp.getString("curr_chat_phrase", "");


        String tasks_text2 = "<b>" + getResources().getString(R.string.master) + "</b> " + saved_text + "<br/><br/>";

        // Turns are stored joined by "---". Even indexes are the user, odd ones the master. With a
        // single stored turn there is no separator, so only the opening phrase is shown.
        if (convers.contains("---")) {

            String tasks_text[] = convers.split("---");

            for (int z = 0; z < tasks_text.length; z++) {

                // Empty segments are skipped but still count toward the even/odd turn order.
                if (tasks_text[z].length() > 0) {
                    if (z % 2 == 0) {
                        tasks_text2 += "<b>" + getResources().getString(R.string.you) + "</b> " + tasks_text[z] + "<br/><br/>";
                    } else {
                        tasks_text2 += "<b>" + getResources().getString(R.string.master) + "</b> " + tasks_text[z] + "<br/><br/>";
                    }
                }


            }

        }

        Spanned bodyHTML2 = HtmlCompat.fromHtml(tasks_text2, HtmlCompat.FROM_HTML_MODE_COMPACT);
        ((TextView) view.findViewById(R.id.dialog_tasks)).setText(bodyHTML2);

        final long time_refresh2 = time_refresh;

        view.findViewById(R.id.dialog_button_1).setOnClickListener(new View.OnClickListener() {

            boolean sending_text = false;

            @Override
            public void onClick(View view) {

                String text = et.getText().toString();

                // Quotes are stripped before the length check, so they do not count toward the
                // 10-character minimum.
                text = text.replaceAll("\"", "");

                if (text.length() < 10) {
                    showMessage(activity.getResources().getString(R.string.detailed_info2));
                    return;
                }

                // A tap within 2 seconds of the last send is ignored.
                if (sending_text && Math.abs(sp.getLong("last_send_text", 0L) - System.currentTimeMillis()) < 2000L) {
                    return;
                }

                sending_text = false;

                if (text.length() > 120) {
                    text = text.substring(0, 120);
                }

                boolean can_ask = true;

                int amount_checks = sp.getInt("amount_checks", 0);

                long time_refresh = time_refresh2;

                String info_invite = getResources().getString(R.string.max_checks3);

                // Questions allowed per window: 5 when ad-free, otherwise 2.
                int max_checks = isAdFreeActive(activity) ? 5 : 2;

                // last_answer_check2 is restamped on every send, so the one-hour window restarts
                // with each question rather than running from the first one.
                long time_passed = Math.abs(System.currentTimeMillis() - sp.getLong("last_answer_check2", 0L));

                if (time_passed < time_refresh) {
                    if (amount_checks >= max_checks) {
                        can_ask = false;

                        // Remaining wait in ms, e.g. 3600000 - 600000 = 3000000 (50 minutes),
                        // passed to convertDate2 as a string.
                        time_refresh = (time_refresh - time_passed);

                        if (!isAdFreeActive(activity) && sp.getBoolean("valid_country", true)) {
                            info_invite = getResources().getString(R.string.max_checks4);
                        }

                        info_invite += "\n" + getResources().getString(R.string.check_time3) + "\n\n"
                                + convertDate2(String.valueOf(time_refresh));

                    }
                } else {
                    sp.edit().putInt("amount_checks", 0).commit();
                }

                if (can_ask) {

                    // flagged_user_count defaults to 1, so asking is blocked only once it exceeds
                    // MAX_FLAGS (4 or more), and only within 50 hours (180000000 ms) of
                    // last_flagged. After that, one flag is removed and the clock restarts.
                    if (sp.getInt("flagged_user_count", 1) > MAX_FLAGS) {
                        if (Math.abs(sp.getLong("last_flagged", 0L) - System.currentTimeMillis()) < 180000000L) {
                            showMessage(getResources().getString(R.string.care_questions2));
                            return;
                        } else {
                            sp.edit().putLong("last_flagged", System.currentTimeMillis()).commit();
                            sp.edit().putInt("flagged_user_count", (sp.getInt("flagged_user_count", 1)) - 1).commit();
                        }
                    }
                    if (sp.getString("curr_chat_phrase", "").length() > 0) {
                        // The question is appended to the stored conversation before the request
                        // is made.
                        sp.edit().putString("curr_chat_phrase", sp.getString("curr_chat_phrase", "") + "---" + text).commit();
                    } else
                        sp.edit().putString("curr_chat_phrase", text).commit();

                    sp.edit().putString("last_chat_input", text).commit();
                    sp.edit().putLong("last_answer_check2", System.currentTimeMillis()).commit();

                    sp.edit().putBoolean("video_opened", true).commit();

                    sp.edit().putInt("amount_checks", sp.getInt("amount_checks", 0) + 1).commit();
                    sp.edit().putInt("deny_cancelable", 1).commit();

                    sending_text = true;
                    sp.edit().putLong("last_send_text", System.currentTimeMillis()).commit();

                    new AsynkTasks.GetAiAnswer2(activity, sp.getString("language", "en").toUpperCase(), "chat").execute();

                } else {
                    showMessage(info_invite);
                }


            }
        });

        // A flagged conversation shows only history, with no input. The hourly reset at the top
        // clears the flag.
        if (sp.getInt("flagged_conv", 0) == 1) {
            view.findViewById(R.id.dialog_button_1).setVisibility(View.GONE);
            et.setVisibility(View.GONE);
        }

        ImageView iv_bot = ((ImageView) view.findViewById(R.id.iv_master));
        if (iv_bot != null) {

            int random_number = sp.getInt("curr_master", 1);

            // getIdentifier returns 0 when no such drawable exists. In that case the c_compa image
            // set above stays.
            int result = getResources().getIdentifier("master" + random_number, "drawable", getPackageName());

            if (result > 0) {
                iv_bot.setImageDrawable(getResources().getDrawable(result));
            }
        }

        sp.edit().putString("set_ondismiss", "dialog_compa").commit();
        sp.edit().putString("curr_page", "dialog_master").commit();

    }

    public void check_last_flag() {


        long time_refresh = 180000000L; // 50 hours

        if (testMode) {
            time_refresh = 10 * 60 * 1000L;
        }

        long passed_time = Math.abs(sp.getLong("last_flagged", 0L) - System.currentTimeMillis());

        if (passed_time >= time_refresh) {

            // Removes one flag per 50 hours (10 minutes in test mode) but never goes below 1, so
            // this path alone never unblocks a count above MAX_FLAGS in a single step.
            if (sp.getInt("flagged_user_count", 1) > 1) {
                sp.edit().putLong("last_flagged", System.currentTimeMillis()).commit();
                sp.edit().putInt("flagged_user_count", (sp.getInt("flagged_user_count", 1)) - 1).commit();
            }

        }

    }

    public void addProgressBar(String id, int progress_percent) {

        try {

            // The container is looked up by resource name at runtime. An unknown name leaves it
            // null, and the resulting exception is caught and printed.
            LinearLayout ll_add_progress_to = ((LinearLayout) findViewById(getResources().getIdentifier(id, "id", getPackageName())));
            ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            // MULTIPLY tints the existing drawable rather than replacing its colours.
            progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progress), PorterDuff.Mode.MULTIPLY);
            // Uses the bar's default maximum of 100, so the value reads as a percent.
            progressBar.setProgress(progress_percent);

            // width, height, gravity
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelOffset(R.dimen.icon_button2),
                    getResources().getDimensionPixelOffset(R.dimen.padding2));

            params.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(params);
            ll_add_progress_to.addView(progressBar);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addProgressBar(LinearLayout ll_add_progress_to, int progress_percent) {

        try {

            ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progress), PorterDuff.Mode.MULTIPLY);
            progressBar.setProgress(progress_percent);

            // width, height, gravity
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelOffset(R.dimen.icon_button2),
                    getResources().getDimensionPixelOffset(R.dimen.padding2));

            params.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(params);
            ll_add_progress_to.addView(progressBar);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void displayAd(View view) {

    }

    public void setBlessingStarred() {

    }

    public void updateCharm() {


    }

}
