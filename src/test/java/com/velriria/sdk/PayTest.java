/*
 * Payment tests bind a fake Play billing service in place of the store, so purchases run through
 * the SDK's billing helper without a device. The helper appears only after a role is reported,
 * which is why loginWithRole waits for it. pay then sends an order, and the store records the sku
 * and payload of the buy request. The test feeds the store's answer into onActivityResult with
 * request code 10001, then checks the server and the store's lists.
 */
package com.velriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.android.vending.billing.IInAppBillingService;
import com.velriria.sdk.data.model.OrderModel;
import com.velriria.sdk.data.model.RoleModel;
import com.velriria.sdk.session.PaymentManager;
import com.velriria.sdk.session.UserAccountStore;
import com.velriria.sdk.view.WXJCZV;
import com.velriria.sdk.view.WXJWVV;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class PayTest extends SdkTestBase {

    /** The test's own Play Store billing service: it sells what it is asked for. */
    static class Store extends IInAppBillingService.Stub {
        final ArrayList<String> owned = new ArrayList<>();
        final List<String> consumed = new ArrayList<>();
        /**
         * queried and payload are volatile because the SDK sets them on its own thread while the
         * test polls them. sku is written before payload, so once payload is seen, sku is visible
         * too.
         */
        volatile boolean queried;
        String sku;
        volatile String payload;

        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Only API version 3 with type inapp is supported; any other pair gets 3.
            return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            this.sku = sku;
            this.payload = payload;
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            // This pending intent's action, buy, is what the test later finds among the activities
            // started for a result.
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        /**
         * Synchronized together with consumePurchase and buy because owned is a plain list shared
         * between the SDK's calls and the test thread. Each purchase gets one sig, so the two
         * lists line up by index.
         */
        public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned));
            ArrayList<String> signatures = new ArrayList<>();
            for (String purchase : owned) {
                signatures.add("sig");
            }
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            queried = true;
            return bundle;
        }

        public synchronized int consumePurchase(int apiVersion, String packageName, String token) {
            for (String purchase : owned) {
                // This matches the token inside the purchase JSON. The method returns right after
                // removing, so the loop never advances past the removal. When nothing matches, the
                // answer is 8.
                if (purchase.contains("\"purchaseToken\":\"" + token + "\"")) {
                    owned.remove(purchase);
                    consumed.add(token);
                    return 0;
                }
            }
            return 8;
        }

        /** The player pays: the store owns the purchase and answers the buy screen. */
        synchronized Intent buy() {
            // For payload p1 the purchase carries the token tok-p1, which is what consumePurchase
            // and the tests look for later.
            String purchase = "{\"orderId\":\"GPA.1\",\"productId\":\"" + sku + "\",\"developerPayload\":\""
                    + payload + "\",\"purchaseToken\":\"tok-" + payload + "\"}";
            // Adding the purchase to owned lets a later getPurchases report it even if the result
            // intent is never delivered.
            owned.add(purchase);
            return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase)
                    .putExtra("INAPP_DATA_SIGNATURE", "sig");
        }
    }

    private final Store store = new Store();

    private void installStore() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        // Registers the billing bind intent for com.android.vending and binds it to the fake
        // store, so the SDK finds it and connects to it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), store);
    }

    private String loginWithRole() throws Exception {
        String uid = guestLogin();
        WXJTrackUtil.trackRole(game, new RoleModel("r1", "Hero", "z1", "Zone 1", "10", "2"));
        waitFor(() -> billingHelper() != null);
        return uid;
    }

    private void pay() {
        WXJGame.getInstance().pay(game, new OrderModel(UserAccountStore.getInstance().getCurrentUid(), "s1", "cp-1", "gem100",
                "com.game.gem100", 0.99f, "ext"), calls);
    }

    @Test
    public void googlePayEndToEnd() throws Exception {
        installStore();
        loginWithRole();
        // Waiting for queried means the helper has read the existing purchases before this payment
        // starts.
        waitFor(() -> store.queried);
        pay();
        waitFor(() -> store.payload != null);
        assertEquals("com.game.gem100", store.sku);
        Intent buyScreen = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("buy", buyScreen.getAction());

        // A true result means the SDK claims request code 10001 as its purchase result.
        assertTrue(WXJGame.getInstance().onActivityResult(10001, Activity.RESULT_OK, store.buy()));
        waitForCall("paySuccess");
        assertTrue(server.isPaid(store.payload));
        waitFor(() -> store.consumed.contains("tok-" + store.payload));
    }

    @Test
    public void cancelledPurchaseFails() throws Exception {
        installStore();
        loginWithRole();
        waitFor(() -> store.queried);
        pay();
        waitFor(() -> store.payload != null);
        // A cancelled result with response code 1 fails the payment, and the order stays unpaid.
        WXJGame.getInstance().onActivityResult(10001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        waitForCall("payFail");
        assertTrue(calls.list.toString(), calls.has("payFail:User canceled."));
        assertTrue(!server.isPaid(store.payload));
    }

    @Test
    public void withoutAStoreGooglePayFails() throws Exception {
        loginWithRole();
        pay();
        waitForCall("payFail");
        // With no store resolved, the payment fails and PaymentManager's registered flag stays
        // false.
        assertTrue(!PaymentManager.getInstance().registered);
    }

    @Test
    public void purchaseLeftUnconfirmedIsConfirmedOnTheStoresBroadcastOrWhenBillingIsSetUp() throws Exception {
        installStore();
        loginWithRole();
        waitFor(() -> store.queried);
        pay();
        waitFor(() -> store.payload != null);
        // A null result leaves the order unconfirmed. The later PURCHASES_UPDATED broadcast gets
        // it confirmed with the server and consumed, emptying owned.
        WXJGame.getInstance().onActivityResult(10001, Activity.RESULT_CANCELED, null);
        store.buy(); // the payment went through later, outside the game
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        waitFor(() -> server.isPaid(store.payload) && store.owned.isEmpty());

        pay();
        // The new pay call changes store.payload, so this waits until it names the new, still
        // unpaid order.
        waitFor(() -> !server.isPaid(store.payload));
        store.buy(); // the game stopped before the result came back
        resetSdk();
        calls.list.clear();
        // After the reset, the next login sets billing up again, finds the owned purchase and
        // confirms it.
        guestLogin();
        waitFor(() -> server.isPaid(store.payload));
        waitFor(() -> store.consumed.contains("tok-" + store.payload));
    }

    @Test
    public void noChannelShowsAToast() throws Exception {
        server.settings.setProperty("czmethods", "");
        loginWithRole();
        pay();
        // With no channel available, the toast shows during pay itself, so no wait is needed.
        assertEquals("No payment method is available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webChannelOpensThePayPageOnTheOrder() throws Exception {
        server.settings.setProperty("czmethods", "20");
        loginWithRole();
        pay();
        WXJWVV page = next(WXJWVV.class);
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The page URL is the order endpoint, with the order's fields, the channel and the role in
        // the query.
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/v1/order/reqserverorder?"));
        assertTrue(url, url.contains("czmethod=20") && url.contains("gameOrderNo=cp-1") && url.contains("roleId=r1"));
        // Closing the page reports payClose and finishes the page.
        click(page, R.id.close_img);
        assertTrue(calls.has("payClose") && page.isFinishing());
    }

    @Test
    public void channel17OpensTheBrowser() throws Exception {
        server.settings.setProperty("czmethods", "17");
        loginWithRole();
        pay();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri uri = browser.getData();
        assertTrue(uri.toString(), uri.toString().startsWith(server.getBaseUrl() + "/v1/order/reqserverorder?"));
        // Channel 17 opens the order URL in a browser through ACTION_VIEW instead of the in-app
        // page.
        assertEquals("17", uri.getQueryParameter("czmethod"));
    }

    @Test
    public void severalChannelsLetThePlayerPick() throws Exception {
        server.settings.setProperty("czmethods", "18,20");
        server.settings.setProperty("tpOpen", "1");
        loginWithRole();
        pay();
        WXJCZV picker = next(WXJCZV.class);
        TableLayout rows = picker.findViewById(R.id.head_layout);
        assertEquals(2, rows.getChildCount());
        ((TableRow) rows.getChildAt(1)).getChildAt(0).performClick();
        // Tapping the second row's first cell finishes the picker and opens the web page whose
        // data carries czmethod=20.
        assertTrue(picker.isFinishing());
        WXJWVV page = next(WXJWVV.class);
        assertTrue(page.getIntent().getStringExtra("data").contains("czmethod=20"));
    }
}
