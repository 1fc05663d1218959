/*
 * Boolean settings in the private token_prefs file, reached through ResUtils' context. apply
 * writes to disk in the background, but later reads see the new value at once.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import common.ResUtils;

public final class Prefs {
    private static SharedPreferences prefs() {
        return ResUtils.getContext().getSharedPreferences("token_prefs", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
