/*
 * Shakes a view horizontally with a short, linear back-and-forth wobble.
 */
package com.meldenor.courses.utils;

import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class AnimUtils {

    public static void shake(View v) {
        // Offsets are in pixels, and each cycle takes 150 ms; 4 repeats give 5 cycles, or 750 ms
        // in total.
        final ObjectAnimator oa = ObjectAnimator.ofFloat(v, "translationX", 0, 6, 0, -6, 0);
        oa.setRepeatMode(ValueAnimator.RESTART);
        oa.setInterpolator(new LinearInterpolator());
        oa.setRepeatCount(4);
        oa.setDuration(150l);
        oa.start();
    }
}
