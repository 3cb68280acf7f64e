/*
 * Registers an order with the server. On success it copies the returned order id, price and unit
 * into the OrderModel, then picks a payment path from the reply's czmethod: 18 launches a store
 * purchase through PaymentManager, and any other value opens the pay page through PayPageTask. The
 * request always asks for czmethod 18, but the reply decides. Server errors show a toast and call
 * payFail, an unparsable reply calls payFail with an empty message, and a network failure calls
 * payError.
 */
package com.velriria.sdk.request;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.velriria.sdk.WXJCallback;
import com.velriria.sdk.data.model.OrderModel;
import com.velriria.sdk.data.model.ServerOrderModel;
import com.velriria.sdk.session.LoginManager;
import com.velriria.sdk.session.PaymentManager;
import com.velriria.sdk.session.UserAccountStore;
import com.velriria.sdk.util.DeviceInfo;
import com.velriria.sdk.util.JsonUtils;

import java.io.IOException;
import java.util.HashMap;

public class ServerOrderTask {
    final Context context;

    OrderModel order;

    final WXJCallback.IPayCallBack payCallback;

    public ServerOrderTask(Context context, OrderModel orderModel, final WXJCallback.IPayCallBack payCallback) {
        this.context = context;
        this.payCallback = payCallback;
        this.order = orderModel;
    }

    /**
     * The varargs are ignored; the order and the session supply every parameter.
     */
    public void execute(String... strings) {

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", UserAccountStore.getInstance().getCurrentUid());
        params.put("appid", LoginManager.getInstance().getAppId());
        params.put("serverId", order.getServerId());
        params.put("cpOrderId", order.getCpOrderId());
        params.put("goodsId", order.getGameGoodsId());
        params.put("czmethod", String.valueOf(18));
        params.put("extParams", order.getExtData());
        params.put("roleId", LoginManager.getInstance().getRoleModel().getRoleId());


        params.put("package", DeviceInfo.getPackageName(context));
        params.put("access_token", UserAccountStore.getInstance().getCurrentAccount().getToken());

        WXJCallback.IRequestCallback cb = new WXJCallback.IRequestCallback(){
            @Override
            public void requestSuccess(String response) {

                ServerOrderModel res = JsonUtils.fromJson(response, ServerOrderModel.class);
                if (res == null) {
                    if (payCallback != null) {
                        payCallback.payFail("");
                    }
                    return;
                }

                if(res.getErrorCode() == 0){

                    // The order is changed in place, so the same object handed to the purchase or
                    // the pay page carries the server's id and price.
                    order.setOrderId(res.getOrderId());
                    order.setGoodsPrice(res.getPrice());
                    order.setGoodsPriceUnit(res.getUnit());

                    String czmethod = res.getCzmethod();
                    // The comparison is on strings: a reply czmethod of 18 picks the store
                    // purchase. Null or 17 goes to PayPageTask, which turns null into 0 and opens
                    // the server order URL for 17.
                    if(String.valueOf(18).equals(czmethod)){
                        PaymentManager.getInstance().launchPurchase(order);
                    }else{
                        // 显示支付页面
                        new PayPageTask(context, order, payCallback).launchPayPage(czmethod);
                    }

                }else{
                    ToastUtils.show(res.getErrorMessage());
                    if(payCallback!=null){
                        payCallback.payFail(res.getErrorMessage());
                    }
                }

            }

            @Override
            public void requestFail(IOException e) {
                if(payCallback!=null){
                    payCallback.payError("");
                }
            }
        };

        HttpApi.regOrder(params, cb);

    }
}
