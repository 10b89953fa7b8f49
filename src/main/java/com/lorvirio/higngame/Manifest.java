/*
 * Exposes the app's C2D_MESSAGE permission name as a Java constant.
 */
package com.lorvirio.higngame;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.lorvirio.higngame.permission.C2D_MESSAGE";
    }
}
