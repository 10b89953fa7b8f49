/*
 * Stand-in for the Lottie library: its repeat-forever count.
 */
package com.airbnb.lottie;

import android.animation.ValueAnimator;

public class LottieDrawable {
    public static final int INFINITE = ValueAnimator.INFINITE;
}
