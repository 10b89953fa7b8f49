package com.prirato.base.text;

import com.prirato.base.codec.StringDecoder;

/**
 * Builds endpoint addresses: a domain followed by an encoded path.
 */
public class TextHelper {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text == null ? "" : text);
    }

    /**
     * The builder's text (the domain) followed by the path.
     */
    public static String concat(String path, StringBuilder builder) {
        return builder.append(StringDecoder.decode(path)).toString();
    }
}
