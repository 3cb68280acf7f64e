/*
 * Logs in with an email and password and reports the result through a login callback. The input is
 * checked locally first. HttpApi.loginUser then posts the email, password, app id and package
 * name. Its asynchronous reply is parsed into a UserModel. On error code 0 that model closes the
 * login screen, is saved as the current account and is passed to loginSuccess.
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
 * 邮箱登录
 */
public class EmailLogin {

    final Context context;
    final WXJCallback.ILoginCallBack callback;
    
    public EmailLogin(Context context, WXJCallback.ILoginCallBack callback) {
        this.context = context;
        this.callback = callback;
    }
    
    /**
     * params[0] is the email and params[1] the password; the array needs at least two elements.
     */
    public void login(String... params) {
        String email = params[0];
        String password = params[1];
        // A malformed email or an empty password fails at once with loginFail(null) and sends
        // nothing.
        if (!StringUtils.isEmail(email) || StringUtils.isEmpty(password)) {
            // 邮箱格式有误，密码不能为空
            if (callback != null) {
                callback.loginFail(null);
            }
            
            return;
        }
        
        HashMap<String, String> p = new HashMap<>();
        p.put("email", email);
        p.put("password", password);
        p.put("appid", LoginManager.getInstance().getAppId());
        p.put("package", DeviceInfo.getPackageName(context));
        
        HttpApi.loginUser(p, new WXJCallback.IRequestCallback() {
            @Override
            public void requestFail(IOException ex) {
                // A network failure passes null, while a body that cannot be parsed passes a model
                // with error code 3, so callers must handle both forms.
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
                    LoginDispatcher.getInstance().dismissAndFinish(context);
                    // Saving happens after the screen is dismissed; only error code 0 reaches this
                    // branch.
                    UserAccountStore.getInstance().saveAccount(um);
                    if (callback != null) {
                        callback.loginSuccess(um);
                    }
                    
                } else {
                    // error
                    ToastUtils.show(um.getErrorMessage());
                    // For any non-zero code the server's message has been toasted, and the
                    // server's model is forwarded.
                    if (callback != null) {
                        callback.loginFail(um);
                    }
                }
            }
        });
        
    }
}
