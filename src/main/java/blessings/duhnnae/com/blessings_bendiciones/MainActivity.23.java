package blessings.duhnnae.com.blessings_bendiciones;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.unity3d.ads.IUnityAdsInitializationListener;

/**
 * Hosts the companion and heart pickers. The choices are kept in SharedPreferences under
 * selected_compa, selected_heart and size_heart, so they persist between launches.
 */
public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener {

    Activity activity;
    SharedPreferences sp;
    Dialog dialog;

    public void chooseCompanion(final View prev_dialog){

        final Typeface selected_type = UtilMethods.getDefaultTypeface(activity);
        final Typeface awesomeTypeface = UtilMethods.getAwesomeTypeface(activity);

        // Kept in the dialog field so the close button and the grid clicks can dismiss it.
        dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.getWindow().getDecorView().setSystemUiVisibility(6);
        dialog.setContentView(R.layout.dialog_choose_compa);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getDecorView();
        // curr_page records which dialog is open; each picker writes its own value when it opens.
        sp.edit().putString("curr_page","dialog_ch_compa").commit();

        //set dialog title
        TextView tvTitle = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
        tvTitle.setTypeface(selected_type, Typeface.BOLD);
        tvTitle.setShadowLayer(4, 1,1, activity.getResources().getColor(R.color.yellow));


        ImageView closeDialogPic = (ImageView) dialog.findViewById(R.id.close_dialog);
        closeDialogPic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Reads the field at click time, so it dismisses whatever dialog the field holds
                // then.
                if (dialog!=null){
                    dialog.dismiss();
                }
            }
        });

        //fill the grid with one image per companion
        GridLayout gridLayout = (GridLayout) dialog.findViewById(R.id.grid_layout);

        int height_ad = activity.getResources().getDimensionPixelOffset(R.dimen.height_ad);
        int paddingButton = activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton);

        // Half the padding goes on each side, so with 16px the cell keeps height_ad minus 16px for
        // the picture.
        paddingButton = paddingButton / 2;

        // Companions are numbered 1 to 15, so drawables c_compa1 to c_compa15 must exist. A
        // missing name makes getDrawable throw while the dialog is being built.
        for(int i=1;i<=15;i++){

            ImageView imageView = new ImageView(activity);
            // Cells are square, height_ad by height_ad, for both the companion and heart grids.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(height_ad, height_ad));

            imageView.setPadding(paddingButton, paddingButton, paddingButton, paddingButton);

            Drawable drawable = getResources().getDrawable(getResources().getIdentifier("c_compa" + i, "drawable", getPackageName()));
            imageView.setImageDrawable(drawable);

            // The listener needs a fixed copy of the loop index; i itself keeps changing until the
            // loop ends.
            final int finalI = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Committed synchronously so the reads of selected_compa below already see the
                    // new value.
                    sp.edit().putInt("selected_compa", finalI).commit();

                    //set header companion
                    ((ImageView) findViewById(R.id.button_companion)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("c_compa"+ sp.getInt("selected_compa",0),"drawable", getPackageName())));

                    //set companion in prev dialog
                    ((ImageView) prev_dialog.findViewById(R.id.image_angel)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("c_compa"+ sp.getInt("selected_compa",0),"drawable", getPackageName())));

                    ((TextView) prev_dialog.findViewById(R.id.companion_info)).setText(getResources().getString(getResources().getIdentifier("companion_info"+ sp.getInt("selected_compa",0),"string", getPackageName())));

                    //reset last phrase
                    sp.edit().putString("curr_chat_phrase","").commit();

                    if (dialog!=null){
                        dialog.dismiss();
                    }


                }
            });
            gridLayout.addView(imageView);

        }

        dialog.show();



    }

    public void chooseHeart(){

        final Typeface selected_type = UtilMethods.getDefaultTypeface(activity);
        final Typeface awesomeTypeface = UtilMethods.getAwesomeTypeface(activity);

        // This reuses the companion picker layout; the title text and the heart phrase and heart
        // size rows are set up below to turn it into the heart picker.
        View parentLayout = createDialog("dialog_choose_compa");

        sp.edit().putString("curr_page","dialog_ch_heart").commit();

        //set dialog title
        TextView tvTitle = (TextView) parentLayout.findViewById(R.id.dialogTitleSettings);
        tvTitle.setTypeface(selected_type, Typeface.BOLD);
        tvTitle.setText(R.string.choose_heart);

        tvTitle.setShadowLayer(4.5f, 2,2, Color.YELLOW);


        ImageView closeDialogPic = (ImageView) parentLayout.findViewById(R.id.close_dialog);
        closeDialogPic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideDialog();
                show_inters_new();

            }
        });

        //set extra part
        String navi_phrase = sp.getString("curr_heart_phrase","");
        // The phrase row stays hidden unless a non-empty heart phrase is stored.
        if (navi_phrase!=null && navi_phrase.length()>0){

            parentLayout.findViewById(R.id.linear_heart_phrase).setVisibility(View.VISIBLE);

            TextView tv_heart_phrase = ((TextView) parentLayout.findViewById(R.id.tv_title_3));
            tv_heart_phrase.setTypeface(selected_type);
            tv_heart_phrase.setText(String.valueOf(navi_phrase));
        }


        //fill the grid with one image per heart
        GridLayout gridLayout = (GridLayout) parentLayout.findViewById(R.id.grid_layout);

        int height_ad = activity.getResources().getDimensionPixelOffset(R.dimen.height_ad);
        int paddingButton = activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton);

        paddingButton = paddingButton / 2;

        // Hearts run 1 to 12 and need drawables heart_mood1 to heart_mood12.
        for(int i=1;i<=12;i++){

            ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(height_ad, height_ad));

            imageView.setPadding(paddingButton, paddingButton, paddingButton, paddingButton);

            Drawable drawable = getResources().getDrawable(getResources().getIdentifier("heart_mood" + i, "drawable", getPackageName()));
            imageView.setImageDrawable(drawable);

            final int finalI = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //hearts above 9 are premium only
                    if (!isAdFreeActive(activity) && sp.getBoolean("valid_country",true) && finalI>9){

                        showCustomToast(getResources().getString(R.string.available_premium));
                    }
                    else{
                        // Stored before the header is refreshed, because the header reads the
                        // value back from preferences.
                        sp.edit().putInt("selected_heart", finalI).commit();

                        //set heart header
                        ((ImageView) findViewById(R.id.button_heart)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("heart_mood" + sp.getInt("selected_heart",0),"drawable", getPackageName())));

                        hideDialog();

                    }
                }
            });

            // This must stay the same test as the click check above, so that exactly the refused
            // hearts are dimmed to 0.7 alpha.
            if (!isAdFreeActive(activity) && sp.getBoolean("valid_country",true) && i>9){
                imageView.setAlpha(0.7f);
            }

            gridLayout.addView(imageView);

        }

        //heart size
        parentLayout.findViewById(R.id.linear_heart_size).setVisibility(View.VISIBLE);

        //init
        ((TextView) parentLayout.findViewById(R.id.title_2)).setShadowLayer(4, 1,1, Color.YELLOW);
        ((TextView) parentLayout.findViewById(R.id.title_2)).setTypeface(selected_type);

        ((ImageView) parentLayout.findViewById(R.id.heart_small)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("heart_mood" + sp.getInt("selected_heart",1),"drawable", getPackageName())));
        ((ImageView) parentLayout.findViewById(R.id.heart_mid)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("heart_mood" + sp.getInt("selected_heart",1),"drawable", getPackageName())));
        ((ImageView) parentLayout.findViewById(R.id.heart_big)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("heart_mood" + sp.getInt("selected_heart",1),"drawable", getPackageName())));

        // Each size button stores 1, 2 or 3 under size_heart, resizes the header heart straight
        // away, then closes the dialog.
        parentLayout.findViewById(R.id.heart_small).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putInt("size_heart",1).commit();

                update_heart_size();
                hideDialog();
            }
        });

        parentLayout.findViewById(R.id.heart_mid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putInt("size_heart",2).commit();

                update_heart_size();
                hideDialog();
            }
        });

        parentLayout.findViewById(R.id.heart_big).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putInt("size_heart",3).commit();

                update_heart_size();
                hideDialog();
            }
        });
    }

    public void update_heart_size(){
        try{
            // A missing size counts as 2. Size 1 uses play_button_dimen, 3 uses widthButton9, and
            // any other value, 2 included, uses icon_button2.
            int size_heart = sp.getInt("size_heart",2);
            View play_button = (View) findViewById(R.id.button_heart);
            ViewGroup.LayoutParams params = play_button.getLayoutParams();

            int layout_size = activity.getResources().getDimensionPixelOffset(R.dimen.icon_button2);

            if (size_heart==1){
                layout_size = activity.getResources().getDimensionPixelOffset(R.dimen.play_button_dimen);
            }
            else if (size_heart==3){
                layout_size = activity.getResources().getDimensionPixelOffset(R.dimen.widthButton9);
            }


            params.width = layout_size;
            params.height = layout_size;
            play_button.setLayoutParams(params);


        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showCompanion() {
        final Typeface type = UtilMethods.getDefaultTypeface(activity);
        final Typeface typeI = UtilMethods.getAwesomeTypeface(activity);

        View parentLayout = createDialog("dialog_companion");

        sp.edit().putString("curr_page","dialog_compa").commit();

        sp = PreferenceManager.getDefaultSharedPreferences(this);

        //set dialog title
        TextView tvTitle = (TextView)parentLayout.findViewById(R.id.dialogTitleSettings);
        tvTitle.setTypeface(typeI, Typeface.BOLD);

        //set dialog body
        TextView editTextBody = (TextView)parentLayout.findViewById(R.id.editTextBody);
        editTextBody.setTypeface(type, Typeface.BOLD);

        editTextBody.setText(getResources().getString(R.string.set_companion));
        editTextBody.setShadowLayer(4.5f, 2,2, Color.YELLOW);



        ImageView closeDialogPic = (ImageView) parentLayout.findViewById(R.id.close_dialog);
        closeDialogPic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                show_inters_new();
                dismissDialog();

            }
        });



        //picture
        int curr_compa = sp.getInt("selected_compa",0);
        ((ImageView) parentLayout.findViewById(R.id.image_angel)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("c_compa"+ curr_compa,"drawable", getPackageName())));

        //info
        ((TextView) parentLayout.findViewById(R.id.companion_info)).setTypeface(type);
        ((TextView) parentLayout.findViewById(R.id.companion_phrase)).setTypeface(type);
        ((TextView) parentLayout.findViewById(R.id.companion_info)).setText(getResources().getString(getResources().getIdentifier("companion_info"+ curr_compa,"string", getPackageName())));

        //phrase
        String navi_phrase = sp.getString("curr_companion_phrase","");
        // Falls back from the companion phrase to the counsel phrase; if both are empty the phrase
        // view is hidden.
        if (navi_phrase.length()==0){
            navi_phrase = sp.getString("curr_counsel_phrase","");
        }

        if (navi_phrase.length()>0){
            ((TextView) parentLayout.findViewById(R.id.companion_phrase)).setText(String.valueOf("\""+navi_phrase+"\""));
        }
        else{
            ((TextView) parentLayout.findViewById(R.id.companion_phrase)).setVisibility(View.GONE);
        }

        //spell
        parentLayout.findViewById(R.id.spell_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //reset
                sp.edit().putString("curr_companion_phrase","").commit();

                //reset
                sp.edit().putLong("last_companion_phrase",0).commit();

                // The companion phrase was just cleared, so only the counsel phrase can be shown
                // now.
                String navi_phrase = sp.getString("curr_counsel_phrase","");

                if (navi_phrase.length()>0){
                    ((TextView) parentLayout.findViewById(R.id.companion_phrase)).setText(String.valueOf("\""+navi_phrase+"\""));
                }
                else{
                    ((TextView) parentLayout.findViewById(R.id.companion_phrase)).setVisibility(View.GONE);
                }

                int selected_compa = sp.getInt("selected_compa",0);
                // The index cycles through 0 to 15: right from 15 wraps to 0 and left from 0 wraps
                // to 15. So, besides the 15 grid entries, index 0 must also have c_compa0 and
                // companion_info0 resources, because getIdentifier returns 0 for an unknown name
                // and loading id 0 throws.
                if (selected_compa<15){
                    selected_compa++;
                    sp.edit().putInt("selected_compa",selected_compa).commit();
                }
                else{
                    sp.edit().putInt("selected_compa",0).commit();
                }

                // Changing companion clears the stored chat phrase, the same as picking one from
                // the grid.
                sp.edit().putString("curr_chat_phrase","").commit();

                //update info
                ((TextView) parentLayout.findViewById(R.id.companion_info)).setText(getResources().getString(getResources().getIdentifier("companion_info"+ sp.getInt("selected_compa",0),"string", getPackageName())));

                //set top image
                ((ImageView) parentLayout.findViewById(R.id.image_angel)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("c_compa"+ sp.getInt("selected_compa",0),"drawable", getPackageName())));

                //set top companion
                ((ImageView) findViewById(R.id.button_companion)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("c_compa"+ sp.getInt("selected_compa",0),"drawable", getPackageName())));

            }
        });

        parentLayout.findViewById(R.id.spell_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //reset
                sp.edit().putString("curr_companion_phrase","").commit();

                //reset
                sp.edit().putLong("last_companion_phrase",0).commit();

                String navi_phrase = sp.getString("curr_counsel_phrase","");

                if (navi_phrase.length()>0){
                    ((TextView) parentLayout.findViewById(R.id.companion_phrase)).setText(String.valueOf("\""+navi_phrase+"\""));
                }
                else{
                    ((TextView) parentLayout.findViewById(R.id.companion_phrase)).setVisibility(View.GONE);
                }

                int selected_compa = sp.getInt("selected_compa",0);
                // Mirror of the right arrow: 0 wraps to 15, so both arrows stay inside the same
                // 0..15 range.
                if (selected_compa>=1){
                    selected_compa--;
                    sp.edit().putInt("selected_compa",selected_compa).commit();
                }
                else{
                    sp.edit().putInt("selected_compa",15).commit();
                }

                sp.edit().putString("curr_chat_phrase","").commit();

                //update info
                ((TextView) parentLayout.findViewById(R.id.companion_info)).setText(getResources().getString(getResources().getIdentifier("companion_info"+ sp.getInt("selected_compa",0),"string", getPackageName())));

                //set top image
                ((ImageView) parentLayout.findViewById(R.id.image_angel)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("c_compa"+ sp.getInt("selected_compa",0),"drawable", getPackageName())));

                //set top companion
                ((ImageView) findViewById(R.id.button_companion)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("c_compa"+ sp.getInt("selected_compa",0),"drawable", getPackageName())));

            }
        });

        parentLayout.findViewById(R.id.spell_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The companion dialog view is passed in so the picker can update its picture and
                // info text in place.
                chooseCompanion(parentLayout);

            }
        });

        parentLayout.findViewById(R.id.button_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                createDialogMaster();
            }
        });

        String curr_chat_start_phrase = sp.getString("curr_chat_start_phrase","");
        // The chat button only appears once a chat start phrase has been stored.
        if (curr_chat_start_phrase.length()>0){
            parentLayout.findViewById(R.id.button_chat).setVisibility(View.VISIBLE);
        }

        displayAd(parentLayout);

    }


}
