/*
 * Checks app start without going through login. The Robolectric application is WXJApplication, and
 * install data set on WXJTrackUtil comes back as the same map object. Toasts sit at the bottom
 * with a y offset of 200. The account centre shows an account stored directly in UserAccountStore.
 */
package com.velriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.velriria.sdk.data.model.UserModel;
import com.velriria.sdk.session.UserAccountStore;
import com.velriria.sdk.view.WXJALV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

public class AppStartTest extends SdkTestBase {

    @Test
    public void applicationStartsAndAccountCentreShowsStoredAccount() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WXJApplication);
        Map<String, Object> installData = Collections.<String, Object>singletonMap("af_status", "Organic");
        WXJTrackUtil.setInstallData(installData);
        assertSame(installData, WXJTrackUtil.getInstallData());
        ToastUtils.show("hello");
        assertEquals(Gravity.BOTTOM, ShadowToast.getLatestToast().getGravity());
        assertEquals(200, ShadowToast.getLatestToast().getYOffset());

        UserModel account = new UserModel();
        account.setUserId("42");
        account.setLoginName("guest42");
        account.setToken("t");
        // The store is loaded with the application before saving, and the saved account becomes
        // the one WXJALV shows.
        UserAccountStore.getInstance().load(app);
        UserAccountStore.getInstance().saveAccount(account);

        WXJALV screen = Robolectric.buildActivity(WXJALV.class).setup().get();
        assertEquals("guest42", ((TextView) screen.findViewById(R.id.user_name)).getText().toString());
        // An account with no bind status set shows the bind button and hides the password change
        // button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bind_button).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.reset_pwd_button).getVisibility());
    }
}
