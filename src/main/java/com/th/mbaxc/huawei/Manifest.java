/*
 * Holds the package's push-message permission name as a string constant.
 */
package com.th.mbaxc.huawei;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.th.mbaxc.huawei.permission.JPUSH_MESSAGE";
    }
}
