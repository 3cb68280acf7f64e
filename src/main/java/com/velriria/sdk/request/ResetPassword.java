/*
 * Sets a new password for an email address using a reset token and reports the result through a
 * login callback. After local checks, HttpApi.resetPassword posts the app id, email, token, new
 * password and package name. The asynchronous reply is parsed into a UserModel. On error code 0
 * that model closes the login screen, is saved as the current account and goes to loginSuccess.
 * Network failures and parse failures share one path, which shows a network-error toast.
 */
package com.velriria.sdk.request;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.velriria.sdk.R;
import com.velriria.sdk.WXJCallback;
import com.velriria.sdk.data.model.UserModel;
import com.velriria.sdk.session.LoginDispatcher;
import com.velriria.sdk.session.LoginManager;
import com.velriria.sdk.session.UserAccountStore;
import com.velriria.sdk.util.DeviceInfo;
import com.velriria.sdk.util.JsonUtils;
import com.velriria.sdk.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * 重置密码
 */
public class ResetPassword {

    final Context context;
    final WXJCallback.ILoginCallBack callback;

    public ResetPassword(Context context, WXJCallback.ILoginCallBack callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Expects params in order: email, reset token, new password.
     */
    public void resetPassword(String... params) {
        // A null array or one with fewer than three elements returns silently, without a callback.
        if (params == null || params.length < 3) {
            return;
        }

        String email = params[0];
        String resetPwdToken = params[1];
        String newPassword = params[2];

        // An empty field also returns silently, so a caller waiting on the callback hears nothing.
        if (StringUtils.isEmpty(email) || StringUtils.isEmpty(resetPwdToken) || StringUtils.isEmpty(newPassword)) {
            // 参数缺失
            return;
        }

        HashMap<String, String> p = new HashMap<>();
        p.put("appid", LoginManager.getInstance().getAppId());
        p.put("email", email);
        p.put("resetPwdToken", resetPwdToken);
        p.put("newPassword", newPassword);
        p.put("package", DeviceInfo.getPackageName(context));
        
        HttpApi.resetPassword(p, new WXJCallback.IRequestCallback() {
            @Override
            public void requestFail(IOException ex) {
                // Shows the network-error toast, then reports a new model with error code 3.
                ToastUtils.show(R.string.wxj_txt_network_error);
                if (callback != null) {
                    UserModel userModel = new UserModel();
                    userModel.setErrorCode(3);
                    callback.loginFail(userModel);
                }
            }

            @Override
            public void requestSuccess(String json) {
                UserModel um = JsonUtils.fromJson(json, UserModel.class);
                if (um == null) {
                    // A body that cannot be parsed reuses the failure path with a null exception,
                    // so it also toasts the network error and reports error code 3. requestFail
                    // never reads ex.
                    requestFail(null);
                    return;
                }
                if (um.getErrorCode() == 0) {
                    // success
                    LoginDispatcher.getInstance().dismissAndFinish(context);
                    // Saving follows the dismissal of the screen; only error code 0 gets here.
                    UserAccountStore.getInstance().saveAccount(um);
                    if (callback != null) {
                        callback.loginSuccess(um);
                    }

                } else {
                    // error
                    ToastUtils.show(um.getErrorMessage());
                    // For a non-zero code the server's message has been toasted, and that model is
                    // forwarded to loginFail.
                    if (callback != null) {
                        callback.loginFail(um);
                    }
                }
            }
        });
    }
}
