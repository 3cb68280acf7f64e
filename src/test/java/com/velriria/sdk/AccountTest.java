/*
 * Account tests drive the SDK through WXJGame and its screens against the test server from
 * SdkTestBase. They check the callback strings collected in calls.list, the latest toast, and the
 * account kept by UserAccountStore. Steps that reach the server are followed by waitFor or
 * waitForCall, because their results arrive later. Checks made right after a click rely on the
 * screen answering during the click itself. Login flows call initSdk first, since logging in
 * before init yields only loginError.
 */
package com.velriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velriria.sdk.data.model.RoleModel;
import com.velriria.sdk.data.model.UserModel;
import com.velriria.sdk.session.UserAccountStore;
import com.velriria.sdk.view.WXJACV;
import com.velriria.sdk.view.WXJALV;
import com.velriria.sdk.view.WXJCPV;
import com.velriria.sdk.view.WXJCVV;
import com.velriria.sdk.view.WXJLIV;
import com.velriria.sdk.view.WXJMV;
import com.velriria.sdk.view.WXJRPV;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class AccountTest extends SdkTestBase {

    @Test
    public void initNeedsAnAppTheServerKnows() throws Exception {
        // An empty id and key fail before any request is made; the wrong key gets a refusal from
        // the server, so the test waits until both results are in.
        WXJGame.getInstance().init(game, "", "", calls);
        WXJGame.getInstance().init(game, "1001", "wrong-key", calls);
        waitFor(() -> calls.list.size() == 2);
        // With the server stopped, the third init can fail only on the network, which is reported
        // with the init call error prefix. Debug logging is switched on around this call, so a log
        // under the VelriRia tag gets recorded.
        server.stop();
        WXJGame.getInstance().enableDebugLog(true);
        WXJGame.getInstance().init(game, "1001", "demo-key", calls);
        waitFor(() -> calls.list.size() == 3);
        WXJGame.getInstance().enableDebugLog(false);
        assertTrue(!ShadowLog.getLogsForTag("VelriRia").isEmpty());
        assertEquals("initFail:context is null or appid / appkey is empty", calls.list.get(0));
        assertEquals("initFail:unknown app id or key", calls.list.get(1));
        assertTrue(calls.list.get(2).startsWith("initFail:init call error!"));
    }

    @Test
    public void loginBeforeInitIsAnError() {
        WXJGame.getInstance().login(game, calls);
        assertEquals(Arrays.asList("loginError"), calls.list);
    }

    @Test
    public void storeClosedLogsInSilentlyAsTheDevicesGuest() throws Exception {
        // A guest account is named guest plus its uid and has bind status 0.
        String uid = guestLogin();
        UserModel account = UserAccountStore.getInstance().getCurrentAccount();
        assertEquals("guest" + uid, account.getShowName());
        assertEquals(0, account.getBindStatus());
    }

    @Test
    public void storeOpenShowsTheLoginScreenWhoseGuestButtonLogsIn() throws Exception {
        initSdk();
        WXJGame.getInstance().login(game, calls);
        WXJMV login = next(WXJMV.class);
        // Opening the login screen must not fire any login callback; only the tap on the guest
        // button logs in and closes the screen.
        assertTrue(calls.list.toString(), !calls.has("login"));
        click(login, R.id.guest_button);
        waitForCall("loginSuccess");
        assertTrue(login.isFinishing());
    }

    @Test
    public void storedAccountLogsInByTokenAndAStaleTokenFails() throws Exception {
        String uid = guestLogin();
        // The persisted account survives resetSdk, so the next init and login sign in by its
        // stored token without showing any screen. Index 1 is checked because index 0 holds
        // initSuccess.
        resetSdk();
        calls.list.clear();
        initSdk();
        WXJGame.getInstance().login(game, calls);
        waitForCall("loginSuccess");
        assertEquals("loginSuccess:" + uid, calls.list.get(1));

        // Replacing the token and persisting it makes the server refuse the next token login,
        // which is reported as loginFail:2 with an expiry toast.
        UserAccountStore.getInstance().getCurrentAccount().setToken("stale");
        UserAccountStore.getInstance().persist();
        resetSdk();
        calls.list.clear();
        initSdk();
        WXJGame.getInstance().login(game, calls);
        waitForCall("loginFail");
        assertEquals("loginFail:2", calls.list.get(1));
        assertEquals("login expired, please log in again", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reaches the email screen from a fresh init through the login screen's email button.
     */
    private WXJLIV openEmailScreen() throws Exception {
        initSdk();
        WXJGame.getInstance().login(game, calls);
        click(next(WXJMV.class), R.id.email_login_button);
        return next(WXJLIV.class);
    }

    @Test
    public void emailScreenRegistersLogsInAndRefusesBadInput() throws Exception {
        WXJLIV screen = openEmailScreen();
        type(screen, R.id.email_txt, "not-an-email");
        type(screen, R.id.pwd_txt, "secret1");
        click(screen, R.id.login_button);
        type(screen, R.id.email_txt, "ann@velriria.test");
        type(screen, R.id.pwd_txt, "");
        click(screen, R.id.register_button);
        // Both rejections are checked with no wait: the malformed email on login and the empty
        // password on register each report loginFail:null during the click.
        assertEquals(Arrays.asList("initSuccess", "loginFail:null", "loginFail:null"), calls.list);

        type(screen, R.id.pwd_txt, "secret1");
        click(screen, R.id.register_button);
        waitForCall("loginSuccess");
        // The uid from registering is kept so the later email login can be shown to reach the same
        // account.
        String uid = UserAccountStore.getInstance().getCurrentUid();
        assertEquals("ann@velriria.test", UserAccountStore.getInstance().getCurrentAccount().getShowName());
        assertTrue(screen.isFinishing());

        calls.list.clear();
        screen = switchToEmailScreen();
        type(screen, R.id.email_txt, "ann@velriria.test");
        type(screen, R.id.pwd_txt, "wrong1");
        click(screen, R.id.login_button);
        waitForCall("loginFail");
        assertEquals("wrong email or password", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.pwd_txt, "secret1");
        click(screen, R.id.login_button);
        waitForCall("loginSuccess");
        assertEquals("loginSuccess:" + uid, calls.list.get(calls.list.size() - 1));
    }

    @Test
    public void forgotPasswordGoesFromMailCodeToLoggedIn() throws Exception {
        WXJLIV screen = openEmailScreen();
        type(screen, R.id.email_txt, "bob@velriria.test");
        type(screen, R.id.pwd_txt, "oldpass1");
        click(screen, R.id.register_button);
        waitForCall("loginSuccess");
        calls.list.clear();

        screen = switchToEmailScreen();
        click(screen, R.id.forget_pwd_txt);
        WXJCVV verify = next(WXJCVV.class);
        type(verify, R.id.email_txt, "bob@velriria.test");
        click(verify, R.id.send_button);
        waitFor(() -> server.getMailCode("bob@velriria.test") != null);
        assertEquals("The code has been sent to your email.", ShadowToast.getTextOfLatestToast());
        // Picks a code that is sure to differ from the mailed one: 111111 if the real code is
        // 000000, otherwise 000000.
        type(verify, R.id.code_txt, "000000".equals(server.getMailCode("bob@velriria.test")) ? "111111" : "000000");
        click(verify, R.id.confirm_button);
        waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        type(verify, R.id.code_txt, server.getMailCode("bob@velriria.test"));
        click(verify, R.id.confirm_button);
        // A correct code finishes the verify screen and opens the reset screen, carrying the mail
        // in its extras.
        waitFor(verify::isFinishing);

        WXJRPV reset = next(WXJRPV.class);
        assertEquals("bob@velriria.test", reset.getIntent().getStringExtra("mail"));
        type(reset, R.id.new_pwd_txt, "newpass1");
        type(reset, R.id.confirm_new_pwd_txt, "newpass2");
        click(reset, R.id.ret_pwd_button);
        assertEquals("The passwords are not the same.", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.confirm_new_pwd_txt, "newpass1");
        // Pointing the server property at port 1 on localhost forces a network failure, which
        // reports loginFail with a network toast. Restoring the property lets the same button
        // succeed on retry.
        System.setProperty("velriria.server", "http://127.0.0.1:1");
        click(reset, R.id.ret_pwd_button);
        waitForCall("loginFail");
        assertEquals("Network error, please try again.", ShadowToast.getTextOfLatestToast());
        System.setProperty("velriria.server", server.getBaseUrl());
        click(reset, R.id.ret_pwd_button);
        waitForCall("loginSuccess");
        assertTrue(reset.isFinishing());

        // Logging in with the new password proves the reset took effect.
        calls.list.clear();
        screen = switchToEmailScreen();
        type(screen, R.id.email_txt, "bob@velriria.test");
        type(screen, R.id.pwd_txt, "newpass1");
        click(screen, R.id.login_button);
        waitForCall("loginSuccess");
    }

    @Test
    public void bindTurnsTheGuestIntoAnEmailAccountWhosePasswordCanChange() throws Exception {
        guestLogin();
        game.startActivity(new android.content.Intent(game, WXJALV.class));
        click(next(WXJALV.class), R.id.bind_button);
        WXJACV bind = next(WXJACV.class);
        type(bind, R.id.email_txt, "cat@velriria.test");
        type(bind, R.id.new_pwd_txt, "catpass1");
        type(bind, R.id.confirm_new_pwd_txt, "catpass1");
        click(bind, R.id.bind_button);
        waitFor(bind::isFinishing);
        // Binding an email to the guest sets bind status 3 and makes the email the account's shown
        // name.
        UserModel account = UserAccountStore.getInstance().getCurrentAccount();
        assertEquals(3, account.getBindStatus());
        assertEquals("cat@velriria.test", account.getShowName());

        game.startActivity(new android.content.Intent(game, WXJALV.class));
        click(next(WXJALV.class), R.id.reset_pwd_button);
        WXJCPV change = next(WXJCPV.class);
        type(change, R.id.old_pwd_txt, "wrongpass");
        type(change, R.id.new_pwd_txt, "catpass2");
        type(change, R.id.confirm_new_pwd_txt, "catpass2");
        click(change, R.id.ret_pwd_button);
        // A wrong old password is refused with a toast, and the screen stays open so the correct
        // one can be entered.
        waitFor(() -> "the old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.old_pwd_txt, "catpass1");
        click(change, R.id.ret_pwd_button);
        waitFor(change::isFinishing);
    }

    @Test
    public void roleReportReachesTheServer() throws Exception {
        String uid = guestLogin();
        WXJTrackUtil.trackRole(game, new RoleModel("r1", "Hero", "z1", "Zone 1", "10", "2"));
        // The role report is sent in the background, so the test waits until the server holds a
        // role under the uid.
        waitFor(() -> server.getRole(uid) != null);
        assertEquals("Hero", server.getRole(uid).get("roleName"));
    }
}
