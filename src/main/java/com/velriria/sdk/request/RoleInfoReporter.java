/*
 * Sends a game character's details to the server through HttpApi.updateExtData, together with the
 * current user id, app id and package name. The report is fire-and-forget: both response handlers
 * are empty, so neither a failure nor a reply reaches the caller.
 */
package com.velriria.sdk.request;

import android.content.Context;

import com.velriria.sdk.WXJCallback;
import com.velriria.sdk.session.LoginManager;
import com.velriria.sdk.session.UserAccountStore;
import com.velriria.sdk.util.DeviceInfo;

import java.io.IOException;
import java.util.HashMap;

/**
 * 上报角色信息
 */
public class RoleInfoReporter {
    
    final Context context;
    
    public RoleInfoReporter(Context context) {
        this.context = context;
    }
    
    /**
     * params must hold six strings in this order: role id, role name, zone id, zone name, level
     * and VIP level. Fewer than six throw ArrayIndexOutOfBoundsException before anything is sent.
     */
    public void reportRoleInfo(String... params) {
        HashMap<String, String> p = new HashMap<>();
        p.put("roleId", params[0]);
        p.put("roleName", params[1]);
        p.put("zoneId", params[2]);
        p.put("zoneName", params[3]);
        p.put("level", params[4]);
        p.put("vipLevel", params[5]);
        p.put("userId", UserAccountStore.getInstance().getCurrentUid());
        p.put("appid", LoginManager.getInstance().getAppId());
        p.put("package", DeviceInfo.getPackageName(context));
        
        HttpApi.updateExtData(p, new WXJCallback.IRequestCallback() {
            @Override
            public void requestFail(IOException ex) {

            }

            @Override
            public void requestSuccess(String json) {

            }
        });
    }
}
