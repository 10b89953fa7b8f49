package com.prirato.sdk;

import java.util.HashMap;

/** The app's sharing, which the H5 page asks for: share content, and make a share URL. */
public interface ShareRegisterCallback {

    interface ShareResultCallback {
        void onShareResult(boolean success);
    }

    interface ShareUrlCallback {
        void onShareUrl(String url);

        void onShareUrlFailed(int code, String msg);
    }

    void shareContent(String title, String text, byte[] image, ShareResultCallback callback);

    void genShareUrl(String path, HashMap<String, Object> params, ShareUrlCallback callback);
}
