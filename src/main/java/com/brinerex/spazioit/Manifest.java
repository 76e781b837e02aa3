/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.brinerex.spazioit;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "it.spazioit.totalbeauty.permission.C2D_MESSAGE";
    }
}
