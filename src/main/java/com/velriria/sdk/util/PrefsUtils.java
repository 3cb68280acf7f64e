/*
 * Reads and writes values in one private shared preferences file named VelriRia, which every
 * method here uses.
 */
package com.velriria.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {
    public static int getInt(Context context, String key, int defValue) {
        return context.getSharedPreferences("VelriRia", Context.MODE_PRIVATE).getInt(key, defValue);
    }

    /**
     * The caller must apply or commit the returned editor for its changes to persist.
     */
    public static SharedPreferences.Editor edit(Context context) {
        return context.getSharedPreferences("VelriRia", Context.MODE_PRIVATE).edit();
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences("VelriRia", Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * apply writes to disk in the background, and the new value can be read at once from the same
     * preferences.
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("VelriRia", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }
}
