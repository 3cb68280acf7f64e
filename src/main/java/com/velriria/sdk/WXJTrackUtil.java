/*
 * Static helpers for analytics. Most methods build a parameter map and send a standard AppsFlyer
 * in-app event. Install data and role reports go to LoginManager instead. Install data comes from
 * the conversion listener set up in WXJApplication, so getInstallData reflects only what that
 * callback has already delivered.
 */
package com.velriria.sdk;

import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.velriria.sdk.data.model.RoleModel;
import com.velriria.sdk.session.LoginManager;

import java.util.HashMap;
import java.util.Map;

public class WXJTrackUtil {

    public static void setInstallData(Map<String, Object> installData) {
        LoginManager.getInstance().setInstallData(installData);
    }

    public static Map<String, Object> getInstallData() {
        return LoginManager.getInstance().getInstallData();
    }

    ///////////////////af标准事件统计/////////////////////////////////////////////
    //用户注册
    public static void trackSignup(Context context) {
        // Registration carries no parameters, so null is passed for the event values.
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, null);
    }

    //游戏内成就
    public static void trackFinishAchievement(Context context, String achievementId) {
        Map<String, Object> content = new HashMap<>();
        content.put(AFInAppEventParameterName.ACHIEVEMENT_ID, achievementId);
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.ACHIEVEMENT_UNLOCKED, content);
    }

    //新手指引
    public static void trackFinishGuide(Context context, String guideId) {
        Map<String, Object> content = new HashMap<>();
        content.put(AFInAppEventParameterName.TUTORIAL_ID, guideId);
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.TUTORIAL_COMPLETION, content);
    }

    //角色升级
    public static void trackLevelup(Context context, String level) {
        Map<String, Object> content = new HashMap<>();
        content.put(AFInAppEventParameterName.LEVEL, level);
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.LEVEL_ACHIEVED, content);
    }

    //用户登录
    public static void trackLogin(Context context, String level) {
        Map<String, Object> content = new HashMap<>();
        content.put(AFInAppEventParameterName.LEVEL, level);
        // The login event records the level under the LEVEL parameter, the same key trackLevelup
        // uses.
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.LOGIN, content);
    }

    //支付&订单付款
    public static void trackPurchase(Context context, String price, String currency, String contentId) {
        Map<String, Object> content = new HashMap<>();
        // Price is sent as the string given; the caller supplies its formatting and the currency
        // code that matches it.
        content.put(AFInAppEventParameterName.REVENUE, price);
        content.put(AFInAppEventParameterName.CURRENCY, currency);
        content.put(AFInAppEventParameterName.CONTENT_ID, contentId);

        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.PURCHASE, content);
    }

    //角色信息上报
    public static void trackRole(Context context, RoleModel role) {
        // This is not an AppsFlyer event: the role goes to LoginManager.reportRole together with
        // the context.
        LoginManager.getInstance().reportRole(context, role);
    }

    // 无标准事件
    public static void trackEvent(Context context, String eventName, Map<String, Object> content) {
        // Passes a custom event name and map straight through; no keys are added or checked.
        AppsFlyerLib.getInstance().trackEvent(context, eventName, content);
    }
}
