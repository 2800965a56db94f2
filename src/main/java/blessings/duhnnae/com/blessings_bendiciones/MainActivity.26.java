package blessings.duhnnae.com.blessings_bendiciones;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import blessings.duhnnae.com.blessings_bendiciones.util.CallPhpServer;
import blessings.duhnnae.com.blessings_bendiciones.util.DuhnnApps;
import com.unity3d.ads.IUnityAdsInitializationListener;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener{

    Activity activity;
    SharedPreferences sp;
    CountDownTimer timer_stars;

    /**
     * Opens the style picker. Each of the four tiles stores its style number and restyles the
     * buttons at once, without closing the dialog.
     */
    public void showDialogButtons() {
        final View view = createDialog("dialog_buttons");
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        Typeface tf = UtilMethods.getDefaultTypeface(activity);
        ((TextView)view.findViewById(R.id.dialogTitleSettings)).setTypeface(tf);

        ImageView close_dialog = (ImageView) view.findViewById(R.id.close_dialog);
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_inters();
                hideDialog();
            }
        });

        view.findViewById(R.id.frame_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes synchronously, so the new "frame_style" is stored before
                // switchButtonStyle reads it.
                sp.edit().putInt("frame_style", 1).commit();
                switchButtonStyle();
            }
        });

        view.findViewById(R.id.frame_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putInt("frame_style", 2).commit();
                switchButtonStyle();
            }
        });

        view.findViewById(R.id.frame_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putInt("frame_style", 3).commit();
                switchButtonStyle();
            }
        });

        view.findViewById(R.id.frame_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putInt("frame_style", 4).commit();
                switchButtonStyle();
            }
        });

        // The page to return to is saved only when the current page is not itself a dialog.
        // Opening one dialog from another therefore keeps the original page in "on_dismiss". An
        // empty "curr_page" is saved as empty.
        if (!sp.getString("curr_page", "").contains("dialog_")) {
            sp.edit().putString("on_dismiss", sp.getString("curr_page", "")).commit();
        }
        // This must come after the check above. Otherwise the check would read "dialog_buttons"
        // and "on_dismiss" would never be updated.
        sp.edit().putString("curr_page", "dialog_buttons").commit();
    }

    public void switchButtonStyle() {
        try {
            int index = sp.getInt("frame_style", 1);

            // The drawable is found by name, so style 3 loads "frame3". If no such resource
            // exists, the identifier is 0 and getDrawable throws; the catch below then leaves
            // every background as it was.
            Drawable drawable = getResources().getDrawable(getResources().getIdentifier("frame" + index, "drawable", getPackageName()));

            ((ImageView)findViewById(R.id.button_rune)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_candle)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_flower)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_charm)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_book)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_energy)).setBackground(drawable);
            ((ImageView)findViewById(R.id.img_energy_offer)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_items2)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_items)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_kanji)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_overview)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_aura)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_premium)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_angel)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_angel2)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_pool)).setBackground(drawable);
            ((ImageView)findViewById(R.id.button_tree)).setBackground(drawable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 1001 and 1002 are handled here; any other code is passed to super
        // alone.
        if (requestCode == 1001) {
            Log.d("com.example.blessings", "Result subs json: " + data.toString());

            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode != RESULT_OK) {
                Log.d("com.example.blessings", "Result CANCEL on purchase");
            }
        } else if (requestCode == 1002) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            if (resultCode != RESULT_OK) {
                Log.d("com.example.blessings", "Result CANCEL on purchase");
            }
        }
    }


    /**
     * A new list is built on each call. Each entry holds the English name, the Spanish name, a
     * package id and an icon base name, which showDialogApps turns into "<base>.png" under the
     * assets URL.
     */
    public static ArrayList<DuhnnApps> getDuhnnApps() {
        ArrayList<DuhnnApps> apps_arr = new ArrayList<DuhnnApps>();

        apps_arr.add(new DuhnnApps("Tarot","Tarot","com.example.tarotcards", "app_tarot"));
        apps_arr.add(new DuhnnApps("Dream notebook","Libreta de sueños","com.example.rememberdreams", "app_dreams"));
        apps_arr.add(new DuhnnApps("Martial Arts","Artes Marciales","com.example.martialartscombat", "app_martial"));
        apps_arr.add(new DuhnnApps("Drawing","Dibujo y pintura","com.example.drawingpaintinglessons", "app_draw"));
        apps_arr.add(new DuhnnApps("Wish","Deseos","example.com.wishesanddesires", "app_wish"));
        apps_arr.add(new DuhnnApps("Math training","Matemáticas","example.com.mathmatematicas", "app_math"));
        apps_arr.add(new DuhnnApps("Miniatures Wh40k","Miniaturas 40k","com.example.warhammer40000", "app_wh40k"));
        apps_arr.add(new DuhnnApps("Chess","Ajedrez","com.example.chesslearnajedrez", "app_chess"));
        apps_arr.add(new DuhnnApps("Philosophy - Lectures","Filosofía - Lecciones","com.example.philosphyfilosofia", "app_philo"));
        apps_arr.add(new DuhnnApps("Math tutorials","Matemáticas - Lecciones","com.example.learnmathtutorials", "app_math2"));
        apps_arr.add(new DuhnnApps("Physics Lectures","Física - Lecciones","com.example.learnphysicstutorials", "app_phys"));
        apps_arr.add(new DuhnnApps("Programming","Programación","com.example.programmingprogramacion", "app_prog"));
        apps_arr.add(new DuhnnApps("Chemistry Lectures","Química Lecciones","com.example.chemistryquimica", "app_chem"));
        apps_arr.add(new DuhnnApps("Biology","Biología","com.example.biologybiologia", "app_bio"));

        return apps_arr;
    }

    /**
     * showDialogApps opens each merch item's package_name as a link and loads its drawable_name as
     * a full image URL.
     */
    public static ArrayList<DuhnnApps> getDuhnnMerch() {
        ArrayList<DuhnnApps> apps_arr = new ArrayList<DuhnnApps>();

        apps_arr.add(new DuhnnApps("Pyramid","https://www.redbubble.com/i/t-shirt/Pyramids-by-example/162059715.I57B7?asc=u","https://repo.example/assets/shirt_8.jpg"));
        apps_arr.add(new DuhnnApps("Fractal","https://www.redbubble.com/i/t-shirt/Fractal-by-example/162151160.NL9AC?asc=u","https://repo.example/assets/shirt_7.jpg"));
        apps_arr.add(new DuhnnApps("Viking warrior","https://www.redbubble.com/i/t-shirt/VIKING-by-example/162195900.WFLAH?asc=u","https://repo.example/assets/shirt_2.jpg"));
        apps_arr.add(new DuhnnApps("Ork WH","https://www.redbubble.com/i/t-shirt/SPACE-ORK-by-example/161168027.FB110?asc=u","https://repo.example/assets/shirt_4.jpg"));
        apps_arr.add(new DuhnnApps("Holy spirit","https://www.redbubble.com/i/t-shirt/Holy-Spirit-by-example/162471221.NL9AC?asc=u","https://repo.example/assets/shirt_6.jpg"));
        apps_arr.add(new DuhnnApps("Holy bird","https://www.redbubble.com/i/t-shirt/HOLY-BIRD-by-example/162568533.NL9AC?asc=u","https://repo.example/assets/shirt_5.jpg"));
        apps_arr.add(new DuhnnApps("Cyborg","https://www.redbubble.com/i/t-shirt/Human-Face-Dystopian-Sketch-by-example/161997518.0S66D?asc=u","https://repo.example/assets/shirt_3.jpg"));
        apps_arr.add(new DuhnnApps("Sci fi Woman","https://www.redbubble.com/i/t-shirt/CYBORG-by-example/162644295.NL9AC?asc=u","https://repo.example/assets/shirt_1.jpg"));

        return apps_arr;
    }

    // Shows the apps or the merch list
    public void showDialogApps(final String shop) {
        // Icons and merch images are loaded from remote URLs, so the dialog opens only when
        // online. Offline, a message is shown and "curr_page" is left unchanged.
        if (CallPhpServer.isOnline(activity)) {
            Typeface tf = UtilMethods.getDefaultTypeface(this);
            sp.edit().putString("curr_page", "show_apps").commit();
            View view = createDialog("custom_dialog_apps");
            ImageView hint = (ImageView) view.findViewById(R.id.icon_hint);
            hint.setVisibility(View.VISIBLE);
            TextView title = (TextView) view.findViewById(R.id.dialogTitleSettings);
            title.setTypeface(tf);
            TextView desc = (TextView) view.findViewById(R.id.tv_desc);
            desc.setTypeface(tf);
            if (shop.equals("merch")) {
                hint.setImageDrawable(getResources().getDrawable(R.drawable.merch));
                title.setText(getResources().getString(R.string.merch));
                desc.setText(getResources().getString(R.string.merch2));
            }
            ImageView close_dialog = (ImageView) view.findViewById(R.id.close_dialog);
            close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog();
                }
            });

            final LinearLayout apps = (LinearLayout) view.findViewById(R.id.layout_apps);
            apps.setVisibility(View.VISIBLE);

            // Items are only added to an empty layout, so a view that already holds them is not
            // filled a second time.
            if (apps.getChildCount() == 0) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
                int dp72x2 = activity.getResources().getDimensionPixelOffset(R.dimen.icon_button);
                int dpAppx2 = activity.getResources().getDimensionPixelOffset(R.dimen.width_bg);
                int textsize = activity.getResources().getDimensionPixelOffset(R.dimen.textdimen);
                int paddingButton = activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton);
                int paddingButton2 = activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton);


                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                int screenWidth  = displayMetrics.widthPixels;
                int screenHeight = displayMetrics.widthPixels;
                float screenDensity = displayMetrics.density;


                ArrayList<DuhnnApps> advicer_arr = MainActivity.getDuhnnApps();
                if (shop.equals("merch")) {
                    advicer_arr = MainActivity.getDuhnnMerch();
                }

                // Items are laid out two per row
                LinearLayout familyButton = null;
                for (int i = 0; i < advicer_arr.size(); i++) {
                    try {
                        final DuhnnApps cate = advicer_arr.get(i);

                        // A new row starts when there is none or the current one already holds two
                        // items. 14 apps give 7 rows and 8 merch items give 4 rows. An odd count
                        // leaves one item in the last row.
                        if (familyButton == null || familyButton.getChildCount() == 2) {
                            familyButton = new LinearLayout(activity);
                            familyButton.setOrientation(LinearLayout.HORIZONTAL);
                            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            familyButton.setLayoutParams(lp1);
                            // lp1 is the same object the row already holds, so margins set after
                            // setLayoutParams still apply at layout.
                            lp1.setMargins(0, paddingButton2, 0, paddingButton);
                            apps.addView(familyButton);
                        }

                        final LinearLayout btn = new LinearLayout(activity);
                        LinearLayout.LayoutParams mo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        btn.setOrientation(LinearLayout.VERTICAL);
                        btn.setLayoutParams(mo);

                        // The row count is read before btn is added. 0 means the left item, padded
                        // on its right; 1 means the right item, padded on its left. This leaves a
                        // gap between the two.
                        if (familyButton.getChildCount() % 2 == 0) {
                            btn.setPadding(0, paddingButton2, paddingButton, paddingButton2);
                        } else {
                            btn.setPadding(paddingButton, paddingButton2, 0, paddingButton2);
                        }
                        familyButton.addView(btn);

                        ImageView app_icon = new ImageView(activity);
                        app_icon.setPadding(paddingButton, paddingButton, paddingButton, paddingButton);
                        // App icons are square at icon_button size. Merch images keep that width
                        // but take their height from width_bg.
                        mo = new LinearLayout.LayoutParams(dp72x2, dp72x2);
                        if (shop.equals("merch")) {
                            mo = new LinearLayout.LayoutParams(dp72x2, dpAppx2);
                        }
                        mo.gravity = Gravity.CENTER;
                        app_icon.setScaleType(ImageView.ScaleType.FIT_XY);
                        app_icon.setAdjustViewBounds(true);
                        app_icon.setLayoutParams(mo);
                        if (shop.equals("merch")) {
                            show_image_glide3(app_icon, cate.drawable_name);
                        } else {
                            show_image_glide4(app_icon, "https://repo.example/assets/" + cate.drawable_name + ".png");
                        }

                        TextView app_name = new TextView(activity);
                        app_name.setTypeface(tf, Typeface.BOLD);
                        if (pref.getString("language", "en").equals("es")) {
                            app_name.setText(cate.app_name_es);
                        } else {
                            app_name.setText(cate.app_name);
                        }
                        app_name.setGravity(Gravity.CENTER);
                        app_name.setTextColor(Color.WHITE);
                        // setTextSize expects scaled units, so the pixel dimension is divided by
                        // density. For example, 32px at density 2.0 gives 16.
                        float textDims = activity.getResources().getDimension(R.dimen.textdimen) / activity.getResources().getDisplayMetrics().density;
                        app_name.setTextSize(textDims);

                        // btn is already in the row here, so the left item sees 1 and takes the
                        // else branch, and the right item sees 2.
                        if (familyButton.getChildCount() % 2 == 0) {
                            app_name.setPadding(0, paddingButton, paddingButton, 0);
                        } else {
                            app_name.setPadding(paddingButton, paddingButton, 0, 0);
                        }

                        // Each label is half the screen width minus one padding: 1080px with 24px
                        // padding gives 516px.
                        mo = new LinearLayout.LayoutParams((screenWidth / 2) - paddingButton2, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mo.gravity = Gravity.CENTER;
                        app_name.setLayoutParams(mo);

                        // Merch items open their stored link; apps open their store page by
                        // package id.
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (shop.equals("merch")) {
                                    CallPhpServer.open_link(cate.package_name, activity);
                                } else {
                                    goto_pro_googleplay(cate.package_name);
                                }
                            }
                        });

                        btn.addView(app_icon);
                        btn.addView(app_name);

                    } catch (Exception e) {
                        Log.d("com.example.blessings", "Exception creating apps menu");
                        e.printStackTrace();
                    }
                }
            }
            // Set on every online call, including when the list was already built.
            sp.edit().putBoolean("apps_shown", true).commit();
        } else {
            showMessage(getResources().getString(R.string.check_connex));
        }
    }

    public void goto_pro_googleplay(String app_id) {
        try {
            // The market scheme needs a store app to handle it. If none is installed, the web URL
            // is opened instead. If nothing handles that either, the second startActivity throws
            // out of this method.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_id)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app_id)));
        }
    }

    /**
     * Back navigation is driven by "curr_page", checked in order, and the first match wins. A
     * "curr_page_prot" containing both "spell" and "ring" goes to the spells dialog. An empty page
     * finishes the activity. Any unlisted page clears "curr_page" and hides the dialog.
     */
    public void execute_onback() {
        if (sp.getString("curr_page", "").equals("")) {
            finish();
        } else if (sp.getString("curr_page", "").equals("flower")) {
            // The interstitial is shown before the dialog is dismissed and the list reopened.
            show_inters();
            dismissDialog();
            showFlowers();
        } else if (sp.getString("curr_page", "").equals("dialog_rune")) {
            show_inters();
            dismissDialog();
            showRunes();
        } else if (sp.getString("curr_page", "").equals("candle_choose")) {
            showCandle();
        } else if (sp.getString("curr_page", "").equals("protect") && sp.getString("curr_page_prot", "").contains("spell")) {
            showActiveSpellsDialog();
        } else if (sp.getString("curr_page", "").equals("protect") && sp.getString("curr_page_prot", "").contains("spell")) {
            showActiveSpellsDialog();
        } else if (sp.getString("curr_page", "").equals("energy") ||
                   sp.getString("curr_page", "").equals("skills") ||
                   sp.getString("curr_page", "").equals("shared_energy") ||
                   sp.getString("curr_page", "").equals("fight")) {
            showEnergyPanel();
        } else if (sp.getString("curr_page", "").equals("protect") && (
                        sp.getString("curr_page_prot", "").contains("planet") ||
                        sp.getString("curr_page_prot", "").contains("candle") ||
                        sp.getString("curr_page_prot", "").contains("plant") ||
                        sp.getString("curr_page_prot", "").contains("mineral"))) {
            showOverviewDialog2();
        } else if (sp.getString("curr_page", "").equals("protect") && (
                        sp.getString("curr_page_prot", "").contains("ring") ||
                        sp.getString("curr_page_prot", "").contains("amu") ||
                        sp.getString("curr_page_prot", "").contains("shield"))) {
            showOverviewDialog();
        } else {
            sp.edit().putString("curr_page", "").commit();
            sp.edit().putBoolean("add_bg_share", false).commit();
            hideDialog();
        }
    }

    /**
     * The timer is nulled after cancelling, so calling this again does nothing.
     */
    public void dismiss_timer() {
        try {
            if (timer_stars != null) {
                timer_stars.cancel();
                timer_stars = null;
            }
        } catch (Exception e) { }
    }

    /**
     * The counter resets when more than 90 s (90000 ms) have passed since "lastClick". Math.abs
     * makes a clock moved backwards count as elapsed time too. With no stored "lastClick" the
     * default of 0 makes the gap huge, so the first call always resets.
     */
    public int getUserClicks() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        long timeInMilliseconds = Math.abs(System.currentTimeMillis() - pref.getLong("lastClick", 0));
        // Clicks counter resets after 90 seconds without clicks
        long initialInterval = 90000;
        boolean canShow = timeInMilliseconds > initialInterval;
        if (canShow) {
            pref.edit().putInt("currentClicks", 0).commit();
        }
        int currClicks = pref.getInt("currentClicks", 0);
        return currClicks;
    }
    /**
     * This increments without checking the 90 s window. Resetting happens only in getUserClicks.
     * The count and the timestamp are written in two separate commits.
     */
    public void addUserClick() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        int currClicks = pref.getInt("currentClicks", 0);
        pref.edit().putInt("currentClicks", currClicks+1).commit();
        pref.edit().putLong("lastClick", System.currentTimeMillis()).commit();
    }
}
