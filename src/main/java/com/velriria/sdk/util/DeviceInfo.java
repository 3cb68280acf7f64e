/*
 * Static helpers that read device and app facts from Android APIs and return them as strings.
 * getIdfa and getAppVersion return an empty string instead of null, and getDeviceInfo joins
 * several of these values into lines.
 */
package com.velriria.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebSettings;

import java.util.Locale;

public class DeviceInfo {
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    // 设备标识, 以 idfa 上报
    public static String getIdfa(Context context) {
        // Settings.Secure.getString gives null when no ID is stored, which is why RunExample
        // writes one; null is mapped to an empty string.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    // 意见反馈邮件中的设备信息
    public static String getDeviceInfo(Context context) {
        // Four lines are joined by \r\n with no trailing break, so for an English locale the text
        // ends with "Language: en".
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\r\n"
                + "Android: " + Build.VERSION.RELEASE + "\r\n"
                + "App: " + getPackageName(context) + " " + getAppVersion(context) + "\r\n"
                + "Language: " + getLanguage();
    }
}
