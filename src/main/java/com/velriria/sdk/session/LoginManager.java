/*
 * Acts as the central SDK facade and holds init and login state in a process-wide singleton. init
 * sends an SdkInitRequest. Only on success does it mark the SDK initialized and load cached
 * accounts. login routes through LoginDispatcher with an internal callback: on success it records
 * the user id, shows the floating menu, tags AppsFlyer and starts payment setup the first time,
 * then forwards to the game's callback. pay and reportRole do nothing until the SDK is both
 * initialized and logged in. The GameModel from setGameModel drives the store, floating menu and
 * mail switches.
 */
package com.velriria.sdk.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velriria.sdk.WXJCallback;
import com.velriria.sdk.request.RoleInfoReporter;
import com.velriria.sdk.request.SdkInitRequest;
import com.velriria.sdk.ui.FloatMenuController;
import com.velriria.sdk.util.ApiClient;
import com.velriria.sdk.util.DeviceInfo;
import com.velriria.sdk.util.StringUtils;
import com.velriria.sdk.data.model.GameModel;
import com.velriria.sdk.data.model.OrderModel;
import com.velriria.sdk.data.model.RoleModel;
import com.velriria.sdk.data.model.UserModel;

import java.util.Map;

public class LoginManager {

    private static volatile LoginManager instance;

    /**
     * Bound to the main looper, so postToMain runs work on the UI thread whatever thread calls it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Assigned from the context given to init; the floating menu and payment setup are built with
     * it.
     */
    public Activity activity;

    // init / extra info
    private String appId;
    private String appKey;

    private GameModel gameModel;
    private RoleModel roleModel;
    private String userId;
    private Map<String, Object> installData;

    /**
     * Set only in the init success callback and never cleared in this class, so later init calls
     * go straight to success.
     */
    private boolean initialized; // Sdk 是否初始化成功过
    /**
     * Becomes true on the first successful login and stays true; this is how the first login is
     * told apart from later ones.
     */
    private boolean loggedIn; // 是否登录 一次都 (true: 登录后/二次登录)

    /**
     * Created lazily on a login success when assistive mode is on; release destroys it and sets it
     * to null.
     */
    private FloatMenuController floatingWidget;

    /**
     * 所有关于登录回调都要接到此回调，里面做一些统一的处理。比如展示、隐藏浮标。
     */
    private final WXJCallback.ILoginCallBack loginCallbackInternal = new WXJCallback.ILoginCallBack() {
        @Override
        public void loginError() {
            // Errors and failures are forwarded unchanged; only success carries the extra
            // bookkeeping.
            if (loginCallback != null) {
                loginCallback.loginError();
            }
        }

        @Override
        public void loginFail(UserModel data) {
            if (loginCallback != null) {
                loginCallback.loginFail(data);
            }
        }

        @Override
        public void loginSuccess(UserModel data) {
            // A success with null data is dropped: no state changes and the game callback is not
            // invoked.
            if (data != null) {
                userId = data.getUserId();
                // Read before loggedIn is set below, so this still reflects whether an earlier
                // success happened in this process.
                boolean isFirstLogin = !loggedIn; // 是否为二次登录（之前SDK已经登录过）
                loggedIn = true; // 标识登陆一次

                // The null check stops repeated logins from creating another floating menu; it
                // uses the activity saved by init.
                if (isAssistiveEnabled() && floatingWidget == null) {
                    floatingWidget = new FloatMenuController(LoginManager.getInstance().activity);
                    floatingWidget.show();
                }
                //仅登录成功后埋点
                AppsFlyerLib.getInstance().setCustomerUserId(userId);

                // The game callback runs after userId and loggedIn are set, so code inside it sees
                // isLoggedIn return true.
                if (loginCallback != null) {
                    loginCallback.loginSuccess(data);
                }

                // Payment setup runs once per process, on a background thread, with the activity
                // from init.
                if (isFirstLogin) {
                    // 首次登录后，初始化支付sdk
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PaymentManager.getInstance().init(activity);
                        }
                    }).start();
                }
            }
        }
    };

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    private WXJCallback.ILoginCallBack loginCallback; // sdk 对外的回调

    public String getAppId() {
        return appId;
    }

    /**
     * 此方法是开始流程的入口
     */
    public void login(Context context, WXJCallback.ILoginCallBack callback) {
        // The game callback is kept here, while LoginDispatcher gets the internal wrapper, so
        // every login result passes through the bookkeeping above.
        this.loginCallback = callback;
        LoginDispatcher.getInstance().checkAndLogin(context, loginCallbackInternal);
    }

    /**
     * 支付流程入口
     * @param order             The order information.
     * @param callback          The callback.
     */
    public void pay(Context cxt, OrderModel order, WXJCallback.IPayCallBack callback) {
        // Ignored before init succeeds or before any login; the pay callback is never invoked in
        // that case.
        if (!initialized || !loggedIn) {
            return;
        }
        PaymentManager.getInstance().pay(cxt, order, callback);
    }

    /**
     * 上报角色信息
     */
    public void reportRole(Context context, RoleModel roleModel) {
        if (!initialized || !loggedIn) {
            return;
        }
        if (roleModel == null) {
            return;
        }
        // Kept so getRoleModel returns the last reported role; a null role was rejected above and
        // leaves the previous one in place.
        this.roleModel = roleModel;
        RoleInfoReporter reporter = new RoleInfoReporter(context);
        reporter.reportRoleInfo(roleModel.getRoleId(),
                roleModel.getRoleName(),
                roleModel.getZoneId(),
                roleModel.getZoneName(),
                roleModel.getRoleLevel(),
                roleModel.getRoleVipLevel());
    }

    /**
     * This function will init the sdk.
     */
    public void init(Context context, String appId, String key, final WXJCallback.IInitCallback initCallback) {
        // A repeated call reports success with an empty string and sends no new request; the new
        // appId and key are ignored.
        if (initialized) {
            // 可能cp重复初始化, 仍返回成功
            if (initCallback != null) {
                initCallback.initSuccess("");
            }
            return;
        }
        // Validation happens before any field is assigned, so a rejected call leaves earlier state
        // untouched.
        if (context == null || (StringUtils.isEmpty(appId) || StringUtils.isEmpty(key))) {
            if (initCallback != null) {
                initCallback.initFail("context is null or appid / appkey is empty");
            }
            return;
        }
        this.activity = (Activity) context;
        this.appId = appId;
        this.appKey = key;
        // UA.
        String userAgent = DeviceInfo.getUserAgent(context);
        // The user agent is URI-encoded before ApiClient receives it.
        ApiClient.setUserAgent(Uri.encode(userAgent));

        // 后台应用 信息
        SdkInitRequest request = new SdkInitRequest(activity, new WXJCallback.IInitCallback() {
            @Override
            public void initFail(String error) {
                if (initCallback != null) {
                    initCallback.initFail(error);
                }
            }

            @Override
            public void initSuccess(String result) {
                // initialized flips only here, so a failed request leaves init open to retry.
                // Accounts load before the caller hears success, so a login started from
                // initSuccess can find the stored current account.
                initialized = true;
                // 初始化后，加载缓存的用户数据
                UserAccountStore.getInstance().load(activity);
                if (initCallback != null) {
                    initCallback.initSuccess("");
                }
            }
        });
        request.initSdk();
    }

    public void setGameModel(GameModel gameModel) {
        this.gameModel = gameModel;
    }

    public void postToMain(Runnable runnable) {
        if(handler != null){
            // Posts to the main looper; the activity's runOnUiThread is used only if handler is
            // null.
            handler.post(runnable);
        } else if(activity != null){
            activity.runOnUiThread(runnable);
        }
    }

    // set install data
    public void setInstallData(Map<String, Object> map) {
        installData = map;
    }

    // 用于谷歌支付回调
    public boolean handleActivityResult(int requestCode, int resultCode, Intent receiver) {
        // Lets the host activity's onActivityResult pass billing results on; returns false while
        // the billing helper is not set up.
        return PaymentManager.getInstance().handleActivityResult(requestCode, resultCode, receiver);
    }

    public String getAppKey() {
        return appKey;
    }

    public Map<String, Object> getInstallData() {
        return installData;
    }

    // 获取角色信息
    public RoleModel getRoleModel() {
        return roleModel;
    }

    public GameModel getGameModel() {
        return gameModel;
    }

    public boolean isStoreOpen() {
        // Open for any store status other than 2; with no GameModel the store counts as closed.
        return gameModel != null && gameModel.getStoreStatus() != 2;
    }

    public boolean isAssistiveEnabled() {
        // Needs the assistive switch equal to 1 and a store status other than 2.
        return gameModel != null && gameModel.getAssativeOpen() == 1 && gameModel.getStoreStatus() != 2;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isMailSupported() {
        // Without a GameModel mail counts as supported. Otherwise it needs a store status other
        // than 2 and a non-empty support address.
        return gameModel == null ||
                ((gameModel.getStoreStatus() != 2) && (!StringUtils.isEmpty(gameModel.getSupportMail())));
    }

    public void onAppCreate() {

    }

    /**
     * 隐藏SDK的悬浮数据。比如：悬浮球等
     */
    public void hideFloatingWidget() {
        // Does nothing until init has succeeded and a floating menu exists; showFloatingWidget has
        // the same guard.
        if (initialized && activity != null && floatingWidget != null) {
            floatingWidget.hide();
        }
    }

    /**
     * 展示SDK的悬浮数据。比如：悬浮球等
     */
    public void showFloatingWidget() {
        if (initialized && activity != null && floatingWidget != null) {
            floatingWidget.show();
        }
    }

    /**
     * release
     */
    public void release() {
        // Floating menu teardown depends on initialized, but payment release and image cache
        // clearing run regardless.
        if (initialized) {
            LoginDispatcher.getInstance().release();
            if (floatingWidget != null) {
                floatingWidget.destroy();
                floatingWidget = null;
            }
        }

        PaymentManager.getInstance().release();
        // Guarded because Universal Image Loader's singleton may exist without having been
        // configured.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }
}
