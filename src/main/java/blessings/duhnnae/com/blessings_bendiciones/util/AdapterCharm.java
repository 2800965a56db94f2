/*
 * Renders each Charm as a list row with the dream.ttf font and a background drawable looked up by
 * the charm's img_txt name. Tapping a row saves the choice in default SharedPreferences and hands
 * control to the hosting activity, which is cast to MainActivity and so must be one. Charms with a
 * charm_id of 100 or more also get an edit button. That button opens a dialog whose saved text is
 * stored in preferences under a key built from that id.
 */
package blessings.duhnnae.com.blessings_bendiciones.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import blessings.duhnnae.com.blessings_bendiciones.MainActivity;
import blessings.duhnnae.com.blessings_bendiciones.R;
import blessings.duhnnae.com.blessings_bendiciones.UtilMethods;
import blessings.duhnnae.com.blessings_bendiciones.localdb.Charm;

import java.util.ArrayList;

public class AdapterCharm extends ArrayAdapter<Charm> {
    int type;
    String tag = "com.duhnnae.blessings";
    private final Activity activity;
    /**
     * The same list is handed to the superclass, and getView indexes it by position.
     */
    private ArrayList<Charm> items;
    LayoutInflater inflater;
    SharedPreferences sp;
    private Typeface tf;
    private Typeface typeface;


    public AdapterCharm(Activity activity, ArrayList<Charm> items) {
        super(activity, R.layout.list_charm, items);

        this.activity = activity;
        this.items = items;
        // The font is loaded once per adapter, and typeface points at that same object.
        this.tf = Typeface.createFromAsset(activity.getAssets(), "dream.ttf");
        this.typeface = this.tf;
        sp = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Each call inflates a fresh row, so the listeners and visibility set below always start
        // from the layout's defaults.
        inflater = activity.getLayoutInflater();

        View rowView = inflater.inflate(R.layout.list_charm, null);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.list_item);
        txtTitle.setText(items.get(position).charm);
        txtTitle.setTypeface(this.typeface);

        /* Load the charm background image */
        try {
            ImageView imageView = (ImageView) rowView.findViewById(R.id.list_img);
            // getIdentifier resolves the name at run time, for example papyr2 to its drawable id.
            // An unknown name yields 0, getDrawable then throws, and the catch leaves the layout's
            // own image in place.
            int drawableResourceId = activity.getResources().getIdentifier(this.items.get(position).img_txt, "drawable", activity.getPackageName());
            imageView.setImageDrawable(activity.getResources().getDrawable(drawableResourceId));
        }catch(Exception e){

        }

        //Set click listener in the entire row
        rowView.findViewById(R.id.list_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Set curr charm
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("charm_change",true).commit();
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("curr_charm",position).commit();
                ((MainActivity) activity).updateCharm();
                //Close dialog
                ((MainActivity) activity).dismissDialog();
                //Show the charm in the main screen
                ((MainActivity)activity).showCharm(position);

            }
        });

        /*If user charm, display edit button */
        if(this.items.get(position).charm_id >= 100){
            // The threshold of 100 is what marks a user charm here; rows below it leave the edit
            // button as the layout defines it.
            rowView.findViewById(R.id.edit_charm).setVisibility(View.VISIBLE);

            // Set click listener on the edit button
            rowView.findViewById(R.id.edit_charm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Prompt the user
                    showDialogEditCharm(items.get(position));

                }
            });

        }

        // The last row drops its separator line.
        if(position == this.items.size() - 1){
            rowView.findViewById(R.id.separator).setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * Closes the charm list first, then shows a full-height dialog pre-filled with the charm text.
     * Saving needs at least three characters; shorter text shows the charm_low message and keeps
     * the dialog open. The Charm object itself is not changed.
     */
    public void showDialogEditCharm(final Charm c){
        final Typeface tf;
        tf = UtilMethods.getDefaultTypeface(activity);
        ((MainActivity) activity).dismissDialog();
        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.custom_dialog_add_charm);
        dialog.setCanceledOnTouchOutside(true);

        final EditText dialogDreamBody = (EditText) dialog.findViewById(R.id.dialogDreamBody);
        dialogDreamBody.setTypeface(tf);
        dialogDreamBody.setText(c.charm);

        TextView add_txt = (TextView) dialog.findViewById(R.id.add_txt);
        add_txt.setTypeface(tf);

        ImageView i = (ImageView) dialog.findViewById(R.id.close_dialog);
        i.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        View addDream = dialog.findViewById(R.id.add_charm);
        addDream.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                String dream_body = dialogDreamBody.getText().toString();

                if(dream_body.length() > 2){

                    // The text is saved under curr_u_charm plus the id, for example
                    // curr_u_charm101 for id 101. curr_charm is then set to the id, not to a list
                    // position as the row click does.
                    int c_id = c.charm_id;

                    //Save the user dream
                    sp.edit().putString("curr_u_charm"+c_id,dream_body).commit();
                    //Set last dream added
                    sp.edit().putInt("curr_charm",c_id).commit();

                    // A failure to dismiss is ignored, so the edited charm is still shown.
                    try {
                        dialog.dismiss();
                    }catch (Exception e){}

                    ((MainActivity)activity).showCharm(c.charm_id);

                }else{
                    ((MainActivity)activity).showMessage(activity.getResources().getString(R.string.charm_low));
                }


            }
        });
        dialog.show();
    }
}
