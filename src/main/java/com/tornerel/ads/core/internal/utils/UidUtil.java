package com.tornerel.ads.core.internal.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/** The SDK's id of this install, made once and kept in SpUtil under "uuid". */
public class UidUtil {

    public static synchronized String getUid(Context context) {
        String uid = SpUtil.getDefault().getString("uuid");
        if (TextUtils.isEmpty(uid)) {
            uid = UUID.randomUUID().toString();
            SpUtil.getDefault().putString("uuid", uid);
        }
        return uid;
    }
}
