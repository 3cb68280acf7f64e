/*
 * Public entry point for the game: a lazily created singleton that forwards init, login, payment,
 * and the host activity's lifecycle and result callbacks to the LoginManager singleton, where the
 * shared state lives. Only enableDebugLog and getSdkVersion are handled without LoginManager, by
 * Logger and a fixed string.
 */
package com.velriria.sdk;

import android.content.Context;
import android.content.Intent;

import com.velriria.sdk.data.model.OrderModel;
import com.velriria.sdk.session.LoginManager;
import com.velriria.sdk.util.Logger;

/**
 * SDK信息管理类
 */
public class WXJGame {

    /**
     * volatile makes the instance written inside the lock visible to threads that read it in the
     * unsynchronized first check.
     */
    private volatile static WXJGame instance;

    private WXJGame() {}

    //双重校验+枷锁|线程安全
    public static WXJGame getInstance() {
        if (instance == null) {
            synchronized (WXJGame.class) {
                if (instance == null) {
                    instance = new WXJGame();
                }
            }
        }
        return instance;
    }

    /**
     * 开启debug日志输出
     *
     * @param debug 开始日志打印
     */
    public void enableDebugLog(boolean debug) {
        Logger.setDebug(debug);
    }

    /**
     * 获取版本号
     */
    public String getSdkVersion() {
        return "1.0.0";
    }

    public void init(final Context context,
                     String appId,
                     final String appKey,
                     final WXJCallback.IInitCallback cb) {
        LoginManager.getInstance().init(context, appId, appKey, cb);
    }

    // 开始游戏登录
    public void login(final Context context, final WXJCallback.ILoginCallBack cb) {
        LoginManager.getInstance().login(context, cb);
    }

    /**
     * 拉起支付SDK 支付页面，进行支付
     */
    public synchronized void pay(final Context context, final OrderModel order, final WXJCallback.IPayCallBack cb) {
        // The method is synchronized on the singleton, so concurrent pay calls enter
        // LoginManager.pay one at a time.
        LoginManager.getInstance().pay(context, order, cb);
    }
    /**
     * 游戏运行到onPause
     */
    public void onPause() {
        // Paired with onResume: the floating widget is hidden while the game is paused and shown
        // again when it resumes.
        LoginManager.getInstance().hideFloatingWidget();
    }

    /**
     * 游戏运行到onResume
     */
    public void onResume() {
        LoginManager.getInstance().showFloatingWidget();
    }

    /**
     * 游戏运行到onCreate
     */
    public void onCreate() {
        LoginManager.getInstance().onAppCreate();
    }

    /**
     * 游戏结束调用 释放游戏资源
     */
    public void onDestroy() {
        LoginManager.getInstance().release();
    }

    /**
     * 游戏 onactivityResult 传递给SDK
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return LoginManager.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

}
