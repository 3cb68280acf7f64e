/*
 * Email login screen. When a button is pressed it reads the email and password fields and passes
 * them, with the callback held by LoginDispatcher, to EmailLogin for an existing account or to
 * EmailLoginWithDevice for registering on this device. The forgot-password link and the back image
 * each start another screen and finish this one. The feedback link is shown only when LoginManager
 * reports mail support. onCreate must set the layout before initViews, because every field is
 * looked up by id in that layout.
 */
package com.velriria.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velriria.sdk.R;
import com.velriria.sdk.request.EmailLogin;
import com.velriria.sdk.request.EmailLoginWithDevice;
import com.velriria.sdk.session.LoginDispatcher;
import com.velriria.sdk.session.LoginManager;
import com.velriria.sdk.util.SupportUtils;

/**
 * 邮箱登录界面
 */
public class WXJLIV extends Activity {

    // 邮箱
    private TextView emailText;
    // 密码
    private TextView passwordText;

    /**
     * 初始化控件
     */
    private void initViews() {
        emailText = findViewById(R.id.email_txt);
        passwordText = findViewById(R.id.pwd_txt);
        passwordText.setTypeface(Typeface.DEFAULT);
        // Masking changes only what is drawn; getText still returns the typed characters that are
        // sent on login.
        passwordText.setTransformationMethod(new PasswordTransformationMethod());
        // 邮箱登录
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time and passed on with no check here, so an empty or
                // malformed entry still goes to the request.
                new EmailLogin(WXJLIV.this, LoginDispatcher.getInstance().getCallback()).login(
                        emailText.getText().toString(), passwordText.getText().toString());
            }
        });
        // 在本设备注册邮箱账号
        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EmailLoginWithDevice(WXJLIV.this, LoginDispatcher.getInstance().getCallback()).loginWithEmailAndDevice(
                        emailText.getText().toString(), passwordText.getText().toString());
            }
        });
        // 忘记密码
        findViewById(R.id.forget_pwd_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WXJLIV.this, WXJCVV.class));
                // Finishing right after startActivity closes this screen, so it is not left
                // underneath the next one.
                finish();
            }
        });
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WXJLIV.this, WXJMV.class));
                finish();
            }
        });
        // 加载意见反馈组件
        if (!LoginManager.getInstance().isMailSupported()) {
            findViewById(R.id.support_txt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SupportUtils.sendFeedbackEmail(WXJLIV.this);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which is why the layout is set
        // only after both window calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wxj_layout_li);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning false without calling super skips the default back-key handling, so the
            // hardware back key does not close this screen; the back image is the way out.
            case KeyEvent.KEYCODE_BACK:
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
