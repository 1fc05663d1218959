/*
 * Keeps the application context in a static field so code without a Context can read strings,
 * colors and resources. getString and getColor throw NullPointerException before init runs, and
 * getContext returns null.
 */
package common;

import android.content.Context;

public final class ResUtils {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    public static int getColor(int resId) {
        return context.getColor(resId);
    }
}
