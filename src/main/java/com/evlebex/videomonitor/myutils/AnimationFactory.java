package com.evlebex.videomonitor.myutils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Endless animations of the recording indicators; each call gives a new instance.
 */
public class AnimationFactory {

    /**
     * One full turn around the view's centre every 2 s.
     */
    public static RotateAnimation createRotateAnimation() {
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(2000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }

    /**
     * Blinks: fades to 20 % and back, 0.8 s each way.
     */
    public static Animation createAnimation() {
        AlphaAnimation animation = new AlphaAnimation(1f, 0.2f);
        animation.setDuration(800);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }
}
