/*
 * Stand-in for the ToastUtils class of the com.hjq.toast library, which no registry here serves.
 * Only what the SDK calls: init, setGravity and show, each showing a real android.widget.Toast.
 */
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.hjq.toast.style.ToastWhiteStyle;

public final class ToastUtils {

    private static Application application;
    private static int gravity;
    private static int xOffset;
    private static int yOffset;

    private ToastUtils() {
    }

    /**
     * This stub ignores the toastStyle argument, so toasts keep the platform's default look,
     * unlike the library, whose init applies the given style.
     */
    public static void init(Application app, ToastWhiteStyle toastStyle) {
        application = app;
    }

    public static void setGravity(int g, int x, int y) {
        gravity = g;
        xOffset = x;
        yOffset = y;
    }

    public static void show(int resId) {
        show(application.getString(resId));
    }

    public static void show(final CharSequence text) {
        if (application == null || TextUtils.isEmpty(text)) {
            return;
        }
        Runnable showToast = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(application, text, Toast.LENGTH_SHORT);
                if (gravity != 0) {
                    toast.setGravity(gravity, xOffset, yOffset);
                }
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(showToast);
        }
    }
}
