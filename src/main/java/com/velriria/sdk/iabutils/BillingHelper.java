/*
 * Wraps the Play Store's in-app billing v3 service, which is bound through a ServiceConnection.
 * startSetup must report success before launchPurchaseFlow, queryInventoryAsync or consumeAsync,
 * because each of them throws IllegalStateException until setupDone is set. Those three share one
 * busy flag, and a call made while it is set throws BillingException. The flag is released when a
 * purchase result arrives in handleActivityResult, or when the worker thread of a query or consume
 * finishes. When a public key is given, purchases are checked against it, and the threaded
 * operations deliver their listener results on the main looper.
 */
package com.velriria.sdk.iabutils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.velriria.sdk.util.Logger;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 谷歌应用内支付(In-app Billing v3)工具: 连接 Play 商店的支付服务, 查询、购买与消耗商品。
 * 同一时间只能进行一个异步操作。
 */
public class BillingHelper {

    /**
     * Codes 0 and 3 come from the billing service, while the negative codes are produced by this
     * class for its own failures; BillingResult treats every code other than 0 as failure.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * This version is sent with every service call and is checked by isBillingSupported during
     * setup.
     */
    static final int API_VERSION = 3;

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeListener {
        /**
         * The argument order differs from the other listeners: the purchase comes first, then the
         * result.
         */
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    /**
     * 已有异步操作进行中
     */
    @SuppressWarnings("serial")
    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final String signatureBase64;
    /**
     * Brings the results of the worker threads in queryInventoryAsync and consumeAsync back to the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set in onServiceConnected; onServiceDisconnected and dispose set it back to null.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConn;
    /**
     * Becomes true only when isBillingSupported returned 0, and checkSetupDone tests it before
     * every operation.
     */
    private boolean setupDone;
    /**
     * The busy flag is read and written only inside the synchronized flagStartAsync and
     * flagEndAsync.
     */
    private boolean asyncInProgress;
    private String asyncOperation = "";
    /**
     * requestCode and purchaseListener describe the purchase in flight; a non-null
     * purchaseListener is what handleActivityResult treats as a pending purchase.
     */
    private int requestCode;
    private PurchaseListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        // Only the application context is kept, so binding and unbinding do not depend on the
        // activity that created the helper.
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        Logger.setDebug(enable);
    }

    /**
     * The result reaches the listener either right away, when binding fails, or later from
     * onServiceConnected.
     */
    public void startSetup(final SetupListener listener) {
        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // A null interface is reported with code 3, the same result as a failed bind.
                if (service == null) {
                    listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    // Any other response, for example 3, is passed to the listener as it is, and
                    // setupDone stays false.
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    setupDone = true;
                    listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                } catch (RemoteException e) {
                    listener.onSetupFinished(new BillingResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // The intent is limited to the Play Store package. If no service matches it or bindService
        // returns false, serviceConn is cleared so that dispose will not unbind it, and code 3 is
        // reported synchronously.
        if (context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                || !context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)) {
            serviceConn = null;
            listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds only if a bind succeeded; afterwards every operation throws IllegalStateException
     * until startSetup succeeds again.
     */
    public void dispose() {
        setupDone = false;
        if (serviceConn != null) {
            context.unbindService(serviceConn);
        }
        serviceConn = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * Checks setup, claims the busy flag, asks the service for a buy intent and starts it.
     * extraData goes to the service as the developer payload, which Purchase later returns from
     * getOrderId. Each failure path here releases the flag and gives the listener a null purchase;
     * on success the flag stays claimed until handleActivityResult runs.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   PurchaseListener listener, String extraData) throws BillingException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            // A bundle without RESPONSE_CODE counts as 0; see getResponseCode.
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // These are stored only once the buy intent has been obtained, so handleActivityResult
            // ignores results that arrive while no purchase screen was started.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onPurchaseFinished(new BillingResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onPurchaseFinished(new BillingResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * 处理购买页面的返回结果
     *
     * @return 是否为购买流程的结果
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for another request code or when no purchase is pending, leaving that
        // result to the caller. A matching result is handled once, because the listener is cleared
        // before it is called.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;
        // The flag is released before any listener call, so the listener can start the next
        // operation, for example consumeAsync.
        flagEndAsync();

        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // RESULT_OK with response 0 leads to parsing and verification. RESULT_OK with any other
        // response passes that code on, RESULT_CANCELED gives -1005, and any other result code
        // gives -1006.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onPurchaseFinished(new BillingResult(IABHELPER_UNKNOWN_ERROR,
                        "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            try {
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                // A purchase that fails verification is still passed to the listener together with
                // -1003.
                if (!verify(purchase)) {
                    listener.onPurchaseFinished(new BillingResult(IABHELPER_VERIFICATION_FAILED,
                            "Signature verification failed for sku " + purchase.getSku()), purchase);
                    return true;
                }
                listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onPurchaseFinished(new BillingResult(IABHELPER_BAD_RESPONSE,
                        "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new BillingResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Runs queryPurchases on a new thread and releases the flag on that thread. It then posts to
     * the main looper, where the listener gets either the inventory with code 0 or a null
     * inventory with the IabException's result.
     */
    public void queryInventoryAsync(final InventoryListener listener) throws BillingException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                BillingResult result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryPurchases();
                } catch (IabException e) {
                    result = e.getResult();
                }
                flagEndAsync();
                final BillingResult finalResult = result;
                final Inventory finalInventory = inventory;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) throws BillingException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                try {
                    // A purchase with an empty token is not sent to the service and gets -1002.
                    int response = TextUtils.isEmpty(purchase.getToken()) ? IABHELPER_BAD_RESPONSE
                            : service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                    result = response == BILLING_RESPONSE_RESULT_OK
                            ? new BillingResult(response, "Successful consume of sku " + purchase.getSku())
                            : new BillingResult(response, "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new BillingResult(IABHELPER_REMOTE_EXCEPTION,
                            "Remote exception while consuming. PurchaseInfo: " + purchase.getPurchaseData());
                }
                // As in queryInventoryAsync, the flag is released on the worker thread before the
                // listener runs on the main looper.
                flagEndAsync();
                final BillingResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    // 查询已拥有(未消耗)的商品
    private Inventory queryPurchases() throws IabException {
        // Reads owned items page by page: each getPurchases call returns one page and a
        // continuation token, and the loop repeats with that token until it is null or empty.
        Inventory inventory = new Inventory();
        String continueToken = null;
        try {
            do {
                Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
                int response = getResponseCode(owned);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying owned items).");
                }
                List<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                List<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                if (purchaseDataList == null) {
                    purchaseDataList = new ArrayList<>();
                }
                for (int i = 0; i < purchaseDataList.size(); i++) {
                    // Signatures are paired with purchase data by index, so a missing or shorter
                    // signature list gives a null signature. Purchases that fail verify are left
                    // out of the inventory without any error.
                    String signature = signatureList != null && i < signatureList.size() ? signatureList.get(i) : null;
                    Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signature);
                    if (verify(purchase)) {
                        inventory.addPurchase(purchase);
                    }
                }
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continueToken));
        } catch (RemoteException e) {
            // Both exception types are wrapped in IabException, with -1001 and -1002, so
            // queryInventoryAsync has to handle only one type.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inventory;
    }

    // 设置了公钥时校验签名, 否则交由服务器确认
    private boolean verify(Purchase purchase) {
        return TextUtils.isEmpty(signatureBase64)
                || SignatureVerifier.verifySignature(purchase.getPurchaseData(), purchase.getSignature(), signatureBase64);
    }

    /**
     * A null bundle or a missing RESPONSE_CODE gives 0. An Integer is returned as it is, and a
     * Long is narrowed to int (Long 7 gives 7); any other type gives -1002.
     */
    private static int getResponseCode(Bundle bundle) {
        Object o = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * The flag is claimed on the caller's thread and released on worker threads. Because the test
     * and the set happen under one lock, two concurrent starts cannot both succeed.
     */
    private synchronized void flagStartAsync(String operation) throws BillingException {
        if (asyncInProgress) {
            throw new BillingException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    private synchronized void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }
}
