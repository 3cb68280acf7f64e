/*
 * Maps each account and order operation to a server path and posts form parameters through
 * ApiClient, which delivers the reply to the given IRequestCallback. Every URL has the same shape,
 * built by buildUrl: the server base, then /v1, then the path. The base comes from the
 * velriria.server system property when it is set; otherwise a default host is decoded from its
 * Base64 form.
 */
package com.velriria.sdk.request;

import com.velriria.sdk.WXJCallback;
import com.velriria.sdk.util.ApiClient;
import com.velriria.sdk.util.Base64Util;

import java.util.HashMap;

public class HttpApi {

    /**
     * 用户初始化
     */
    public static void initUser(HashMap<String, String> params, WXJCallback.IRequestCallback requestCallback) {
        String url = buildUrl("/user/init");
        // Each endpoint method below repeats this pattern and differs only in the path passed to
        // buildUrl.
        ApiClient.post(url, params, requestCallback);
    }

    /**
     * 游戏登录接口
     */
    public static void loginUser(HashMap<String, String> params, WXJCallback.IRequestCallback requestCallback) {
        String url = buildUrl("/user/login");
        ApiClient.post(url, params, requestCallback);
    }

    /**
     * 游戏账号注册接口
     */
    public static void registerUser(HashMap<String, String> params, WXJCallback.IRequestCallback requestCallback) {
        String url = buildUrl("/user/reg");
        ApiClient.post(url, params, requestCallback);
    }

    /**
     * 游戏账号快速注册接口
     */
    public static void quickRegister(HashMap<String, String> params, WXJCallback.IRequestCallback requestCallback) {
        String url = buildUrl("/user/quickreg");
        ApiClient.post(url, params, requestCallback);
    }

    /**
     * 游戏账号快速登录接口
     */
    public static void quickLogin(HashMap<String, String> params, WXJCallback.IRequestCallback requestCallback) {
        String url = buildUrl("/user/quicklogin");
        ApiClient.post(url, params, requestCallback);
    }

    /**
     * 发送验证码接口
     */
    public static void sendCode(HashMap<String, String> params, WXJCallback.IRequestCallback requestCallback) {
        String url = buildUrl("/user/sendcode");
        ApiClient.post(url, params, requestCallback);
    }

    /**
     * 游戏账号绑定邮箱接口
     */
    public static void bindUser(HashMap<String, String> params, WXJCallback.IRequestCallback requestCallback) {
        // LoginTask posts its email and password login here, not to loginUser.
        String url = buildUrl("/user/bind");
        ApiClient.post(url, params, requestCallback);
    }

    /**
     * 校验验证码接口
     */
    public static void confirmCode(HashMap<String, String> params, WXJCallback.IRequestCallback requestCallback) {
        // Called by SendCodeTask with an email and a code.
        String url = buildUrl("/user/confirmcode");
        ApiClient.post(url, params, requestCallback);
    }

    /**
     * 重置密码接口
     */
    public static void resetPassword(HashMap<String, String> params, WXJCallback.IRequestCallback requestCallback) {
        String url = buildUrl("/user/resetpwd");
        ApiClient.post(url, params, requestCallback);
    }

    /**
     * 修改密码接口
     */
    public static void modifyPassword(HashMap<String, String> params, WXJCallback.IRequestCallback requestCallback) {
        String url = buildUrl("/user/mofpwd");
        ApiClient.post(url, params, requestCallback);
    }

    /**
     * 上报信息接口
     */
    public static void updateExtData(HashMap<String, String> params, WXJCallback.IRequestCallback requestCallback) {
        String url = buildUrl("/user/extdata");
        ApiClient.post(url, params, requestCallback);
    }

    /**
     * 下单接口
     */
    public static void regOrder(HashMap<String, String> params, WXJCallback.IRequestCallback requestCallback) {
        // Registers an order before payment; ServerOrderTask uses the reply's czmethod to choose
        // between a store purchase and the pay page.
        String url = buildUrl("/order/regorder");
        ApiClient.post(url, params, requestCallback);
    }

    /**
     * 确认订单接口
     */
    public static void confirmOrder(HashMap<String, String> params, WXJCallback.IRequestCallback requestCallback) {
        String url = buildUrl("/order/confirmorder");
        ApiClient.post(url, params, requestCallback);
    }

    /**
     * 返回游戏充值服务器下单地址
     */
    public static String getServerOrderUrl() {
        // Only builds the URL and sends no request; PayPageTask appends the query string and opens
        // the result with an ACTION_VIEW intent.
        return buildUrl("/order/reqserverorder");
    }

    /**
     * 服务器地址, 可由系统属性 velriria.server 指定
     */
    public static String getServerBase() {
        // The property is read on every call, so setting it later redirects all requests made
        // after that; the fallback host is prefixed with https.
        return System.getProperty("velriria.server", "https://" + Base64Util.decodeBase64("b3Blbi51cGpveWdhbWUuY29t"));
    }

    private static String buildUrl(String path) {
        return getServerBase() +"/"+ "v1" +  path;
    }
}
