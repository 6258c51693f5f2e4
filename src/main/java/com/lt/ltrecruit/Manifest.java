/*
 * Holds the JPush message permission name as a string constant.
 */
package com.lt.ltrecruit;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE ="com.lt.ltrecruit.permission.JPUSH_MESSAGE";
    }
}
