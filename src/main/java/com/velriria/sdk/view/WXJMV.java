/*
 * A full-screen login activity. The guest button starts a device login with the callback held by
 * LoginDispatcher, and the email button replaces this screen with WXJLIV. The support link is
 * shown only when LoginManager reports mail support, and the back key is swallowed.
 */
package com.velriria.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velriria.sdk.R;
import com.velriria.sdk.request.DeviceLogin;
import com.velriria.sdk.session.LoginDispatcher;
import com.velriria.sdk.session.LoginManager;
import com.velriria.sdk.util.SupportUtils;

/**
 * 登录界面
 */
public class WXJMV extends Activity {

    /**
     * 初始化控件
     */
    private void initViews() {
        // 游客登录
        findViewById(R.id.guest_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback comes from LoginDispatcher, so the guest login result reaches
                // whoever started the login.
                new DeviceLogin(WXJMV.this, LoginDispatcher.getInstance().getCallback()).loginWithDevice();
            }
        });
        // 邮箱登录
        findViewById(R.id.email_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WXJMV.this, WXJLIV.class));
                // finish() removes this screen, so pressing back from WXJLIV does not return to
                // it.
                finish();
            }
        });
        // 加载意见反馈组件
        if (!LoginManager.getInstance().isMailSupported()) {
            // GONE hides the link without keeping its layout space, and no click listener is set
            // on it.
            findViewById(R.id.support_txt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SupportUtils.sendFeedbackEmail(WXJMV.this);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws, so the
        // window is set up first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wxj_layout_m);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning false without calling super skips the default back handling, so this
                // screen stays open; every other key falls through to Activity.
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
