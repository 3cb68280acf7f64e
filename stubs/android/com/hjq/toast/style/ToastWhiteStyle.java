/*
 * Stand-in for the white toast style of the com.hjq.toast library, which no registry here serves.
 * The toasts keep the platform's own look; the style is only handed to ToastUtils.init.
 */
package com.hjq.toast.style;

import android.content.Context;

public class ToastWhiteStyle {

    public ToastWhiteStyle(Context context) {
    }
}
