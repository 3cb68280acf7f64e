package com.velriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.velriria.sdk.data.model.UserModel;
import com.velriria.sdk.session.UserAccountStore;
import com.velriria.sdk.view.WXJALV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends SdkTestBase {

    @Test
    public void applicationStartsAndAccountCentreShowsStoredAccount() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WXJApplication);

        UserModel account = new UserModel();
        account.setUserId("42");
        account.setLoginName("guest42");
        account.setToken("t");
        UserAccountStore.getInstance().load(app);
        UserAccountStore.getInstance().saveAccount(account);

        WXJALV screen = Robolectric.buildActivity(WXJALV.class).setup().get();
        assertEquals("guest42", ((TextView) screen.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bind_button).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.reset_pwd_button).getVisibility());
    }
}
