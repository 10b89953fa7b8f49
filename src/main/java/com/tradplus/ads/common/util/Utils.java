/*
 * Hands out ids counting up from 1, unique per process even across threads.
 */
package com.tradplus.ads.common.util;

import java.util.concurrent.atomic.AtomicLong;

public class Utils {
    private static final AtomicLong nextId = new AtomicLong(1);

    public static long generateUniqueId() {
        return nextId.getAndIncrement();
    }
}
