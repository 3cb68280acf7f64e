/*
 * Sends an email and password, along with the current uid and token, to the bind endpoint and
 * reports the outcome through an ILoginCallBack. A reply with error code 0 closes the login UI
 * through LoginDispatcher and saves the account; a nonzero code shows the server's message. Every
 * callback is skipped while LoginManager reports a logged-in user. loginFail receives the server's
 * UserModel, a locally built one with error code 3, or null.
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

public class LoginTask {

    final Context context;

    final WXJCallback.ILoginCallBack loginCallback;

    public LoginTask(Context context, WXJCallback.ILoginCallBack loginCallback) {
        this.context = context;
        this.loginCallback = loginCallback;

    }

    public void login(String... strings) {

        // Expects at least two arguments, email then password; fewer arguments throw
        // ArrayIndexOutOfBoundsException.
        String email = strings[0];
        String pwd = strings[1];

        if (StringUtils.isEmpty(email) || StringUtils.isEmpty(pwd)) {
            // With a blank field nothing is sent, and loginFail receives null instead of a
            // UserModel.
            if(!LoginManager.getInstance().isLoggedIn()) {
                if (loginCallback != null) {
                    loginCallback.loginFail(null);
                }
            }
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", UserAccountStore.getInstance().getCurrentUid());
        params.put("appid", LoginManager.getInstance().getAppId());
        params.put("token", UserAccountStore.getInstance().getCurrentAccount().getToken());
        params.put("access_token", UserAccountStore.getInstance().getCurrentAccount().getToken());
        params.put("email", email);
        params.put("password", pwd);

        params.put("package", DeviceInfo.getPackageName(context));

        WXJCallback.IRequestCallback cb = new WXJCallback.IRequestCallback(){
            @Override
            public void requestSuccess(String res) {
                // 得到返回结果
                UserModel user = JsonUtils.fromJson(res, UserModel.class);
                if (user == null) {
                    if (LoginManager.getInstance().isLoggedIn()) {
                        return;
                    }
                    UserModel u = new UserModel();
                    // Code 3 is set both here and in requestFail, so an unparsable reply and a
                    // network error look the same to the callback.
                    u.setErrorCode(3);
                    if (loginCallback != null) {
                        loginCallback.loginFail(u);
                    }
                    return;
                }
                if(user.getErrorCode()==0){
                    // Dismissal and saving happen even when the user is already logged in; only
                    // the loginSuccess callback is skipped in that case.
                    LoginDispatcher.getInstance().dismissAndFinish(context);
                    // 保存用户信息
                    UserAccountStore.getInstance().saveAccount(user);

                    if(!LoginManager.getInstance().isLoggedIn()){
                        if(loginCallback!=null){
                            loginCallback.loginSuccess(user);
                        }
                    }
                }else{
                    // The toast appears whatever the login state; only the callback depends on it.
                    ToastUtils.show(user.getErrorMessage());
                    if (LoginManager.getInstance().isLoggedIn()) {
                        return;
                    }

                    if (loginCallback != null) {
                        loginCallback.loginFail(user);
                    }
                }
            }

            @Override
            public void requestFail(IOException e) {
                if (LoginManager.getInstance().isLoggedIn()) {
                    return;
                }

                UserModel u = new UserModel();
                u.setErrorCode(3);

                if(loginCallback!=null){
                    loginCallback.loginFail(u);
                }

            }
        };

        HttpApi.bindUser(params, cb);

    }

}
