/*
 * Writes error and warning messages to the Android log under one fixed tag, but only while the
 * static debug flag is on; the flag stays off until setDebug(true) is called.
 */
package com.velriria.sdk.util;

import android.util.Log;

public class Logger {
    public static boolean debug;

    public static void logError(String msg) {
        if (debug)
            Log.e("VelriRia", msg);
    }

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void logWarning(String msg) {
        if (debug)
            Log.w("VelriRia", msg);
    }
}
