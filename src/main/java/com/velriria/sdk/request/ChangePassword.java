/*
 * Sends a password change for the current account to the server and reports the outcome through a
 * login callback. The user id and access token come from UserAccountStore and the app id from
 * LoginManager. HttpApi.modifyPassword delivers the reply to an anonymous IRequestCallback, which
 * parses it into a UserModel; on success it closes the login screen and saves the model. Every
 * callback call is gated on LoginManager reporting that no session is logged in.
 */
package com.velriria.sdk.request;

import android.content.Context;

import com.hjq.toast.ToastUtils;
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
 * 修改密码
 */
public class ChangePassword {

    final Context context;
    final WXJCallback.ILoginCallBack callback;

    public ChangePassword(Context context, WXJCallback.ILoginCallBack callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Expects params[0] to be the old password and params[1] the new one. Fewer than two elements
     * throw ArrayIndexOutOfBoundsException before any check runs.
     */
    public void changePassword(String... params) {
        String userId = UserAccountStore.getInstance().getCurrentUid();
        String oldPassword = params[0];
        String newPassword = params[1];
        // An empty user id or password stops here with no request. The caller hears
        // loginFail(null) only when no session is logged in, so a logged-in user gets no callback
        // at all.
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(oldPassword) || StringUtils.isEmpty(newPassword)) {
            // 参数缺失
            if (!LoginManager.getInstance().isLoggedIn() && callback != null) {
                callback.loginFail(null);
            }

            return;
        }

        HashMap<String, String> p = new HashMap<>();
        p.put("userId", userId);
        p.put("appid", LoginManager.getInstance().getAppId());
        p.put("oldPassword", oldPassword);
        p.put("newPassword", newPassword);
        p.put("package", DeviceInfo.getPackageName(context));
        p.put("access_token", UserAccountStore.getInstance().getCurrentAccount().getToken());

        HttpApi.modifyPassword(p, new WXJCallback.IRequestCallback() {
            @Override
            public void requestFail(IOException ex) {
                // A network failure becomes a fresh UserModel with error code 3, so the callback
                // gets a model rather than null.
                if (!LoginManager.getInstance().isLoggedIn() && callback != null) {
                    UserModel userModel = new UserModel();
                    userModel.setErrorCode(3);
                    callback.loginFail(userModel);
                }
            }

            @Override
            public void requestSuccess(String json) {
                // A body that JsonUtils cannot turn into a UserModel yields null and is handled
                // like a network failure, with the same error code 3.
                UserModel um = JsonUtils.fromJson(json, UserModel.class);
                if (um == null) {
                    if (!LoginManager.getInstance().isLoggedIn() && callback != null) {
                        UserModel userModel = new UserModel();
                        userModel.setErrorCode(3);
                        callback.loginFail(userModel);
                    }

                } else if (um.getErrorCode() == 0) {
                    // success
                    LoginDispatcher.getInstance().dismissAndFinish(context);
                    // Saving runs after the screen is dismissed. Error code 0 is the only value
                    // treated as success.
                    UserAccountStore.getInstance().saveAccount(um);
                    if (!LoginManager.getInstance().isLoggedIn() && callback != null) {
                        callback.loginSuccess(um);
                    }

                } else {
                    // error
                    ToastUtils.show(um.getErrorMessage());
                    // For any non-zero code the toast above shows the server's message, and the
                    // server's own model goes to loginFail.
                    if (!LoginManager.getInstance().isLoggedIn() && callback != null) {
                        callback.loginFail(um);
                    }
                }
            }
        });
    }
}
