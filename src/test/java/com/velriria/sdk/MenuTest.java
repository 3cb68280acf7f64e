/*
 * Menu tests cover three things. First, the floating logo shown after login when the server
 * setting assativeOpen is 1. Second, the account centre switching between stored accounts. Third,
 * the validation toasts of the bind and change-password forms. find searches the game's window by
 * text or content description and insists on exactly one match. tapMenuItem opens the logo's menu,
 * taps an item and returns the intent that was started.
 */
package com.velriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velriria.sdk.session.UserAccountStore;
import com.velriria.sdk.view.WXJACV;
import com.velriria.sdk.view.WXJALV;
import com.velriria.sdk.view.WXJCPV;
import com.velriria.sdk.view.WXJLIV;
import com.velriria.sdk.view.WXJMV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class MenuTest extends SdkTestBase {

    private View find(String text, int flags) {
        ArrayList<View> found = new ArrayList<>();
        game.getWindow().getDecorView().findViewsWithText(found, text, flags);
        // The searched text doubles as the failure message, so a missing or repeated label names
        // itself.
        assertEquals(text, 1, found.size());
        return found.get(0);
    }

    private Intent tapMenuItem(String title) {
        find("float logo", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).performClick();
        find(title, View.FIND_VIEWS_WITH_TEXT).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each tap returns the
        // intent it caused rather than an earlier one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void floatingMenuAfterLoginOpensAccountSupportAndWebsite() throws Exception {
        server.settings.setProperty("assativeOpen", "1");
        initSdk();
        WXJGame.getInstance().login(game, calls);
        click(next(WXJMV.class), R.id.guest_button);
        waitForCall("loginSuccess");
        String uid = UserAccountStore.getInstance().getCurrentUid();

        assertEquals(WXJALV.class.getName(), tapMenuItem("Account").getComponent().getClassName());
        Intent mail = tapMenuItem("Support");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto data is decoded so the uid and device lines can be matched as plain text.
        String mailto = Uri.decode(mail.getData().toString());
        assertTrue(mailto, mailto.startsWith("mailto:help@velriria.test")
                && mailto.contains("UID:" + uid) && mailto.contains("Device: "));
        Intent site = tapMenuItem("Website");
        assertEquals(Uri.parse("https://velriria.test"), site.getData());

        View logo = find("float logo", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // onPause hides the logo's container and onResume shows it again; onDestroy detaches that
        // container from its parent and clears the billing helper.
        WXJGame.getInstance().onPause();
        assertEquals(View.GONE, ((View) logo.getParent()).getVisibility());
        WXJGame.getInstance().onResume();
        assertEquals(View.VISIBLE, ((View) logo.getParent()).getVisibility());
        WXJGame.getInstance().onDestroy();
        assertNull(logo.getParent().getParent());
        assertNull(billingHelper());
    }

    @Test
    public void accountCentreSwitchesToAStoredAccountAndPlays() throws Exception {
        // This leaves two stored accounts, the guest and the registered email account, and the
        // email account becomes current.
        String guest = guestLogin();
        WXJLIV email = switchToEmailScreen();
        type(email, R.id.email_txt, "dan@velriria.test");
        type(email, R.id.pwd_txt, "danpass1");
        click(email, R.id.register_button);
        waitFor(email::isFinishing);

        WXJALV centre = Robolectric.buildActivity(WXJALV.class).setup().get();
        assertEquals("dan@velriria.test", ((TextView) centre.findViewById(R.id.user_name)).getText().toString());
        click(centre, R.id.account_layout);
        // Tapping the account row opens a popup whose list holds both stored accounts. Item 0 is
        // the guest, so clicking it switches the current account and refreshes the name and the
        // bind button.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.account_list_view);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(guest, UserAccountStore.getInstance().getCurrentUid());
        assertEquals("guest" + guest, ((TextView) centre.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.bind_button).getVisibility());

        calls.list.clear();
        // Play logs in as the chosen account and closes the centre.
        click(centre, R.id.play_button);
        waitForCall("loginSuccess");
        assertEquals("loginSuccess:" + guest, calls.list.get(0));
        assertTrue(centre.isFinishing());
    }

    @Test
    public void formsShowTheirChecks() throws Exception {
        guestLogin();
        WXJACV bind = Robolectric.buildActivity(WXJACV.class).setup().get();
        // Each click, made while the next field is still wrong, must show that field's toast, so
        // the checks run in form order: email present, email valid, password present, passwords
        // equal.
        click(bind, R.id.bind_button);
        assertEquals("Please enter your email.", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.email_txt, "eve@");
        click(bind, R.id.bind_button);
        assertEquals("The email address is not valid.", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.email_txt, "eve@velriria.test");
        click(bind, R.id.bind_button);
        assertEquals("Please enter a password.", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.new_pwd_txt, "evepass1");
        type(bind, R.id.confirm_new_pwd_txt, "evepass2");
        click(bind, R.id.bind_button);
        assertEquals("The passwords are not the same.", ShadowToast.getTextOfLatestToast());

        WXJCPV change = Robolectric.buildActivity(WXJCPV.class).setup().get();
        click(change, R.id.ret_pwd_button);
        assertEquals("Please enter the old password.", ShadowToast.getTextOfLatestToast());
        type(change, R.id.old_pwd_txt, "evepass1");
        // The string short has 5 characters, below the 6-to-20 rule, so the length toast appears.
        type(change, R.id.new_pwd_txt, "short");
        click(change, R.id.ret_pwd_button);
        assertEquals("A password has 6 to 20 letters or digits.", ShadowToast.getTextOfLatestToast());
    }
}
