package com.rich.base;

public final class R {
    /**
     * Utility class cannot instantialize
     */
    private R() {
    }
}
