/*
 * Starts looping spin, scale, sway and float animations on views, mixing ObjectAnimator property
 * animations with view Animation objects. Most loops use ReverseInterpolator2, which plays each
 * cycle backwards, so the from and to values passed in are reached in reverse order. animate_spin2
 * also hooks check_animation, which lets the speed_element preference change the spin duration or
 * stop the spin. Interpolator2 gives an ease-in-out curve to the float and fade in
 * animate_move_lateral2.
 */
package blessings.duhnnae.com.blessings_bendiciones.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.Random;

public class AnimationDuhnn {

    public static void animate_spin(View v, int speed, boolean same_angle){
        int rotate = 360;
        // Because ReverseInterpolator2 inverts progress, 0 to 360 actually turns from 360 down to
        // 0. When same_angle is true a coin flip may switch to 360 to 0, which then turns the
        // other way. Each turn takes speed ms and repeats without end.
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, View.ROTATION, 0, rotate);
        if(same_angle && (new Random()).nextBoolean()) {
            anim = ObjectAnimator.ofFloat(v, View.ROTATION, 360, 0);
        }
        anim.setDuration(speed);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new ReverseInterpolator2());
        anim.start();
    }

    public static void animate_size_X(View v, int speed, float min_chart_size){

        // Any running view animation is cancelled first, so calls do not stack.
        if(v.getAnimation() != null) {
            v.getAnimation().cancel();
        }

        // Only the width scales, looping between full width and min_chart_size; with no pivot
        // given it scales from the left edge.
        Animation scale = new ScaleAnimation(min_chart_size,1,1,1);
        scale.setFillAfter(true);
        scale.setRepeatCount(Animation.INFINITE);
        scale.setInterpolator(new ReverseInterpolator2());
        scale.setRepeatMode(Animation.REVERSE);
        scale.setDuration(speed);

        v.startAnimation(scale);
    }

    /**
     * Combines a centered pulse and a spin in a set that does not share interpolators, and both
     * wait offset ms before starting.
     */
    public static void animate_spin2(Activity activity, String type_view, View v, int speed_spin, int speed, int offset, float min_chart_size, boolean direction, boolean double_dir){
        Animation scale = new ScaleAnimation(min_chart_size,1,min_chart_size,1,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        scale.setFillAfter(true);
        scale.setRepeatCount(Animation.INFINITE);
        scale.setInterpolator(new ReverseInterpolator2());
        scale.setRepeatMode(Animation.REVERSE);
        scale.setDuration(speed);
        scale.setStartOffset(offset);

        // direction false gives 0 to 360 instead of 360 to 0, and the reversed interpolator flips
        // either one again; double_dir makes the spin swing back and forth instead of restarting.
        int dir1 = 360;
        int dir2 = 0;

        if(!direction){
            dir1 = 0;
            dir2 = 360;
        }

        Animation spin = new RotateAnimation(dir1, dir2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setFillAfter(true);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new ReverseInterpolator2());
        spin.setStartOffset(offset);
        if(double_dir){
            spin.setRepeatMode(Animation.REVERSE);
        }
        spin.setDuration(speed_spin);

        // Each callback re-reads the preference, so a new speed_element value replaces the spin
        // duration the next time a callback fires.
        spin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                check_animation(animation, activity, type_view, speed_spin);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                check_animation(animation, activity, type_view, speed_spin);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                check_animation(animation, activity, type_view, speed_spin);
            }
        });

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scale);
        animationSet.addAnimation(spin);

        v.startAnimation(animationSet);
    }

    /**
     * With RESTART instead of REVERSE, each cycle runs from full size down to min_chart_size, for
     * example 1 to 0.8, then jumps back to full size.
     */
    public static void animate_size(View v, int speed, float min_chart_size, int offset){
        Animation scale = new ScaleAnimation(min_chart_size,1,min_chart_size,1,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        scale.setFillAfter(true);
        scale.setRepeatCount(Animation.INFINITE);
        scale.setInterpolator(new ReverseInterpolator2());
        scale.setRepeatMode(Animation.RESTART);
        scale.setDuration(speed);
        scale.setStartOffset(offset);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scale);

        v.startAnimation(animationSet);
    }

    public static class ReverseInterpolator2 implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            // Maps progress t to 1 - t for t in 0..1: 0 gives 1, 0.25 gives 0.75 and 1 gives 0, so
            // animations run from their end values toward their start values.
            return Math.abs(input -1f);
        }
    }

    public static void check_animation(Animation animation, Activity activity, String type, int default_value){
        // Only element animations are adjusted. The preference falls back to default_value; 0
        // stops the animation, and any other value becomes the new duration in ms.
        if(type == "element") {
            int speed_element = PreferenceManager.getDefaultSharedPreferences(activity).getInt("speed_element", default_value);
            if (speed_element == 0) {
                animation.cancel();
            } else {
                animation.setDuration(speed_element);
            }
        }
    }

    public static void animate_spin3(View v, int angle, int speed_spin, int speed, int amount){
        // The pulse loops between 0.9 and 0.8 scale about the center while the rotation swings
        // between the two angles, and both reverse on each repeat.
        Animation scale = new ScaleAnimation(0.9f,0.8f,0.9f,0.8f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        scale.setFillAfter(true);
        scale.setRepeatCount(Animation.INFINITE);
        scale.setInterpolator(new ReverseInterpolator2());
        scale.setRepeatMode(Animation.REVERSE);
        scale.setDuration(speed);

        // Swing between -angle and angle, starting on a random side
        int dir = angle;
        int dir2 = -angle;

        if(!new Random().nextBoolean()) {
            dir = -angle;
            dir2 = angle;
        }

        Animation spin = new RotateAnimation(dir, dir2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setFillAfter(true);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new ReverseInterpolator2());
        spin.setRepeatMode(Animation.REVERSE);
        spin.setDuration(speed_spin);

        Animation translate = new TranslateAnimation(0, amount, 0, 0);
        translate.setDuration(speed);
        translate.setFillAfter(true);
        translate.setRepeatCount(Animation.INFINITE);
        translate.setInterpolator(new ReverseInterpolator2());
        translate.setRepeatMode(Animation.REVERSE);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scale);
        animationSet.addAnimation(spin);

        v.startAnimation(animationSet);
    }

    public static void animate_move_lateral(View v, int speed, int amount, int offset){


        // A single value animates translationX between the view's current offset and amount,
        // starting at amount because of the reversed interpolator. The Animation constants used
        // here have the same values as ValueAnimator's INFINITE and REVERSE, so the sway loops
        // back and forth.
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "translationX", amount);
        anim.setDuration(speed);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setInterpolator(new ReverseInterpolator2());
        anim.setStartDelay(offset);
        anim.start();
    }

    public static void animate_move_lateral2(View v, int speed, int amount, int offset){
        // The vertical float and the fade from 1 to 0.7 run together. setDuration on the set gives
        // both the same speed, and only the float waits offset ms before starting.
        ObjectAnimator animation_y = ObjectAnimator.ofFloat(v, "translationY", amount);
        ObjectAnimator animation_alpha = ObjectAnimator.ofFloat(v, "alpha", 1f,0.7f);

        animation_y.setRepeatCount(ValueAnimator.INFINITE);
        animation_y.setRepeatMode(ValueAnimator.REVERSE);
        animation_y.setStartDelay(offset);
        animation_y.setInterpolator(new Interpolator2());

        animation_alpha.setRepeatCount(ValueAnimator.INFINITE);
        animation_alpha.setRepeatMode(ValueAnimator.REVERSE);
        animation_alpha.setInterpolator(new Interpolator2());


        AnimatorSet set = new AnimatorSet();
        set.playTogether(animation_y,animation_alpha);
        set.setDuration(speed);
        set.start();
    }

    public static class Interpolator2 implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            // cos((t + 1)π)/2 + 0.5 gives 0 at t=0, 0.5 at t=0.5 and 1 at t=1, so motion is slow
            // at both ends and fastest in the middle.
            return (float) (Math.cos((input + 1)* Math.PI) / 2.0f) + 0.5f;
        }
    }

}
