/*
 * Stand-in for XXPermissions (not served by any registry): the permission names the app asks for,
 * as Android's manifest permission strings.
 */
package com.hjq.permissions;

public final class Permission {

    private Permission() {
    }

    /** Android 12 permission to talk to paired Bluetooth devices. */
    public static final String BLUETOOTH_CONNECT = "android.permission.BLUETOOTH_CONNECT";
    public static final String BLUETOOTH_SCAN = "android.permission.BLUETOOTH_SCAN";
    public static final String BLUETOOTH_ADVERTISE = "android.permission.BLUETOOTH_ADVERTISE";

    public static final class Group {

        private Group() {
        }

        /** The Android 12 Bluetooth runtime permissions, asked for together. */
        public static final String[] BLUETOOTH = new String[]{
                BLUETOOTH_SCAN,
                BLUETOOTH_CONNECT,
                BLUETOOTH_ADVERTISE};
    }
}
