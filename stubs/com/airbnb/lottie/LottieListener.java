/*
 * Stand-in for the Lottie library (com.airbnb.android:lottie): its listener interface.
 */
package com.airbnb.lottie;

public interface LottieListener<T> {
    void onResult(T result);
}
