/*
 * Throws a NullPointerException at once when a required argument is null.
 */
package com.tradplus.ads.common;

public class Preconditions {
    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException("Object can not be null.");
        }
    }
}
