package com.prirato.sdk.core.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Hands the messages it gets on the main thread to its callback. */
public class MessageHandler extends Handler {

    public interface Callback {
        void dispatchMessage(Message msg);
    }

    private final Callback callback;

    public MessageHandler(Callback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        callback.dispatchMessage(msg);
    }
}
