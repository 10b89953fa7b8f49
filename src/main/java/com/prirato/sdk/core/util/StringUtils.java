/*
 * Small string helpers: newBuilder defers to TextHelper, and concat joins two strings, writing a
 * null argument as the text null.
 */
package com.prirato.sdk.core.util;

import com.prirato.base.text.TextHelper;

public class StringUtils {

    public static StringBuilder newBuilder(String text) {
        return TextHelper.newBuilder(text);
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
