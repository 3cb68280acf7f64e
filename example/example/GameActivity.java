/*
 * Runs one whole SDK session from an activity. onCreate passes the start of the lifecycle to the
 * WXJGame singleton and calls init. initSuccess calls login, and loginSuccess reports a role and a
 * level, then posts a pay call that runs one second later on the main looper. The pause, resume,
 * destroy and activity-result hooks are forwarded to the same singleton, so the SDK follows this
 * activity's lifecycle and can take results of screens it started.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.velriria.sdk.WXJCallback;
import com.velriria.sdk.WXJGame;
import com.velriria.sdk.WXJTrackUtil;
import com.velriria.sdk.data.model.OrderModel;
import com.velriria.sdk.data.model.RoleModel;
import com.velriria.sdk.data.model.UserModel;

/**
 * A game's activity as a game writes it: it hands its lifecycle to the SDK, then inits, logs in,
 * reports its role, tracks a level and pays for one item, printing what each callback got.
 */
public class GameActivity extends Activity {

    /**
     * Shared with the delayed pay call in loginSuccess; each of the four outcomes prints the
     * message it was given.
     */
    private final WXJCallback.IPayCallBack payCallback = new WXJCallback.IPayCallBack() {
        public void paySuccess(String msg) { System.out.println("paySuccess " + msg); }
        public void payFail(String msg) { System.out.println("payFail " + msg); }
        public void payClose(String msg) { System.out.println("payClose " + msg); }
        public void payError(String msg) { System.out.println("payError " + msg); }
    };

    private final WXJCallback.ILoginCallBack loginCallback = new WXJCallback.ILoginCallBack() {
        public void loginSuccess(UserModel user) {
            System.out.println("loginSuccess userId=" + user.getUserId() + " name=" + user.getShowName());
            // Reporting sits inside loginSuccess, so it runs only after a user has logged in; the
            // six RoleModel strings are fixed sample values.
            WXJTrackUtil.trackRole(GameActivity.this, new RoleModel("role-1", "Hero", "1", "Zone 1", "1", "0"));
            WXJTrackUtil.trackLevelup(GameActivity.this, "2");
            // a moment later the player buys an item in the shop
            final String userId = user.getUserId();
            // Posting with a 1000 ms delay runs pay on the main thread after this callback has
            // returned; userId was copied into a final local so the anonymous Runnable can capture
            // it.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    // The float 0.99f matches the price.gem100=0.99 setting that RunExample gives
                    // the server.
                    WXJGame.getInstance().pay(GameActivity.this, new OrderModel(userId, "1", "cp-order-1",
                            "gem100", "com.example.gem100", 0.99f, "from-example"), payCallback);
                }
            }, 1000);
        }
        public void loginFail(UserModel user) {
            // user may be null on failure, so the printed message falls back to an empty string.
            System.out.println("loginFail " + (user == null ? "" : user.getErrorMessage()));
        }
        public void loginError() { System.out.println("loginError"); }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXJGame.getInstance().onCreate();
        // login is called from initSuccess, so it never starts before init has succeeded; on
        // initFail the flow stops after printing.
        WXJGame.getInstance().init(this, "1001", "demo-key", new WXJCallback.IInitCallback() {
            public void initSuccess(String msg) {
                System.out.println("initSuccess, SDK " + WXJGame.getInstance().getSdkVersion());
                WXJGame.getInstance().login(GameActivity.this, loginCallback);
            }
            public void initFail(String msg) { System.out.println("initFail " + msg); }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        WXJGame.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WXJGame.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        // Here the SDK's hook runs before super.onDestroy, which is the reverse of onPause and
        // onResume, where super is called first.
        WXJGame.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the SDK's onActivityResult returns true the result stops here; only otherwise does
        // Activity's own handling run.
        if (!WXJGame.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
