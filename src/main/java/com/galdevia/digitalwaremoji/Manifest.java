/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.galdevia.digitalwaremoji;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.galdevia.digitalwaremoji.permission.C2D_MESSAGE";
    }
}
