package com.prirato.strategy.normal;

/**
 * The strategy SDK's strings are kept encoded in its sources; this copy hands each one back as it is given.
 */
public class StringFog {

    public static String decrypt(String text) {
        return text;
    }
}
