package com.quaretro.panterasoundslivewallpaper;

/**
 * Holds the package-scoped permission for cloud-to-device message broadcasts.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission to call C2D messaging broadcasts.
         */
        public static final String C2D_MESSAGE="com.quaretro.panterasoundslivewallpaper.permission.C2D_MESSAGE";
    }
}
