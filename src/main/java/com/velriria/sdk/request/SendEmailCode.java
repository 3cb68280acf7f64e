/*
 * Asks the server to send a verification code to an email address and reports the result to the
 * user by toast only; no callback reaches the caller. Requests go through HttpApi.sendCode with
 * the email, app id and package name.
 */
package com.velriria.sdk.request;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.velriria.sdk.R;
import com.velriria.sdk.WXJCallback;
import com.velriria.sdk.data.model.UserModel;
import com.velriria.sdk.session.LoginManager;
import com.velriria.sdk.util.DeviceInfo;
import com.velriria.sdk.util.JsonUtils;
import com.velriria.sdk.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * 发送邮箱验证码
 */
public class SendEmailCode {

    final Context context;

    public SendEmailCode(Context context) {
        this.context = context;
    }
    
    public void sendCode(String... params) {
        String email = params[0];
        // params[0] is the email. An empty email returns without a request, and the address format
        // is not checked here.
        if (StringUtils.isEmpty(email)) {
            // 邮箱为空
            return;
        }
        
        HashMap<String, String> p = new HashMap<>();
        p.put("email", email);
        p.put("appid", LoginManager.getInstance().getAppId());
        p.put("package", DeviceInfo.getPackageName(context));
        
        HttpApi.sendCode(p, new WXJCallback.IRequestCallback() {
            @Override
            public void requestFail(IOException ex) {
                ToastUtils.show(R.string.wxj_txt_network_error);
            }

            @Override
            public void requestSuccess(String json) {
                UserModel um = JsonUtils.fromJson(json, UserModel.class);
                // A reply that cannot be parsed into a UserModel shows nothing at all.
                if (um != null) {
                    // Error code 0 shows the code-sent text; any other code shows the server's
                    // message.
                    if (um.getErrorCode() == 0) {
                        ToastUtils.show(R.string.wxj_txt_code_sent_success);
                    } else {
                        ToastUtils.show(um.getErrorMessage());
                    }
                }
            }
            
        });
    }
}
