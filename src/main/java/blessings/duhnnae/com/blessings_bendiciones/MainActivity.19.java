package blessings.duhnnae.com.blessings_bendiciones;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.appcompat.app.AppCompatActivity;
import blessings.duhnnae.com.blessings_bendiciones.util.AnimationDuhnn;
import com.unity3d.ads.IUnityAdsInitializationListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class MainActivity extends AppCompatActivity  implements IUnityAdsInitializationListener{
    /**
     * Upper bound of the candle index. Videos are looked up by name as
     * video_candle1..video_candle<NUM_CANDLES>.
     */
    public static int NUM_CANDLES=9;
    Activity activity;
    int TIME_APPLE_FLOWER;
    int TIME_APPLE_FRUIT;
    int AMOUNT_TREE_POSITIONS;

    SharedPreferences sp;

    public void showCandle(){


        final Typeface typeffs = UtilMethods.getDefaultTypeface(activity);
        final Typeface typeffs_icon = UtilMethods.getAwesomeTypeface(activity);
        final View view_dialog = createDialog("dialog_candle2");
        sp.edit().putString("curr_page","candle").commit();
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        view_dialog.findViewById(R.id.icon_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCandleVidChoose();
            }
        });

        TextView dialogTitleSettings = (TextView) view_dialog.findViewById(R.id.dialogTitleSettings);
        dialogTitleSettings.setTypeface(typeffs_icon, Typeface.BOLD);
        dialogTitleSettings.setShadowLayer(2, 0, 0, Color.WHITE);

        dialogTitleSettings.setVisibility(View.VISIBLE);



        VideoView video_view = (VideoView) view_dialog.findViewById(R.id.videoViewCandle);
        int num_vid=sp.getInt("curr_sel_candle",1);
        String use_custom=sp.getString("custom_candle"+num_vid,"");
        // getIdentifier returns 0 when no raw resource has that name, so the index must match an
        // existing video.
        prepare_video(video_view,getResources().getIdentifier("video_candle"+num_vid, "raw", getPackageName()),0.4f);

        ((TextView)view_dialog.findViewById(R.id.editTextBody)).setTypeface(typeffs);




        ((ImageView)view_dialog.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_inters();
                dismissDialog();

            }
        });

        ((TextView)view_dialog.findViewById(R.id.energy_custom)).setTypeface(typeffs_icon);
        ((TextView)view_dialog.findViewById(R.id.energy_custom)).setText(String.valueOf(use_custom));
        view_dialog.findViewById(R.id.layout_custom_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-read here because the arrows change the selection after the dialog opened, so
                // the num_vid captured above can be stale.
                int num_vid=sp.getInt("curr_sel_candle",1);
                showDialogAsk("custom_candle"+num_vid,(TextView)view_dialog.findViewById(R.id.energy_custom));
            }
        });
        view_dialog.findViewById(R.id.arrow_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps forward. With the limit of 6, moving from 6 gives 7 > 6, so it returns to
                // 1.
                int new_vid_num=sp.getInt("curr_sel_candle",1)+1;
                // Without ad-free in a valid country only the first 6 candles are available
                if(new_vid_num>(isAdFreeActive(activity) || (!sp.getBoolean("valid_country",false)) ? NUM_CANDLES:6)){
                    new_vid_num=1;
                }
                // Committed before the video changes so every handler reading curr_sel_candle sees
                // the new index.
                sp.edit().putInt("curr_sel_candle",new_vid_num).commit();
                prepare_video(video_view,getResources().getIdentifier("video_candle"+new_vid_num, "raw", getPackageName()),0.4f);
                String use_custom=sp.getString("custom_candle"+new_vid_num,"");
                ((TextView)view_dialog.findViewById(R.id.energy_custom)).setText(String.valueOf(use_custom));

            }
        });
        view_dialog.findViewById(R.id.arrow_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int new_vid_num=sp.getInt("curr_sel_candle",1)-1;
                int request_candle_max_num= (isAdFreeActive(activity) || (!sp.getBoolean("valid_country",false)) ? NUM_CANDLES:6);
                // Wraps backward: from 1 this gives 0, which becomes the limit, 6 or NUM_CANDLES.
                if(new_vid_num<1){
                    new_vid_num=request_candle_max_num;
                }
                sp.edit().putInt("curr_sel_candle",new_vid_num).commit();
                prepare_video(video_view,getResources().getIdentifier("video_candle"+new_vid_num, "raw", getPackageName()),0.4f);
                String use_custom=sp.getString("custom_candle"+new_vid_num,"");
                ((TextView)view_dialog.findViewById(R.id.energy_custom)).setText(String.valueOf(use_custom));

            }
        });


    }


    public void showTree(){
        final Typeface typeffs = UtilMethods.getDefaultTypeface(activity);
        final Typeface typeffs_icon = UtilMethods.getAwesomeTypeface(activity);

        final View view_dialog = createDialog("dialog_tree");

        sp.edit().putString("curr_page","tree").commit();
        sp = PreferenceManager.getDefaultSharedPreferences(this);



        TextView dialogTitleSettings = (TextView) view_dialog.findViewById(R.id.dialogTitleSettings);
        dialogTitleSettings.setTypeface(typeffs_icon, Typeface.BOLD);
        dialogTitleSettings.setVisibility(View.VISIBLE);
        dialogTitleSettings.setShadowLayer(5, 2, 2, Color.BLACK);


        ((TextView)view_dialog.findViewById(R.id.editTextBody)).setTypeface(typeffs,Typeface.BOLD);
        ((TextView)view_dialog.findViewById(R.id.editTextBody)).setShadowLayer(3.5f, 2, 2, Color.BLACK);

        VideoView video_view = (VideoView) view_dialog.findViewById(R.id.videoViewCandle);
        RelativeLayout layout=(RelativeLayout)findViewById(R.id.relLayoutMain);

        // The main layout's width is read at call time and is 0 if the layout has not been
        // measured yet. For a width of 1000 px the height is 1700, and fruit_container gets 1700 -
        // 1700/4 = 1275.
        int fruit_width=(layout.getWidth());
        int fruit_height=(int) (layout.getWidth()*1.7f);
        int padding=activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton2);
        int padding_butt=activity.getResources().getDimensionPixelOffset(R.dimen.widthButton4);
        apply_new_dimensions(view_dialog.findViewById(R.id.video_row), (fruit_width), (fruit_height));
        apply_new_dimensions(view_dialog.findViewById(R.id.layoutDialog), (fruit_width), (fruit_height));

        view_dialog.findViewById(R.id.layoutDialog).setPadding(0,0,0,0);
        findViewById(R.id.layout_dialog).setPadding(0,0,0,0);

        apply_new_dimensions(view_dialog.findViewById(R.id.card_video), (fruit_width-padding), (fruit_height-padding));
        apply_new_dimensions(view_dialog.findViewById(R.id.fruit_container), (fruit_width), (fruit_height-fruit_height/4));
        view_dialog.findViewById(R.id.card_video).setBackground(getResources().getDrawable(R.drawable.tree_back));

        // The video is padding larger than the layout size while the card is padding smaller, so
        // the video exceeds the card by 2*padding on each axis.
        apply_new_dimensions(view_dialog.findViewById(R.id.videoViewCandle), (fruit_width+padding), (fruit_height+padding));

        prepare_video(video_view,getResources().getIdentifier("vid_tree", "raw", getPackageName()),0.2f);

        ((ImageView)view_dialog.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_inters();
                dismissDialog();

            }
        });

        prepare_tree(view_dialog);




    }


    /**
     * Spreads eight items over random tree positions. Every position is cleared first, so exactly
     * eight end up non-empty. AMOUNT_TREE_POSITIONS must be at least 8, or get(6)/get(7) throws.
     * TIME_APPLE_FLOWER, TIME_APPLE_FRUIT and the paddingButton2 size must be positive, because
     * Random.nextInt throws on a bound of zero or less.
     */
    public void check_apple_tree(){
        sp.edit().putBoolean("apple_tree_set",false).commit();
        if(!sp.getBoolean("apple_tree_set",false)){
            sp.edit().putBoolean("apple_tree_set",true).commit();
            ArrayList<Integer> color_list=new ArrayList<Integer>();
            for(int i=1;i<=AMOUNT_TREE_POSITIONS;i++){
                sp.edit().putString("apple_tree_"+i,"").commit();
                color_list.add(i);
            }
            Collections.shuffle(color_list);
            Collections.shuffle(color_list);
            int flower1=color_list.get(0);
            int flower1b=color_list.get(1);
            int flower1c=color_list.get(6);
            int flower1d=color_list.get(7);

            int fruit1=color_list.get(2);
            int fruit2=color_list.get(3);

            int apple1=color_list.get(4);
            int apple2=color_list.get(5);
            int pad=activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton2);

            // Stored as "type-size-offset-time"
            sp.edit().putString("apple_tree_"+flower1,"flower-"+new Random().nextInt(3)+"-"+(new Random().nextInt(pad)*2)+"-"+(System.currentTimeMillis()+TIME_APPLE_FLOWER+(new Random().nextInt(TIME_APPLE_FLOWER)))).commit();
            sp.edit().putString("apple_tree_"+flower1b,"flower-"+new Random().nextInt(3)+"-"+(new Random().nextInt(pad)*2)+"-"+(System.currentTimeMillis()+TIME_APPLE_FLOWER+(new Random().nextInt(TIME_APPLE_FLOWER)))).commit();
            sp.edit().putString("apple_tree_"+flower1c,"flower-"+new Random().nextInt(3)+"-"+(new Random().nextInt(pad)*2)+"-"+(System.currentTimeMillis()+TIME_APPLE_FLOWER+(new Random().nextInt(TIME_APPLE_FLOWER)))).commit();
            sp.edit().putString("apple_tree_"+flower1d,"flower-"+new Random().nextInt(3)+"-"+(new Random().nextInt(pad)*2)+"-"+(System.currentTimeMillis()+TIME_APPLE_FLOWER+(new Random().nextInt(TIME_APPLE_FLOWER)))).commit();

            sp.edit().putString("apple_tree_"+fruit1,"fruit-"+new Random().nextInt(3)+"-"+(new Random().nextInt(pad)*2)+"-"+(System.currentTimeMillis()+TIME_APPLE_FRUIT+(new Random().nextInt(TIME_APPLE_FRUIT)))).commit();
            sp.edit().putString("apple_tree_"+fruit2,"fruit-"+new Random().nextInt(3)+"-"+(new Random().nextInt(pad)*2)+"-"+(System.currentTimeMillis()+TIME_APPLE_FRUIT+(new Random().nextInt(TIME_APPLE_FRUIT)))).commit();

            // Apples get the current time, so they are already due when stored.
            sp.edit().putString("apple_tree_"+apple1,"apple-"+new Random().nextInt(3)+"-"+(new Random().nextInt(pad)*2)+"-"+((System.currentTimeMillis()))).commit();
            sp.edit().putString("apple_tree_"+apple2,"apple-"+new Random().nextInt(3)+"-"+(new Random().nextInt(pad)*2)+"-"+((System.currentTimeMillis()))).commit();

        }
    }

    /**
     * Fills the tree positions fruit_1..fruit_AMOUNT_TREE_POSITIONS, which must exist as ids in
     * the dialog layout. An empty stored string means no item at that position.
     */
    public void prepare_tree(View view_dialog){

        int pad1=activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton2);

        check_apple_tree();

        int def_padding=activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton2);
        int def_apple_padding=activity.getResources().getDimensionPixelOffset(R.dimen.icon_button2);
        for(int i=1;i<=AMOUNT_TREE_POSITIONS;i++){
            ImageView fruit_position=((ImageView)view_dialog.findViewById(getResources().getIdentifier("fruit_"+i, "id", getPackageName())));
            String fruit_content=sp.getString("apple_tree_"+i,"");
            if(fruit_content.length()>0){

                try{
                    // The cast requires each fruit_N view to sit in a TableRow. A wrong parent, or
                    // a malformed stored string, lands in the catch below, and only that position
                    // is skipped.
                    TableRow.LayoutParams params = (TableRow.LayoutParams) fruit_position.getLayoutParams();
                    params.width=def_apple_padding;
                    params.height=def_apple_padding;
                    fruit_position.setLayoutParams(params);
                    String[] fruit_categ=fruit_content.split("-");
                    int pad_sel=Integer.valueOf(fruit_categ[2]);
                    // Maps the size code to a scale: 0 -> 0.6, 1 -> 1, 2 -> 1.5.
                    float size_sel=Integer.valueOf(fruit_categ[1]);
                   if(size_sel==0f){
                       size_sel=0.6f;
                   }else if(size_sel==2f){
                       size_sel=1.5f;
                   }
                    // With pad1=10 and size code 2 this gives 10*1.5*1.5 = 22.5 -> 22, and a
                    // flower then gets 22*1.3 = 28. The view size stays icon_button2, so more
                    // padding leaves less room for the drawable.
                    int pad = (int)(pad1*size_sel*1.5f);
                    // The offset's parity picks the direction: even moves left and down, odd moves
                    // right and up.
                    if(pad_sel%2==0){
                        fruit_position.setX(fruit_position.getX()-pad_sel);
                    }else{
                        fruit_position.setX(fruit_position.getX()+pad_sel);
                    }

                    fruit_position.setPivotX(fruit_position.getWidth() / 2);
                    fruit_position.setRotationX( 0.5f);

                    if(pad_sel%2==0){
                        fruit_position.setY(fruit_position.getY()+pad_sel);
                    }else{
                        fruit_position.setY(fruit_position.getY()-pad_sel);
                    }

                    fruit_position.setPivotY(fruit_position.getHeight() / 2);
                    fruit_position.setRotationY( 0.5f);
                   fruit_position.setBackground(null);
                   fruit_position.setBackgroundColor(getResources().getColor(R.color.transparent));

                    if(fruit_categ[0].equals("flower")){
                        pad=(int) (pad*1.3f);
                        fruit_position.setImageDrawable(getResources().getDrawable(R.drawable.fruit_apple3));
                    }else if(fruit_categ[0].equals("fruit")){
                        fruit_position.setImageDrawable(getResources().getDrawable(R.drawable.fruit_apple2));
                    }else if(fruit_categ[0].equals("apple")){
                        fruit_position.setImageDrawable(getResources().getDrawable(R.drawable.fruit_apple));
                        // Apples ignore the stored size and always use the default padding.
                        pad=def_padding;
                    }
                    fruit_position.setPadding(pad,pad,pad,pad);
                    if(fruit_categ[0].equals("flower")){
                        // Both animation durations are random in [6000, 12000) ms. Flowers pass 20
                        // where other items pass 12.
                        new AnimationDuhnn().animate_spin3( fruit_position,20,new Random().nextInt(6000)+6000,new Random().nextInt(6000)+6000,def_padding);
                    }else{
                        new AnimationDuhnn().animate_spin3( fruit_position,12,new Random().nextInt(6000)+6000,new Random().nextInt(6000)+6000,def_padding);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }


            }else{

                fruit_position.setBackground(null);

                fruit_position.setBackgroundColor(getResources().getColor(R.color.transparent));


            }


        }

    }
    /**
     * With a single value the animator runs from the current translationY to position, which is an
     * absolute offset rather than a delta.
     */
    public void animate_move_down(View view,int position,int duration){
        ObjectAnimator animation1 = ObjectAnimator.ofFloat(view, "translationY", position);

        animation1.setDuration(duration);
        animation1.start();
    }
    /**
     * Width and height are in pixels. The view must already have layout params, since they are
     * read and modified, not created.
     */
    public void apply_new_dimensions(View view,int width,int height){
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height=height;
        view.setLayoutParams(params);
    }

    /**
     * Plays a raw video resource muted and looping at the given speed.
     */
    public void prepare_video(VideoView video_view, int res_id,float video_speed){
        final float video_speed_local=video_speed;
        String videoResName = "android.resource://" + getPackageName() + "/" + res_id;
        video_view.setVideoURI(Uri.parse(videoResName));

        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                // Volume 0 on both channels keeps the looping video silent.
                mp.setVolume(0,0);
                PlaybackParams myPlaybackParams = new PlaybackParams();
                myPlaybackParams.setSpeed(video_speed_local);
                mp.setPlaybackParams(myPlaybackParams);

            }
        });

        video_view.start();
    }



}
