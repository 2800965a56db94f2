package blessings.duhnnae.com.blessings_bendiciones;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import blessings.duhnnae.com.blessings_bendiciones.util.AnimationDuhnn;
import blessings.duhnnae.com.blessings_bendiciones.util.MagicItem;
import com.unity3d.ads.IUnityAdsInitializationListener;
import java.util.HashMap;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener {
    /**
     * Base URL for the remote spell images; "spell_<name>.png" is appended to it.
     */
    public static String folder = "https://s3-eu-west-1.amazonaws.com/example-bucket/blessings/";
    SharedPreferences sp;
    Activity activity;
    HashMap<String, MagicItem> magic_items = null;


    /**
     * Builds one spell row: icon, name, and the share percentage. Page 1 reads the unsuffixed keys
     * ("curr_spell", "share_spell"); page n > 1 reads "curr_spell"+n and "share_spell"+n.
     */
    public void add_spell(final int curr_num, LinearLayout layout_lat) {
        Typeface tp = UtilMethods.getDefaultTypeface(activity);
        Typeface tp2 = UtilMethods.getAwesomeTypeface(activity);
        int padding_btn2 = getResources().getDimensionPixelOffset(R.dimen.paddingButton2);
        int padding_btn = getResources().getDimensionPixelOffset(R.dimen.paddingButton);
        int margin = getResources().getDimensionPixelOffset(R.dimen.fab_margin);
        // separator line between spell rows
        if (curr_num>1) {
            LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.view_height));
            View view = new View(this);
            view.setBackgroundColor(getResources().getColor(R.color.gray1));
            params0.setMargins(padding_btn2, margin, padding_btn2, margin);
            view.setLayoutParams(params0);
            layout_lat.addView(view);
        }
        LinearLayout.LayoutParams params100 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int iconButtonSize = getResources().getDimensionPixelOffset(R.dimen.icon_button);
        //HORIZONTAL
        LinearLayout mLinearLayout100 = new LinearLayout(this);
        mLinearLayout100.setOrientation(LinearLayout.HORIZONTAL);
        mLinearLayout100.setGravity(Gravity.CENTER);
        mLinearLayout100.setLayoutParams(params100);

        ImageView icon = new ImageView(this);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                iconButtonSize,
                iconButtonSize);
        params2.gravity = Gravity.LEFT;
        params2.setMargins(padding_btn, padding_btn2, padding_btn2, padding_btn);
        icon.setPadding(padding_btn,padding_btn,padding_btn,padding_btn);
        icon.setLayoutParams(params2);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setBackground(getResources().getDrawable(R.drawable.back_item3));

        String curr_spell = sp.getString("curr_spell", "shield");
        // When no spell is stored for this page, it falls back to "shield".
        if (curr_num>1){
            curr_spell = sp.getString("curr_spell"+curr_num, "shield");
        }

        try {
            Log.d("com.example.blessings", "Current spell: " + curr_spell);
            // Custom spells take their image name and title from stored keys. Built-in spells use
            // their id for both the remote file name and the string resource "spell_<id>".
            if(curr_spell.contains("custom")){
                load_remote_img(folder +"spell_"+ sp.getString("spell_"+curr_spell+"_img","")+".png", icon);
            } else {
                load_remote_img(folder +"spell_" + curr_spell + ".png", icon);
            }

        } catch (Exception ex) {
        }

        mLinearLayout100.addView(icon);

        //VERTICAL
        LinearLayout.LayoutParams params20 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout mLinearLayout101 = new LinearLayout(this);
        mLinearLayout101.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout101.setGravity(Gravity.CENTER);
        mLinearLayout101.setLayoutParams(params20);

        // spell name
        TextView title = new TextView(this);
        LinearLayout.LayoutParams params38 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        title.setGravity(Gravity.CENTER);
        title.setTypeface(tp, Typeface.BOLD);
        title.setLayoutParams(params38);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.default_button_text_size));
        title.setTextColor(getResources().getColor(R.color.yellow));
        if (curr_spell.contains("custom")) {
            title.setText(UtilMethods.capitalize(String.valueOf(sp.getString("spell_" + curr_spell + "_txt", ""))));
        } else {
            title.setText(getResources().getString(getResources().getIdentifier("spell_" + curr_spell, "string", getPackageName())));
        }
        mLinearLayout101.addView(title);

        LinearLayout.LayoutParams params101 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        params2.setMargins(padding_btn, 0, padding_btn, 0);
        linearLayout.setLayoutParams(params101);

        //ICON for Horizontal Layout
        ImageView icon2 = new ImageView(this);
        LinearLayout.LayoutParams params2_2 = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelOffset(R.dimen.textdimen2),
                getResources().getDimensionPixelOffset(R.dimen.textdimen2));
        params2_2.gravity = Gravity.CENTER;
        params2_2.setMargins(0, 0, padding_btn, 0);
        icon2.setLayoutParams(params2_2);
        icon2.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon2.setImageDrawable(getResources().getDrawable(R.drawable.enlight2));
        linearLayout.addView(icon2);

        TextView percentage = new TextView(this);
        LinearLayout.LayoutParams params39 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        percentage.setGravity(Gravity.CENTER);
        percentage.setTextColor(getResources().getColor(R.color.yellow));
        percentage.setTypeface(tp2, Typeface.BOLD);
        percentage.setLayoutParams(params39);
        percentage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textdimen));
        int add_spell = sp.getInt("share_spell", 0);
        if (curr_num>1){
            add_spell = sp.getInt("share_spell"+curr_num, 0);
        }
        percentage.setText(String.valueOf(add_spell) + "%");
        linearLayout.addView(percentage);
        mLinearLayout101.addView(linearLayout);

        mLinearLayout100.addView(mLinearLayout101);
        layout_lat.addView(mLinearLayout100);
        mLinearLayout100.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // Saving the page number first makes the dialog and add_power/remove_power work on
               // this row's suffixed keys.
               sp.edit().putInt("curr_spell_page",curr_num).commit();
               showProtectionDialog("spell");
            }
        });
    }

    /**
     * Moves one point from the element back to the pool. The element never goes below zero here,
     * and nothing changes when it is already 0.
     */
    public void remove_power2(String element) {
        if (sp.getInt(element, 0) > 0) {
            sp.edit().putInt(element, sp.getInt(element, 0) - 1).commit();
            sp.edit().putInt("remain_amount", sp.getInt("remain_amount", 100) + 1).commit();
        }
        refreshAmountLeft();
    }

    public void remove_power(String s, TextView txt) {
        // "entities" and "energy_entities" are the same stored power, so both names map to one
        // key.
        if (s.equals("entities")){
            s = "energy_entities";
        }

        int curr = sp.getInt("curr_spell_page",1);
        // Spell page 1 uses the bare key. Pages 2 and up add the page number, so "spell" on page 3
        // becomes "share_spell3".
        String real_s = "share_"+s;
        if (curr>1&&s.contains("spell")) {
            real_s = "share_" + s + curr;
        }

        int max = 0;
        boolean unlimited = false;
        switch(s){
            case "nature":
                unlimited = true;
                break;
            case "universe":
                unlimited = true;
                break;
            case "earth":
                unlimited = true;
                break;
            case "energy_entities":
                unlimited = true;
                break;
            case "ocean":
                unlimited = true;
                break;
            case "insects":
                unlimited = true;
                break;
            case "minerals":
                unlimited = true;
                break;
            case "human":
                unlimited = true;
                break;
            case "dimension":
                unlimited = true;
                break;
        }
        // how far below zero each power can be extracted
        switch(s){
            case "nature":
                max = 2;
                break;
            case "universe":
                max = 7;
                break;
            case "earth":
                max = 1;
                break;
            case "energy_entities":
                max = 5;
                break;
            case "ocean":
                max = 15;
                break;
            case "insects":
                max = 5;
                break;
            case "minerals":
                max = 9;
                break;
            case "human":
                max = 3;
                break;
            case "dimension":
                max = 6;
                break;
        }



        // Positive shares drop by one down to zero. Unlimited powers may also go below zero, down
        // to -max. For example, ocean at -14 goes to -15, and at -15 the extract_max message shows
        // instead.
        if (sp.getInt(real_s, 0) > 0||unlimited) {
            if (sp.getInt(real_s, 0) > -max) {
                sp.edit().putInt(real_s, sp.getInt(real_s, 0) - 1).commit();
                // Every point taken from a share goes back to the common pool, which starts at 100
                // when unset.
                sp.edit().putInt("remain_amount", sp.getInt("remain_amount", 100) + 1).commit();
                // Undoing an add also frees one slot of the hourly add limit that add_power
                // counts, but never below zero.
                if (sp.getInt("curr_add_"+real_s,0)>0){
                    sp.edit().putInt("curr_add_"+real_s, sp.getInt("curr_add_"+real_s,0)-1).commit();
                }
            }else{
                showMessage(getResources().getString(R.string.extract_max));
            }
        }

        if(txt!=null) {
            int amu = sp.getInt("curr_amu", 1);
            int ring = sp.getInt("curr_ring", 1);
            int ring_bonus = UtilMethods.getMagicItemBonus(magic_items,"ring" + ring, s);
            int amu_bonus = UtilMethods.getMagicItemBonus(magic_items,"amu" + amu, s);
            // The shown value is the stored share plus the ring and amulet bonuses for this power.
            // For example, a share of -2 with bonuses of 3 and 1 shows "2%".
            int temp = ring_bonus + amu_bonus;
            int temp2 = sp.getInt(real_s, 0);
            txt.setText(String.valueOf(temp2 + temp) + "%");
            if (temp2 + temp < 0) {
                txt.setTextColor(getResources().getColor(R.color.red));
                // The animation starts only if none is running, so repeated taps don't restart it.
                if (txt.getAnimation() == null) {
                    txt.startAnimation(get_animation());
                }
            } else {
                if (temp==0&&amu_bonus==0){
                    txt.setTextColor(getResources().getColor(R.color.yellow));
                }else{
                    txt.setTextColor(getResources().getColor(R.color.orange));
                }
                if (txt.getAnimation() != null) {
                    txt.clearAnimation();
                }
            }
        }

        refreshAmountLeft();
    }

    public void add_power(String s, TextView txt) {
        // The pool is read once, before any change, and that value decides whether an add is
        // allowed.
        final int m = sp.getInt("remain_amount", 100);
        if (s.equals("entities")){
            s = "energy_entities";
        }

        String real_s = "share_"+s;
        // The energy pool is stored under its own name, with no "share_" prefix and no page
        // suffix.
        if (s.equals("energy_pool")){
            real_s = s;
        }else{
            int curr = sp.getInt("curr_spell_page",1);
            if (curr>1&&s.contains("spell")) {
                real_s = "share_" + s + curr;
            }
        }

        //MAX 5 per hour
        long first_add = 0;
        // getLong throws if the key holds a value of another type, so the key is rewritten as a
        // long 0, which means no open window.
        try {
            first_add = sp.getLong("first_add_" + real_s, 0);
        }catch(Exception ex){
            first_add = 0;
            sp.edit().putLong("first_add_" + real_s, 0).commit();
        }
        int curr_add = sp.getInt("curr_add_" + real_s, 0);
        long hour = 60 * 60 * 1000;
        // abs keeps a clock that moved backwards from giving a negative difference.
        long diff = Math.abs(System.currentTimeMillis() - first_add);
        if (diff >= hour) {
            sp.edit().putLong("first_add_" + real_s, 0).commit();
            sp.edit().putInt("curr_add_" + real_s, 0).commit();
        } else {
            int max_add = 5;
            if (curr_add >= max_add) {
                // The message shows the time left in the window. For example, after five adds and
                // 40 minutes it shows the remaining 20 minutes (1,200,000 ms).
                String time = convertDate2(String.valueOf(hour - diff));
                showMessage(getResources().getString(R.string.add_limit) + " " + max_add + " " + getResources().getString(R.string.add_limit2) + "\n\n" + time);
                return;
            }
        }


        // Nothing is added when the pool is empty. If the pool is below zero, nothing is added and
        // no message is shown either.
        if (m > 0) {
            if (sp.getInt(real_s, 0) < 100) {
                // Shares whose name contains "duhnnae" stop at 1, and every other share stops at
                // 100.
                if(s.contains("duhnnae") && sp.getInt(real_s, 0)>0){
                    showMessage(getResources().getString(R.string.duhnnae_limit));
                }else {
                    sp.edit().putInt(real_s, sp.getInt(real_s, 0) + 1).commit();
                    sp.edit().putInt("remain_amount", sp.getInt("remain_amount", 100) - 1).commit();
                    // The window opens on the first add only. Later adds inside the hour keep the
                    // original start.
                    if (sp.getLong("first_add_" + real_s, 0) == 0) {
                        sp.edit().putLong("first_add_" + real_s, System.currentTimeMillis()).commit();
                    }
                    // Only adds that leave the share positive count toward the hourly limit.
                    // Raising a negative share back toward zero resets the count.
                    if (sp.getInt(real_s, 0) > 0) {
                        sp.edit().putInt("curr_add_" + real_s, sp.getInt("curr_add_" + real_s, 0) + 1).commit();
                    } else {
                        sp.edit().putInt("curr_add_" + real_s, 0).commit();
                    }
                }
            }
        } else if (m==0){
            showMessage(getResources().getString(R.string.no_energy_left));
        }

        if(txt!=null) {
            int ring_id = sp.getInt("curr_ring", 1);
            int amu_id = sp.getInt("curr_amu", 1);
            int temp = UtilMethods.getMagicItemBonus(magic_items,"ring" + ring_id, s)+UtilMethods.getMagicItemBonus(magic_items,"amu" + amu_id, s);
            int temp2 = sp.getInt(real_s, 0);
            txt.setText(String.valueOf(temp2 + temp) + "%");
            if (temp2 + temp < 0) {
                txt.setTextColor(getResources().getColor(R.color.red));
                if (txt.getAnimation() == null) {
                    txt.startAnimation(get_animation());
                }
            } else {
                if (temp==0&&temp==0){
                    txt.setTextColor(getResources().getColor(R.color.yellow));
                }else{
                    txt.setTextColor(getResources().getColor(R.color.orange));
                }
                if (txt.getAnimation() != null) {
                    txt.clearAnimation();
                }
            }
        }

        refreshAmountLeft();
    }

    /**
     * Four rune slots are stored as "curr_rune1".."curr_rune4". An empty string marks a free slot,
     * otherwise the slot holds the category it is assigned to. Element and spell dialogs have no
     * runes.
     */
    public void set_curr_rune(final String rune_category, final View dialogView){
        if (rune_category.equals("element") || rune_category.contains("spell")){
            dialogView.findViewById(R.id.layout_runes).setVisibility(View.GONE);
            return;
        }

        boolean is_curr = false;
        ImageView rune_selected = null;
        int position_selected = 0;
        for (int i = 1; i <= 4; i++) {
            ImageView rune = (ImageView) dialogView.findViewById(getResources().getIdentifier("rune" + i, "id", getPackageName()));
            if (sp.getString("curr_rune" + i, "").equals("")) { //not selected
                rune.setVisibility(View.VISIBLE);
            } else {
                if (sp.getString("curr_rune" + i, "").equals(rune_category)) { //is selected
                    ImageView framework = ((ImageView) dialogView.findViewById(R.id.framework));
                    framework.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("framework" + String.valueOf(i), "drawable", getPackageName())));

                    framework.setVisibility(View.VISIBLE);
                    RelativeLayout layoutDialog = ((RelativeLayout) dialogView.findViewById(R.id.layoutDialog));
                    framework.setMaxHeight(layoutDialog.getHeight());
                    is_curr = true;
                    rune_selected = framework;
                    position_selected = i;
                } else {
                    rune.setVisibility(View.GONE);
                }
            }

            final int curr = i;
            rune.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The info message appears on the first rune click only. A long press shows it
                    // every time.
                    if (!sp.getBoolean("rune_shown", false)) {
                        sp.edit().putBoolean("rune_shown", true).commit();
                        showMessage(getResources().getString(R.string.power_runes_info));
                    }
                    // A click toggles this slot between free and this category, then the whole
                    // rune view is redrawn from the stored state.
                    if (sp.getString("curr_rune" + curr, "").equals(rune_category)) { //it was selected
                        sp.edit().putString("curr_rune" + curr, "").commit();
                    } else {
                        sp.edit().putString("curr_rune" + curr, rune_category).commit();
                    }
                    set_curr_rune(rune_category, dialogView);
                }
            });
            rune.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMessage(getResources().getString(R.string.power_runes_info));
                    return false;
                }
            });
        }

        // If this category holds a rune, only that slot stays visible. If it holds none, every
        // free slot is visible.
        for (int i = 1; i <= 4; i++) {
            ImageView rune = (ImageView) dialogView.findViewById(getResources().getIdentifier("rune" + i, "id", getPackageName()));
            if (!is_curr && sp.getString("curr_rune" + i, "").equals("")) {
                rune.setVisibility(View.VISIBLE);
            } else if (i == position_selected) {
                rune.setVisibility(View.VISIBLE);
                if (rune_selected!=null && sp.getBoolean("s_allow_animations",true)) {
                    new AnimationDuhnn();
                    // Uses random values in the ranges 500–1499, 5–10 and 1000–1999, so each
                    // opening moves a little differently.
                    AnimationDuhnn.animate_move_lateral2(rune_selected, new Random().nextInt(1000) + 500, new Random().nextInt(6) + 5, new Random().nextInt(1000) + 1000);
                }
            }else{
                rune.setVisibility(View.GONE);
            }
        }
        boolean free_slot = check_free_rune();

        LinearLayout layout_runes = ((LinearLayout) dialogView.findViewById(R.id.layout_runes));
        // With no rune assigned to this category, the frame is hidden and its animation is
        // cancelled.
        if (!is_curr){ //not current frame available
            ImageView rune = (ImageView) dialogView.findViewById(R.id.framework);
            rune.setVisibility(View.GONE);
            if (rune.getAnimation()!=null) {
                rune.getAnimation().cancel();
            }
        }
        // Runes are offered only for a power with a nonzero share. They are also hidden when all
        // four slots are taken by other categories.
        if (sp.getInt("share_"+rune_category,0)==0){
            layout_runes.setVisibility(View.GONE);
        }else {
            if (!free_slot && !is_curr) {
                layout_runes.setVisibility(View.GONE);
            } else {
                layout_runes.setVisibility(View.VISIBLE);
            }
        }

    }

}
