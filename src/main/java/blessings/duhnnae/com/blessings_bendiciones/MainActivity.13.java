package blessings.duhnnae.com.blessings_bendiciones;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import blessings.duhnnae.com.blessings_bendiciones.util.CallPhpServer;
import blessings.duhnnae.com.blessings_bendiciones.util.MagicItem;
import com.unity3d.ads.IUnityAdsInitializationListener;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener {
    Activity activity;
    boolean premium;
    SharedPreferences sp;
    HashMap<String, MagicItem> magic_items = null;
    public static String folder = "https://files.example/blessings/";

    public void showDialogChooseSwitch(String type_bless) {

        hideDialog();
        if(!CallPhpServer.isOnline(activity)){showMessage(getResources().getString(R.string.check_connex));}
        else {
            String choose_val = "choose_"+type_bless;
            int curr_num=6;
            String curr_title = getResources().getString(getResources().getIdentifier(choose_val, "string", getPackageName()));
            View view=createDialog("custom_dialog_list");
            sp.edit().putString("curr_page","choose").commit();
            //close_dialog
            ((ImageView) view.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show_inters();
                    dismissDialog();

                }
            });
            // Title
            TextView txt_title=(TextView)view.findViewById(R.id.dialogTitleSettings);
            Typeface face = UtilMethods.getDefaultTypeface(this);

            txt_title.setText(curr_title); txt_title.setTypeface(face, Typeface.BOLD);
            txt_title.setShadowLayer(4.5f, 2f, 2f, -1);


            // number of items for each type
            if(type_bless.equals("shield")){curr_num = 10;}else
            if(type_bless.equals("element")){curr_num = 12;}else
            if(type_bless.equals("plant")){curr_num = 8;}else
            if(type_bless.equals("candle")){curr_num = 10;}else
            if(type_bless.equals("planet")){curr_num = 12;}else
            if(type_bless.equals("ring")){curr_num = 12;}else
            if(type_bless.equals("amu")){curr_num = 12;}else
            if(type_bless.equals("mineral")){curr_num = 10;}else
            if(type_bless.equals("offer")){curr_num = 14;}

            premium=sp.getBoolean("unlock_unlock",false);

            int count;
            int length;

                GridLayout layout_grid= (GridLayout) view.findViewById(R.id.layout_grid);
                layout_grid.setColumnCount(2);

                for(count=1; count<=curr_num; count++) {
                  try {
                    sp.edit().putBoolean("unlock_"+type_bless+count, true).commit();
                    // define width of button
                    int width_button = (int) getResources().getDimensionPixelOffset(R.dimen.widthButton4);
                    int widthButtonModified = (int) getResources().getDimensionPixelOffset(R.dimen.widthButton2);
                    int heightButton = (int) getResources().getDimensionPixelOffset(R.dimen.widthButton);
                    int icon_button = (int) getResources().getDimensionPixelOffset(R.dimen.icon_button);
                    int paddingButtonModified = (int) getResources().getDimensionPixelOffset(R.dimen.paddingButton2);
                    int paddingButton = (int) getResources().getDimensionPixelOffset(R.dimen.paddingButton);

                    // 1st layout for item layout
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width_button, width_button);
                    if(type_bless.equals("ring") || type_bless.equals("amu")) params = new RelativeLayout.LayoutParams((int) (width_button*1.2), widthButtonModified);

                    params.setMargins(0, (int) paddingButton, 0, 0);

                    RelativeLayout curr_layout = new RelativeLayout(this);
                    curr_layout.setGravity(Gravity.CENTER);
                    curr_layout.setLayoutParams(params);

                    //RELATIVELAYOUT with icon.
                    ImageView imgview = new ImageView(this);
                    RelativeLayout.LayoutParams params_img = new RelativeLayout.LayoutParams(icon_button, icon_button);
                    params_img.setMargins( 0,0, 0, 0);
                    params_img.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    imgview.setLayoutParams(params_img);
                    imgview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    load_remote_img(folder+type_bless+count+".png", imgview);
                    curr_layout.addView(imgview);


                        if(type_bless.equals("ring") || type_bless.equals("amu")){
                            // Hashmap for short info preview
                            String short_info = UtilMethods.getMagicItemStats(magic_items, type_bless + count, activity);

                            // stats text only when there is something to show
                            if((length = short_info.length()) > 0){
                                TextView txt_title1 = new TextView(this);
                                RelativeLayout.LayoutParams params_title = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                params_title.addRule(12, -1);
                                params_title.addRule(14, -1);

                                txt_title1.setTypeface(face);
                                txt_title1.setMinLines(2);
                                params_title.setMargins(0, -paddingButton, 0, 0);

                                txt_title1.setLayoutParams(params_title);
                                txt_title1.setTextSize(0, (float) getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin));
                                txt_title1.setTextColor(getResources().getColor(R.color.white));
                                txt_title1.setShadowLayer(4.0f, 1,1, Color.BLACK);
                                txt_title1.setText(short_info);
                                curr_layout.addView(txt_title1);
                                txt_title1.bringToFront();
                                curr_layout.setBackground(getResources().getDrawable(R.drawable.back_item_sq));
                            }
                        }else{
                            // LAYOUT
                            if(type_bless.equals("element")){
                                String title = getResources().getString(getResources().getIdentifier("element_desc"+count, "string", getPackageName()));
                                if(title!=null) {
                                    TextView txt_title1 = new TextView(this);
                                    RelativeLayout.LayoutParams params_title = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    params_title.setMargins(0, paddingButton, 0, 0);
                                    params_title.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                                    params_title.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                                    txt_title1.setGravity(Gravity.CENTER);
                                    txt_title1.setTypeface(face);
                                    txt_title1.setLayoutParams(params_title);
                                    txt_title1.setTextSize(0, (float) getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin));
                                    txt_title1.setTextColor(getResources().getColor(R.color.yellow));
                                    txt_title1.setShadowLayer(3.5f, 2f, 2f, -1);
                                    txt_title1.setText(title);
                                    curr_layout.addView(txt_title1);
                                    txt_title1.bringToFront();
                                }
                            }

                            // planets keep no background
                            if(type_bless.equals("offer")) curr_layout.setBackground(getResources().getDrawable(R.drawable.back_item5));
                            else if(type_bless.equals("shield")) curr_layout.setBackground(getResources().getDrawable(R.drawable.back_item_sq2));
                            else if(!type_bless.equals("planet")) curr_layout.setBackground(getResources().getDrawable(R.drawable.back_item3));

                        }


                    layout_grid.addView(curr_layout);

                    //LISTENER for imgview for each item.
                    final int curr_item = count;
                    imgview.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            change_protection(type_bless, curr_item);
                        }
                    });
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                }

            view.findViewById(R.id.buy_premium).setVisibility(View.GONE);
        displayAd(view);
        }
    }
}
