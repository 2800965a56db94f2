/*
 * Adapts a list of Blessing records into list rows that show each message in the dream.ttf font.
 * Tapping the text opens a full-height dialog with the whole message, and the share icon sends it
 * as plain text through a chooser. When the adapter's type is 0, the delete icon removes the
 * record through DbHandler and asks the hosting ListBlessings activity to repopulate from every
 * stored record. The activity must therefore be a ListBlessings whenever type is 0.
 */
package blessings.duhnnae.com.blessings_bendiciones.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import blessings.duhnnae.com.blessings_bendiciones.ListBlessings;
import blessings.duhnnae.com.blessings_bendiciones.R;
import blessings.duhnnae.com.blessings_bendiciones.localdb.Blessing;
import blessings.duhnnae.com.blessings_bendiciones.localdb.DbHandler;

import java.util.ArrayList;

public class CustomAdapter extends ArrayAdapter<Blessing> {
    private final Activity activity;
    private ArrayList<Blessing> dreams = null;


    private Typeface typeface;
    private Typeface tf ;
     private int width;
    String tag = "com.example.blessings";

    LayoutInflater inflater;

    private int selectedView = -1;
    ArrayList<Blessing> selectedDreams = new ArrayList<Blessing>();
    SharedPreferences sp;
    /**
     * Only the value 0 turns on the delete icon's handler.
     */
    int type;

    public CustomAdapter(Activity activity, ArrayList<Blessing> dreamsList, int type){
        super(activity, R.layout.list_image, dreamsList);
        this.activity = activity;
        this.dreams = dreamsList;
        // The font is loaded from assets once per adapter and reused for every row and dialog.
        tf = Typeface.createFromAsset(activity.getAssets(),"dream.ttf");
        this.typeface = tf;
        sp = PreferenceManager.getDefaultSharedPreferences(activity);
        this.type = type;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        inflater = activity.getLayoutInflater();


        // A new row is inflated on every call, so nothing carries over from a recycled view.
        View row = inflater.inflate(R.layout.list_image, null);
        row.setBackgroundColor(Color.WHITE);
        TextView text = (TextView) row.findViewById(R.id.listTV);
        text.setTextColor(Color.BLACK);
        text.setText(dreams.get(position).getMessage());
        text.setTypeface(tf);
        text.setOnClickListener(new View.OnClickListener() {
            // The position is captured so each listener opens the message of its own row.
            final int pos = position;

            @Override
            public void onClick(View v) {
                showDream(pos);
            }
        });

        ImageView shareImg = (ImageView) row.findViewById(R.id.listImgShare);
        shareImg.setOnClickListener(new View.OnClickListener() {
            final int pos = position;

            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text is the message, then " - ", then the viewdIn string resource.
                String shareBody = dreams.get(pos).getMessage()+" - "+  activity.getResources().getString(R.string.viewdIn);

                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                activity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });

        // For other types, the delete icon gets no click handler.
        if (type == 0){
            ImageView delImg = (ImageView) row.findViewById(R.id.listImgDel);
            delImg.setOnClickListener(new View.OnClickListener() {
                final int pos = position;

                @Override
                public void onClick(View v) {
                    DbHandler db = new DbHandler(activity);
                    // After the delete, the list is rebuilt from every stored record rather than
                    // by removing the single entry.
                    db.deleteBlessing(dreams.get(pos));
                    ((ListBlessings) activity).populateList(db.getAllDreams(), type);
                }
            });
        }

        return row;

    }


    /**
     * The dialog closes on a tap outside it or on the OK button.
     */
    private void showDream(int position) {
        final Dialog dialog = new Dialog(this.activity, R.style.FullHeightDialog);

        dialog.setContentView(R.layout.custom_dialog_view_dream);
        dialog.setCanceledOnTouchOutside(true);
        TextView dialogTV = (TextView) dialog.findViewById(R.id.dialogDreamBody);
        dialogTV.setTypeface(tf);

        dialogTV.setText(dreams.get(position).getMessage());
        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOk);
        dialogButton.setTypeface(tf);
        dialogButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
