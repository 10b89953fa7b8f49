/*
 * Joins key parts in order with no separator. of starts the text, each append adds a part and
 * returns this same builder, and toString gives the whole, e.g. "a" then "b" give "ab".
 */
package com.prirato.strategy.normal.util;

/**
 * Builds a preference key from its parts.
 */
public class KeyBuilder {
    private final StringBuilder key;

    private KeyBuilder(String first) {
        key = new StringBuilder(first);
    }

    public static KeyBuilder of(String first) {
        return new KeyBuilder(first);
    }

    public KeyBuilder append(String part) {
        key.append(part);
        return this;
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
