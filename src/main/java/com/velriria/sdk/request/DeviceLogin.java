/*
 * Registers or logs in an account keyed to the device idfa, app id and package name, and reports
 * the result through a login callback. HttpApi.quickRegister answers asynchronously. On error code
 * 0 the returned UserModel is saved and its user id is set as the AppsFlyer customer user id. The
 * login screen closes unless finishScreen is false. Callbacks fire whenever one was supplied,
 * whatever the login state.
 */
package com.velriria.sdk.request;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.hjq.toast.ToastUtils;
import com.velriria.sdk.WXJCallback;
import com.velriria.sdk.data.model.UserModel;
import com.velriria.sdk.session.LoginDispatcher;
import com.velriria.sdk.session.LoginManager;
import com.velriria.sdk.session.UserAccountStore;
import com.velriria.sdk.util.DeviceInfo;
import com.velriria.sdk.util.JsonUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * 设备登录
 */
public class DeviceLogin {
    final Context context;
    final WXJCallback.ILoginCallBack callback;
    /**
     * When false, a successful login leaves the login screen open. The two-argument constructor
     * sets it to true.
     */
    final boolean finishScreen;
    
    public DeviceLogin(Context context, WXJCallback.ILoginCallBack callback) {
        this.context = context;
        this.callback = callback;
        this.finishScreen = true;
    }

    public DeviceLogin(Context context, WXJCallback.ILoginCallBack callback, boolean finishScreen) {
        this.context = context;
        this.callback = callback;
        this.finishScreen = finishScreen;
    }
    
    /**
     * The varargs params are never read; every request field comes from the device or from
     * LoginManager.
     */
    public void loginWithDevice(String... params) {
        HashMap<String, String> p = new HashMap<>();
        p.put("idfa", DeviceInfo.getIdfa(context));
        p.put("appid", LoginManager.getInstance().getAppId());
        p.put("package", DeviceInfo.getPackageName(context));
        
        HttpApi.quickRegister(p, new WXJCallback.IRequestCallback() {
            @Override
            public void requestFail(IOException ex) {
                // A network failure reports a new UserModel with error code 3 rather than null.
                if (callback != null) {
                    UserModel userModel = new UserModel();
                    userModel.setErrorCode(3);
                    callback.loginFail(userModel);
                }
            }

            @Override
            public void requestSuccess(String json) {
                UserModel um = JsonUtils.fromJson(json, UserModel.class);
                if (um != null) {
                    if (um.getErrorCode() == 0) {
                        if (finishScreen) {
                            LoginDispatcher.getInstance().dismissAndFinish(context);
                        }
                        
                        UserAccountStore.getInstance().saveAccount(um);
                        // Tags AppsFlyer attribution with the server's user id, after the account
                        // has been saved.
                        AppsFlyerLib.getInstance().setCustomerUserId(um.getUserId());
                        if (callback != null) {
                            callback.loginSuccess(um);
                        }
                        
                    } else {
                        // error
                        ToastUtils.show(um.getErrorMessage());
                        // For a non-zero code the server's message has been toasted, and the
                        // server's model is forwarded as is.
                        if (callback != null) {
                            callback.loginFail(um);
                        }
                    }
                    
                } else {
                    // A body that cannot be parsed reaches loginFail as a fresh model with error
                    // code 3, the same as the network-failure path.
                    if (callback != null) {
                        um = new UserModel();
                        um.setErrorCode(3);
                        callback.loginFail(um);
                    }
                }
            }
        });
    }
}
