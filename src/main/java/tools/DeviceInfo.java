/*
 * Reads the platform API level and the device model from Build.
 */
package tools;

import android.os.Build;

public final class DeviceInfo {
    public static int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }
}
