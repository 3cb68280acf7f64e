/*
 * Reports a completed store purchase to the server's confirm-order endpoint and turns the reply
 * into a payment callback. If the reply has error code 0, the purchase is consumed through
 * PaymentManager before paySuccess fires. A nonzero code shows the server's message and calls
 * payFail. An unparsable reply or a network failure calls payError with an empty message.
 */
package com.velriria.sdk.request;

import android.app.Activity;
import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.velriria.sdk.WXJCallback;
import com.velriria.sdk.data.model.ServerOrderModel;
import com.velriria.sdk.iabutils.Purchase;
import com.velriria.sdk.session.LoginManager;
import com.velriria.sdk.session.PaymentManager;
import com.velriria.sdk.session.UserAccountStore;
import com.velriria.sdk.util.DeviceInfo;
import com.velriria.sdk.util.JsonUtils;

import java.io.IOException;
import java.util.HashMap;

public class ConfirmOrderTask {

    final Activity activity;

    final WXJCallback.IPayCallBack payCallback;

    Purchase purchase;

    public ConfirmOrderTask(Context context, Purchase purchase, WXJCallback.IPayCallBack payCallback) {

        // The cast throws ClassCastException unless an Activity is passed.
        activity = (Activity) context;
        this.purchase = purchase;
        this.payCallback = payCallback;

    }

    /**
     * The varargs are not read; every value comes from the purchase and the current session.
     */
    public void execute(String... strings) {

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", UserAccountStore.getInstance().getCurrentUid());
        params.put("appid", LoginManager.getInstance().getAppId());
        params.put("orderId", purchase.getOrderId());
        params.put("payStatus", "0");
        params.put("goodsId", purchase.getGoodsId());
        params.put("transactionNumber", purchase.getTransactionNumber());
        params.put("purchaseData", purchase.getPurchaseData());

        params.put("package", DeviceInfo.getPackageName(activity));
        // Reads the token of the current account, so a session must exist before execute is
        // called.
        params.put("access_token", UserAccountStore.getInstance().getCurrentAccount().getToken());

        WXJCallback.IRequestCallback cb = new WXJCallback.IRequestCallback(){
            @Override
            public void requestSuccess(String response) {

                ServerOrderModel res = JsonUtils.fromJson(response, ServerOrderModel.class);
                if (res == null) {
                    if (payCallback != null) {
                        payCallback.payError("");
                    }
                    return;
                }

                if(res.getErrorCode() == 0){

                    // Consumption happens only after the server has confirmed, so an unconfirmed
                    // purchase stays unconsumed.
                    PaymentManager.getInstance().consumePurchase(purchase);

                    if (payCallback != null) {
                        payCallback.paySuccess("");
                    }
                }else{
                    // The toast is shown only when a callback exists; with a null callback the
                    // server error produces no output.
                    if(payCallback != null){
                        ToastUtils.show(res.getErrorMessage());
                        payCallback.payFail(res.getErrorMessage());
                    }
                }

            }

            @Override
            public void requestFail(IOException e) {
                if (payCallback != null) {
                    payCallback.payError("");
                }
            }
        };

        HttpApi.confirmOrder(params, cb);

    }


}
