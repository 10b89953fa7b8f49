package com.prirato.base.codec;

/**
 * The SDK's strings are kept encoded in its sources; this copy hands each one back as it is given.
 */
public class StringDecoder {

    public static String decode(String text) {
        return text;
    }
}
