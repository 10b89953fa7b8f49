package com.prirato.base.core;

import com.prirato.base.manager.RoxCore;
import com.prirato.base.text.TextHelper;

public class RestURL {

    /** Where the user id is reported: the fission server's report path. */
    public static String REPORT_URL() {
        return TextHelper.concat("", TextHelper.newBuilder(RoxCore.getInstance().getFissionHostUrl()));
    }
}
