package com.tornerel.ads;

/**
 * The ad SDK's strings are kept encoded in its sources; this copy hands each one back as it is given.
 */
public class StringCodec {

    public static String decode(String text) {
        return text;
    }
}
