/*
 * Holds one permission name constant used for C2D messages.
 */
package com.prinonex.drmusic3;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.prinonex.drmusic3.permission.C2D_MESSAGE";
    }
}
