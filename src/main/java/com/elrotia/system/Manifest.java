/*
 * Declares two permission name strings as static constants, nested under a class named permission.
 */
package com.elrotia.system;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE="com.talvitec.system.permission.JPUSH_MESSAGE";
    }
}
