/*
 * Stand-in for the Lottie library's LottieAnimationView (com.airbnb.android:lottie, an AAR whose
 * AppCompat parents need generated resources that this build doesn't link). It renders no Lottie
 * file: playAnimation runs a one-second animator that drives the listeners, and an animation
 * without a URL or composition fails through the failure listener.
 */
package com.airbnb.lottie;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
    private String url;
    private LottieComposition composition;
    private LottieListener<Throwable> failureListener;

    public LottieAnimationView(Context context) {
        super(context);
    }

    public void setAnimationFromUrl(String url, String cacheKey) {
        this.url = url;
    }

    public void setComposition(LottieComposition composition) {
        this.composition = composition;
    }

    public void setRepeatCount(int count) {
        animator.setRepeatCount(count);
    }

    public void setFailureListener(LottieListener<Throwable> failureListener) {
        this.failureListener = failureListener;
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    public void playAnimation() {
        if (TextUtils.isEmpty(url) && composition == null) {
            if (failureListener != null) {
                failureListener.onResult(new IllegalStateException("no animation url"));
            }
            return;
        }
        animator.start();
    }
}
