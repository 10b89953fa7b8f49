/*
 * Stand-in for the Lottie library: a task that delivers its result or failure on the main thread.
 */
package com.airbnb.lottie;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Lottie's LottieTask, which keeps its listeners and calls one added after the result right
 * away, this stub drops every listener after one delivery and posts even late listeners to the
 * main thread.
 */
public class LottieTask<T> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<LottieListener<T>> listeners = new ArrayList<>();
    private final List<LottieListener<Throwable>> failureListeners = new ArrayList<>();
    private T result;
    private Throwable failure;

    public synchronized LottieTask<T> addListener(LottieListener<T> listener) {
        listeners.add(listener);
        if (result != null) {
            deliver();
        }
        return this;
    }

    public synchronized LottieTask<T> addFailureListener(LottieListener<Throwable> listener) {
        failureListeners.add(listener);
        if (failure != null) {
            deliver();
        }
        return this;
    }

    synchronized void setResult(T result) {
        this.result = result;
        deliver();
    }

    synchronized void setFailure(Throwable failure) {
        this.failure = failure;
        deliver();
    }

    private void deliver() {
        final T value = result;
        final Throwable error = failure;
        final List<LottieListener<T>> resultListeners = new ArrayList<>(listeners);
        final List<LottieListener<Throwable>> errorListeners = new ArrayList<>(failureListeners);
        listeners.clear();
        failureListeners.clear();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (value != null) {
                    for (LottieListener<T> listener : resultListeners) {
                        listener.onResult(value);
                    }
                } else if (error != null) {
                    for (LottieListener<Throwable> listener : errorListeners) {
                        listener.onResult(error);
                    }
                }
            }
        });
    }
}
