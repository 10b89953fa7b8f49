package com.prirato.sdk;

import java.util.HashMap;

/** The app's sharing with a link: share content with its URL, and make a share URL. */
public interface ShareRegisterCallbackNew {

    void shareContent(String title, String text, String url, byte[] image, ShareRegisterCallback.ShareResultCallback callback);

    void genShareUrl(String path, HashMap<String, Object> params, ShareRegisterCallback.ShareUrlCallback callback);
}
