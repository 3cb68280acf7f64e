/*
 * Posts an email and code to the confirm-code endpoint and, on error code 0, passes the parsed
 * UserModel to loginSuccess. Errors produce only toasts: the server message for a nonzero code and
 * a network-error string on failure. An unparsable reply is ignored, and loginFail is never
 * called.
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

public class SendCodeTask {

    final WXJCallback.ILoginCallBack loginCallback;

    final Context context;

    public SendCodeTask(Context context, WXJCallback.ILoginCallBack loginCallback) {
        this.context = context;
        this.loginCallback = loginCallback;
    }

    public void sendCode(String... strings) {


        String email = strings[0];
        // An empty email returns before the code argument is read, so a single-element call is
        // allowed in that case.
        if (StringUtils.isEmpty(email)) {
            return;
        }

        // The code is not checked for emptiness and is sent as given.
        String code = strings[1];

        HashMap<String, String> params = new HashMap<>();
        params.put("appid", LoginManager.getInstance().getAppId());
        params.put("email", email);
        params.put("code", code);
        params.put("package", DeviceInfo.getPackageName(context));

        WXJCallback.IRequestCallback cb = new WXJCallback.IRequestCallback() {
            @Override
            public void requestSuccess(String res) {
                // 得到返回结果
                UserModel r = JsonUtils.fromJson(res, UserModel.class);
                if (r == null) {
                    return;
                }
                if (r.getErrorCode() == 0) {
                    if (loginCallback != null) {
                        loginCallback.loginSuccess(r);
                    }
                } else {
                    ToastUtils.show(r.getErrorMessage());
                }
            }

            @Override
            public void requestFail(IOException e) {
                // Shows a string resource rather than the exception's message.
                ToastUtils.show(R.string.wxj_txt_network_error);
            }
        };

        // 发送请求
        HttpApi.confirmCode(params, cb);
    }

}
