/*
 * Runs the payment side of the SDK. pay reads the GameModel's method list and does one of three
 * things: it opens the WXJCZV selection page, starts a third-party page through PayPageTask, or,
 * for Google Play, hands the order to ServerOrderTask. init sets up the billing helper, registers
 * a PURCHASES_UPDATED receiver and queries owned purchases. Purchases that carry an order id,
 * whether from those queries or from a finished purchase flow, are sent on through
 * ConfirmOrderTask. The order and payCallback fields are shared across these steps and overwritten
 * on each pay or launchPurchase call, so only the latest caller is notified. The billing listeners
 * and methods return early while helper is null, before init and after release.
 */
package com.velriria.sdk.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.hjq.toast.ToastUtils;
import com.velriria.sdk.R;
import com.velriria.sdk.WXJCallback;
import com.velriria.sdk.iabutils.BillingHelper;
import com.velriria.sdk.iabutils.BillingResult;
import com.velriria.sdk.iabutils.IabBroadcastReceiver;
import com.velriria.sdk.iabutils.Inventory;
import com.velriria.sdk.iabutils.Purchase;
import com.velriria.sdk.data.model.GameModel;
import com.velriria.sdk.data.model.OrderModel;
import com.velriria.sdk.request.ConfirmOrderTask;
import com.velriria.sdk.request.PayPageTask;
import com.velriria.sdk.request.ServerOrderTask;
import com.velriria.sdk.util.Logger;
import com.velriria.sdk.util.StringUtils;
import com.velriria.sdk.view.WXJCZV;

public class PaymentManager implements IabBroadcastReceiver.BroadcastListener {

    private static volatile PaymentManager instance;

    /**
     * Set by init; the channel page, payment page, order task and purchase flow all launch from
     * it.
     */
    private Activity activity;

    // IAB 工具相关
    private BillingHelper helper;
    private IabBroadcastReceiver receiver;
    /**
     * True only after billing setup succeeded; release calls dispose only in that case.
     */
    public boolean registered;
    BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            // Query results that arrive after release has nulled the helper, or that failed, are
            // dropped without notifying anyone.
            if (helper == null) {
                return;
            }
            if (result.isFailure()) {
                return;
            }

            // Only in-app items are reported; each owned one returned by the query is sent through
            // reportPurchase.
            for (Purchase purchase : inventory.getPurchasesByType(BillingHelper.ITEM_TYPE_INAPP)) {
                reportPurchase(purchase);
            }
        }
    };

    // 向应用服务器上报谷歌订单
    private void reportPurchase(Purchase purchase) {
        // Purchases without an order id are skipped and never reach the server task.
        if (!TextUtils.isEmpty(purchase.getOrderId())) {
            new ConfirmOrderTask(activity, purchase, getPayCallback()).execute();
        }
    }

    BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            if (helper == null) {
                return;
            }
            if (result.isFailure()) {
                // The billing message becomes the payFail text.
                notifyPayResult(false, result.getMessage());
                return;
            }
            reportPurchase(purchase);
        }
    };

    BillingHelper.ConsumeListener consumeListener = new BillingHelper.ConsumeListener() {
        @Override
        public void onConsumeFinished(Purchase p, BillingResult result) {
            if (helper == null) {
                return;
            }
            // Only consume failures are reported; a successful consume sends no result from this
            // listener.
            if (result.isFailure()) {
                notifyPayResult(false, result.getMessage());
            }
        }
    };

    private OrderModel order;

    private WXJCallback.IPayCallBack payCallback; // 通知到 cp

    private void notifyPayResult(boolean success, String err) {
        if (payCallback != null) {
            if (success) {
                // The string argument is passed to paySuccess unchanged, despite its name.
                payCallback.paySuccess(err);
            } else {
                payCallback.payFail(err);
            }
        }
    }

    public WXJCallback.IPayCallBack getPayCallback() {
        if (payCallback != null) {
            return payCallback;
        } else {
            return null;
        }
    }

    public static PaymentManager getInstance() {
        if (instance == null) {
            synchronized (PaymentManager.class) {
                if (instance == null) {
                    instance = new PaymentManager();
                }
            }
        }
        return instance;
    }

    // 使用第三方支付
    private void payByChannel(int pfId) {
        // The channel id is turned into a string for launchPayPage, e.g. 7 becomes "7".
        new PayPageTask(activity, order, payCallback).launchPayPage(pfId + "");
    }

    // 使用谷歌支付
    private void payGooglePlay() {
        // Returns without any callback when there is no order or no Google product id.
        if (order == null) {
            return;
        }
        if (StringUtils.isEmpty(order.getGoogleGoodsId())) {
            return;
        }
        new ServerOrderTask(activity, order, payCallback).execute();
    }

    private void openPayPage() {
        Intent payPage = new Intent(activity, WXJCZV.class);
        activity.startActivity(payPage);
    }

    // IabBroadcastReceiver.BroadcastListener 回调
    @Override
    public void onBroadcastReceived() {
        // Broadcasts that arrive before setup or after release are ignored; query exceptions are
        // swallowed.
        if (helper == null) {
            return;
        }
        try {
            helper.queryInventoryAsync(inventoryListener);
        } catch (BillingHelper.BillingException e) {
        }
    }

    public void pay(int pfId) {
        // Follows the same routing as the single-channel branch of pay(Context, OrderModel,
        // IPayCallBack), using the order already stored.
        if (pfId == 18) { // 谷歌支付
            payGooglePlay();
        } else {
            payByChannel(pfId);
        }
    }

    /**
     * 初始化支付sdk
     */
    public void init(final Context context) {
        activity = (Activity) context;
        helper = new BillingHelper(context, "");
        // 可以查看详细的请求/响应日志
        helper.enableDebugLogging(Logger.isDebug());

        helper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                // On failed setup no receiver is registered and registered stays false, so release
                // skips dispose.
                if (!result.isSuccess()) {
                    return;
                }
                // Skips registration if release ran while setup was still pending.
                if (helper == null) return;
                registered = true;
                // 注册广播接收器. 获得谷歌支付的结果
                receiver = new IabBroadcastReceiver(instance);
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                context.registerReceiver(receiver, filter);

                try {
                    // The first query picks up in-app purchases already owned when setup
                    // completes.
                    helper.queryInventoryAsync(inventoryListener);
                } catch (BillingHelper.BillingException e) {
                }
            }
        });
    }

    /**
     * 支付
     *
     * @param order 付款的内容
     */
    public void pay(Context context, OrderModel order, WXJCallback.IPayCallBack payCallback) {
        // Saved first because the async tasks and listeners started below read these fields later.
        this.order = order;
        this.payCallback = payCallback;
        // 检查当前可使用的支付渠道情况
        GameModel gameModel = LoginManager.getInstance().getGameModel();
        // Requires setGameModel to have run; the method list is read without a null check.
        int[] webPfList = gameModel.getCzmethods();
        if (webPfList == null || webPfList.length == 0) {
            // 未开启任何支付渠道
            ToastUtils.show(R.string.wxj_txt_product_id_is_empty);
            return;
        }

        // 开启了多个支付渠道
        boolean tpOpen = gameModel.getTpOpen() == 1 || UserAccountStore.getInstance().getCurrentAccount().getTpOpen() == 1;
        if (tpOpen && webPfList.length > 1) {
            openPayPage();
        } else {
            // 只开启了1个支付渠道 or 已关闭第三方测试账号支付,直接进入第一个渠道支付
            int pfId = webPfList[0];
            if (pfId == 18) { // 谷歌支付
                payGooglePlay();
            } else {
                payByChannel(pfId);
            }
        }
    }

    public void launchPurchase(OrderModel order) {
        this.order = order;
        if (helper == null) {
            return;
        }
        try {
            helper.launchPurchaseFlow(activity, order.getGoogleGoodsId(), 10001, purchaseListener, order.getOrderId());
        } catch (BillingHelper.BillingException e) {
            // All three exception types are turned into payFail with the exception's localized
            // message.
            notifyPayResult(false, e.getLocalizedMessage());
        } catch (IllegalStateException e) {
            notifyPayResult(false, e.getLocalizedMessage());
        } catch (NullPointerException e) {
            notifyPayResult(false, e.getLocalizedMessage());
        }
    }

    public void consumePurchase(Purchase purchase) {
        if (helper == null) {
            return;
        }
        try {
            helper.consumeAsync(purchase, consumeListener);
        } catch (BillingHelper.BillingException e) {
        }
    }

    /**
     * 用于谷歌支付回调
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (helper == null) {
            return false;
        }
        // The result tells the caller whether billing handled this activity result.
        return helper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * 释放支付 SDK 相关内存
     */
    public void release() {
        if (helper != null) {
            if (receiver != null) {
                // Unregistered through the activity saved by init, which registered it through the
                // same context.
                activity.unregisterReceiver(receiver);
            }
            // 需要清理的引用
            if (registered) {
                helper.dispose();
            }

            // Nulling the helper turns every listener and billing method above into a no-op until
            // init runs again.
            helper = null;
        }
    }
}
