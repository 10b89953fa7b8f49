/*
 * Passes text straight to HashHelper.hash and returns its result unchanged.
 */
package com.tornerel.ads.core.internal.utils;

import com.prirato.base.manager.HashHelper;

public class Md5Util {

    public static String md5(String text) {
        return HashHelper.hash(text);
    }
}
