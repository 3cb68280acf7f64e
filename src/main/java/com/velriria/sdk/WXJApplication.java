/*
 * Application subclass that sets up toast display and starts AppsFlyer attribution when the
 * process starts. When AppsFlyer delivers install conversion data, the data goes to WXJTrackUtil,
 * which stores it in LoginManager for later reads.
 */
package com.velriria.sdk;

import android.app.Application;
import android.view.Gravity;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.hjq.toast.ToastUtils;
import com.hjq.toast.style.ToastWhiteStyle;

import java.util.Map;

public class WXJApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        ToastUtils.init(this, new ToastWhiteStyle(this));
        // Toasts appear at the bottom of the screen with a vertical offset of 200.
        ToastUtils.setGravity(Gravity.BOTTOM, 0, 200);

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Only successful conversion data is forwarded; the failure and app-open
                // attribution callbacks do nothing.
                WXJTrackUtil.setInstallData(conversionData);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {}

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {}

            @Override
            public void onAttributionFailure(String errorMessage) {}
        };

        // init registers the listener above before startTracking begins, so conversion data has
        // somewhere to go.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);

    }

}
