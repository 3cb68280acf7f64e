/*
 * Builds the pay-page query string from an order and the current session, then starts an activity.
 * For czmethod 17 this is a view intent on the server order URL with the query appended. For any
 * other value it is the WXJWVV activity, with the query passed in the data extra.
 */
package com.velriria.sdk.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velriria.sdk.WXJCallback;
import com.velriria.sdk.data.model.OrderModel;
import com.velriria.sdk.session.LoginManager;
import com.velriria.sdk.session.UserAccountStore;
import com.velriria.sdk.util.ApiClient;
import com.velriria.sdk.util.DeviceInfo;
import com.velriria.sdk.util.StringUtils;
import com.velriria.sdk.view.WXJWVV;

import java.util.HashMap;

public class PayPageTask {

    final Activity activity;

    OrderModel order;

    public PayPageTask(Context context, OrderModel order, final WXJCallback.IPayCallBack payCallback) {
        // The cast requires an Activity; it is used only for the package name, while intents are
        // started from LoginManager's activity.
        activity = (Activity) context;
        this.order = order;
    }

    public void launchPayPage(String... param){

        String czmethod = "";
        if (param != null && param.length > 0) {
            czmethod = param[0];

        }

        // A missing, null or empty first argument falls back to czmethod 0.
        if (StringUtils.isEmpty(czmethod)) {
            czmethod = String.valueOf(0);
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("appid", LoginManager.getInstance().getAppId());

        params.put("userId", UserAccountStore.getInstance().getCurrentUid());
        params.put("serverId", order.getServerId());
        params.put("gameOrderNo", order.getCpOrderId());
        params.put("productId", order.getGameGoodsId());
        params.put("payAmount", String.valueOf(order.getGoodsPrice()));
        params.put("extparams", order.getExtData());
        params.put("czmethod", czmethod);

        params.put("package", DeviceInfo.getPackageName(activity));
        // Reads the role stored in LoginManager and the current account's token.
        params.put("roleId", LoginManager.getInstance().getRoleModel().getRoleId());
        params.put("access_token", UserAccountStore.getInstance().getCurrentAccount().getToken());

        String dataString = ApiClient.toQueryString(params);

        Intent i;
        if("17".equals(czmethod)) {
            //跳转到游戏充值服务器
            String url = HttpApi.getServerOrderUrl();
            if (!StringUtils.isEmpty(dataString)) {
                // If the query string is empty, the bare order URL is opened without a question
                // mark.
                url += "?"+ dataString;
            }

            Uri u = Uri.parse(url);
            i = new Intent(Intent.ACTION_VIEW, u);

        }else{
            i = new Intent();
            i.putExtra("data", dataString);
            // NEW_TASK lets the activity start from any context, and SINGLE_TOP reuses an instance
            // already on top.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            i.setClass(LoginManager.getInstance().activity, WXJWVV.class);

        }

        LoginManager.getInstance().activity.startActivity(i);

    }

}
