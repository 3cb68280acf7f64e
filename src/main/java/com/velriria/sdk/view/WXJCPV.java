/*
 * Lets the user change a password. The confirm button checks the old, new and confirmation fields
 * in a fixed order and stops with a toast at the first failed check. It then passes the old and
 * new passwords to ChangePassword with the shared LoginDispatcher callback. The back image returns
 * to WXJALV when LoginManager reports a login and to WXJMV otherwise, finishing this screen either
 * way. The hardware back key is not passed to the default handling.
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

import com.hjq.toast.ToastUtils;
import com.velriria.sdk.R;
import com.velriria.sdk.request.ChangePassword;
import com.velriria.sdk.session.LoginDispatcher;
import com.velriria.sdk.session.LoginManager;
import com.velriria.sdk.util.StringUtils;
import com.velriria.sdk.util.SupportUtils;

/**
 * 修改密码
 */
public class WXJCPV extends Activity {

    // 密码
    private TextView oldPasswordText;
    // 密码
    private TextView newPasswordText;
    // 确请密码
    private TextView confirmPasswordText;

    /**
     * 初始化控件
     */
    private void initViews() {
        // All three fields are masked as they are typed.
        oldPasswordText = findViewById(R.id.old_pwd_txt);
        oldPasswordText.setTypeface(Typeface.DEFAULT);
        oldPasswordText.setTransformationMethod(new PasswordTransformationMethod());
        newPasswordText = findViewById(R.id.new_pwd_txt);
        newPasswordText.setTypeface(Typeface.DEFAULT);
        newPasswordText.setTransformationMethod(new PasswordTransformationMethod());
        confirmPasswordText = findViewById(R.id.confirm_new_pwd_txt);
        confirmPasswordText.setTypeface(Typeface.DEFAULT);
        confirmPasswordText.setTransformationMethod(new PasswordTransformationMethod());
        findViewById(R.id.ret_pwd_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the old password, only emptiness is checked locally.
                if (StringUtils.isEmpty(oldPasswordText.getText().toString())) {
                    ToastUtils.show(R.string.wxj_txt_old_password_is_empty);
                    return;
                }
                if (StringUtils.isEmpty(newPasswordText.getText().toString())) {
                    ToastUtils.show(R.string.wxj_txt_new_password_is_empty);
                    return;
                }
                // The new password must be 6 to 20 ASCII letters or digits. For example, abc12
                // fails for having five characters, abc_123 fails on the underscore, and abc123
                // passes.
                if (!newPasswordText.getText().toString().matches("^([A-Za-z]|[0-9]){6,20}$")) {
                    ToastUtils.show(R.string.wxj_txt_password_tip);
                    return;
                }
                // Plain string equality, so trailing spaces count.
                if (! newPasswordText.getText().toString().equals(confirmPasswordText.getText().toString())) {
                    ToastUtils.show(R.string.wxj_txt_password_not_same_tip);
                    return;
                }
                if (StringUtils.isEmpty(confirmPasswordText.getText().toString())) {
                    ToastUtils.show(R.string.wxj_txt_confirm_password_is_empty);
                    return;
                }
                new ChangePassword(WXJCPV.this
                        , LoginDispatcher.getInstance().getCallback()).changePassword(
                        oldPasswordText.getText().toString(), newPasswordText.getText().toString());
            }
        });
        // 加载意见反馈组件
        if (!LoginManager.getInstance().isMailSupported()) {
            findViewById(R.id.support_txt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SupportUtils.sendFeedbackEmail(WXJCPV.this);
                }
            });
        }
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // Finishing after startActivity keeps this screen off the back stack.
                if (LoginManager.getInstance().isLoggedIn()) {
                    intent = new Intent(WXJCPV.this, WXJALV.class);
                } else {
                    intent = new Intent(WXJCPV.this, WXJMV.class);
                }
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, as Android requires, and
        // initViews follows the layout so its lookups find the views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wxj_layout_cp);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without super skips the default back handling, leaving the back image as
        // the way out.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
