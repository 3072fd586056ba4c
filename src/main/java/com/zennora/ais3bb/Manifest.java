/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.zennora.ais3bb;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ccom.wifi.ais3bb.permission.C2D_MESSAGE";
    }
}
