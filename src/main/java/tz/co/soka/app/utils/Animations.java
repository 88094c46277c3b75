package tz.co.soka.app.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class Animations {

    /**
     * Fades out and back in every 300 ms until cancelled.
     */
    public static Animation blinkAnim() {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(300);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        return anim;
    }
}
