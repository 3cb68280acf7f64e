/*
 * Starts a login once LoginManager reports the SDK initialized. If a current account is stored, it
 * runs a token login. Otherwise it opens the WXJMV login activity when the store flag is on, or
 * runs a device login. The caller's callback is kept in the singleton, and TokenLogin and
 * DeviceLogin receive it back through getCallback.
 */
package com.velriria.sdk.session;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.velriria.sdk.WXJCallback;
import com.velriria.sdk.data.model.UserModel;
import com.velriria.sdk.request.DeviceLogin;
import com.velriria.sdk.request.TokenLogin;
import com.velriria.sdk.view.WXJMV;

public class LoginDispatcher {

    private static volatile LoginDispatcher instance;

    private final Dialog dialog = null;

    private WXJCallback.ILoginCallBack callback;

    private LoginDispatcher() {
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static LoginDispatcher getInstance() {
        if (instance == null) {
            synchronized (LoginDispatcher.class) {
                if (instance == null) {
                    instance = new LoginDispatcher();
                }
            }
        }
        return instance;
    }

    public WXJCallback.ILoginCallBack getCallback() {
        return callback;
    }

    /**
     * 关闭对话框并结束 activity
     */
    public void dismissAndFinish(Context cxt) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (cxt != null) {
            // Callers must pass an Activity here; any other Context type throws ClassCastException
            // on this cast.
            Activity activity = (Activity) cxt;
            activity.finish();
        }
    }

    // 1. 校验 2  打开login/loading/token/device登录view
    public void checkAndLogin(Context cxt, final WXJCallback.ILoginCallBack callback) {
        // Both null cases return without any report. Only the uninitialized case below tells the
        // callback about the error.
        if (callback == null || cxt == null) {
            return;
        }
        if (!LoginManager.getInstance().isInitialized()) {
            if (callback != null) {
                callback.loginError();
            }
            return;
        }
        // Stored before branching, because the login requests below read the callback back through
        // getCallback; each call replaces the previous one.
        this.callback = callback;

        final UserModel account = UserAccountStore.getInstance().getCurrentAccount();
        if (account != null) { // 曾经登录过
            new TokenLogin(cxt, getInstance().getCallback(), false).login();
        } else {               // 首次登录
            if (LoginManager.getInstance().isStoreOpen()) { // 进入登录页
                Intent login = new Intent(cxt, WXJMV.class);
                cxt.startActivity(login);
            } else {
                // 登录加载流程
                new DeviceLogin(cxt, getInstance().getCallback(), false).loginWithDevice();
            }
        }
    }

    public void release() {

    }
}
