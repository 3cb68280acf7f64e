/*
 * Fetches the game's configuration from the server and stores it for use elsewhere in the SDK. The
 * request carries the app id, app key, app version, idfa and package name. HttpApi.initUser
 * answers asynchronously. A reply parsed into a GameModel with error code 0 is passed to
 * LoginManager.setGameModel before initSuccess fires.
 */
package com.velriria.sdk.request;

import android.content.Context;

import com.velriria.sdk.WXJCallback;
import com.velriria.sdk.data.model.GameModel;
import com.velriria.sdk.session.LoginManager;
import com.velriria.sdk.util.DeviceInfo;
import com.velriria.sdk.util.JsonUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * SDK初始化请求
 */
public class SdkInitRequest {

    final Context context;
    final WXJCallback.IInitCallback callback;
    
    public SdkInitRequest(Context context, WXJCallback.IInitCallback callback) {
        this.context = context;
        this.callback = callback;
    }
    
    /**
     * The varargs params are never read.
     */
    public void initSdk(String... params) {
        HashMap<String, String> p = new HashMap<>();
        p.put("appid", LoginManager.getInstance().getAppId());
        p.put("appkey", LoginManager.getInstance().getAppKey());
        p.put("appver", DeviceInfo.getAppVersion(context));
        p.put("idfa", DeviceInfo.getIdfa(context));
        p.put("package", DeviceInfo.getPackageName(context));
        
        HttpApi.initUser(p, new WXJCallback.IRequestCallback() {
            @Override
            public void requestFail(IOException ex) {
                if (callback != null) {
                    // Passes the exception's localized message after a fixed English prefix.
                    callback.initFail("init call error! error is: " + ex.getLocalizedMessage());
                }
            }

            @Override
            public void requestSuccess(String json) {
                GameModel gameModel = JsonUtils.fromJson(json, GameModel.class);
                if (gameModel != null && gameModel.getErrorCode() == 0) {
                    LoginManager.getInstance().setGameModel(gameModel);
                    if (callback != null) {
                        // initSuccess always receives an empty string.
                        callback.initSuccess("");
                    }
                    
                } else {
                    // Both a parse failure and a non-zero code end here, and the stored game model
                    // is left unchanged. The message is the server's error text when a model
                    // exists, and an empty string when parsing returned null.
                    if (callback != null) {
                        String error = gameModel != null ? gameModel.getErrorMessage(): "";
                        callback.initFail(error);
                    }
                }
            }
        });
    }
    
    
}
