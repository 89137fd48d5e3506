/*
 * Constant holder for the Android flashlight permission string under Manifest.permission.
 */
package com.tellerex.sira.activities;

public final class Manifest {
    public static final class permission {
        /**
         * Allows access to the flashlight
         */
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
    }
}
