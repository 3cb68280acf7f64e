/*
 * Logs the stored account back in with its saved access token and reports the result through a
 * login callback. The user id and token come from UserAccountStore and the app id from
 * LoginManager. HttpApi.quickLogin replies asynchronously. On error code 0 the returned UserModel
 * replaces the stored account, the login screen closes unless finishScreen is false, and
 * loginSuccess fires.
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
 * 令牌登录
 */
public class TokenLogin {

    final Context context;
    final WXJCallback.ILoginCallBack callback;
    /**
     * When false, a successful login leaves the login screen open. The two-argument constructor
     * sets it to true.
     */
    final boolean finishScreen;

    public TokenLogin(Context context, WXJCallback.ILoginCallBack callback) {
        this.context = context;
        this.callback = callback;
        this.finishScreen = true;
    }

    public TokenLogin(Context context, WXJCallback.ILoginCallBack callback, boolean finishScreen) {
        this.context = context;
        this.callback = callback;
        this.finishScreen = finishScreen;
    }

    /**
     * The varargs params are never read; the identity comes entirely from the stored account.
     */
    public void login(String... params) {
        String userId = UserAccountStore.getInstance().getCurrentUid();
        // With no stored user id there is nothing to log in with, so the caller gets
        // loginFail(null) and no request is made.
        if (StringUtils.isEmpty(userId)) {
            // 用户ID为空
            if (callback != null) {
                callback.loginFail(null);
            }

            return;
        }

        HashMap<String, String> p = new HashMap<>();
        p.put("userId", UserAccountStore.getInstance().getCurrentUid());
        p.put("appid", LoginManager.getInstance().getAppId());
        p.put("access_token", UserAccountStore.getInstance().getCurrentAccount().getToken());
        p.put("package", DeviceInfo.getPackageName(context));

        HttpApi.quickLogin(p, new WXJCallback.IRequestCallback() {
            @Override
            public void requestFail(IOException ex) {
                // A network failure reports null, while a body that cannot be parsed reports a
                // model with error code 3.
                if (callback != null) {
                    callback.loginFail(null);
                }
            }

            @Override
            public void requestSuccess(String json) {
                UserModel um = JsonUtils.fromJson(json, UserModel.class);
                if (um == null) {
                    if (callback != null) {
                        UserModel userModel = new UserModel();
                        userModel.setErrorCode(3);
                        callback.loginFail(userModel);
                    }

                } else if (um.getErrorCode() == 0) {
                    // success
                    UserAccountStore.getInstance().saveAccount(um);
                    // saveAccount has already run here, so the returned account is stored before
                    // the screen closes and before loginSuccess fires.
                    if (finishScreen) {
                        LoginDispatcher.getInstance().dismissAndFinish(context);
                    }
                    
                    if (callback != null) {
                        callback.loginSuccess(um);
                    }

                } else {
                    // error
                    ToastUtils.show(um.getErrorMessage());
                    // For any non-zero code the server's message has been toasted, and that model
                    // goes to loginFail.
                    if (callback != null) {
                        callback.loginFail(um);
                    }
                }
            }
        });

    }
}
