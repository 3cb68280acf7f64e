/*
 * Checks the email for a forgotten password in two steps. The send button validates the email,
 * starts a 60-second countdown on the button and asks SendEmailCode to mail a code. The confirm
 * button sends the email and the typed code to SendCodeTask. On success, its callback opens WXJRPV
 * with the email and the reset token from the returned user, then finishes this screen. The timer
 * is kept in a field so onDestroy can cancel it, and the back image returns to WXJLIV.
 */
package com.velriria.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.velriria.sdk.R;
import com.velriria.sdk.WXJCallback;
import com.velriria.sdk.request.SendCodeTask;
import com.velriria.sdk.request.SendEmailCode;
import com.velriria.sdk.session.LoginManager;
import com.velriria.sdk.util.StringUtils;
import com.velriria.sdk.util.SupportUtils;
import com.velriria.sdk.data.model.UserModel;

/**
 * 忘记密码验证邮箱
 */
public class WXJCVV extends Activity {

    // 发送验证码按钮
    private Button sendCodeButton;
    // 邮箱
    private TextView emailText;
    // 验证码
    private TextView codeText;
    // 发送验证码倒计时
    private CountDownTimer countDownTimer;

    /**
     * 初始化控件
     */
    private void initViews() {
        emailText = findViewById(R.id.email_txt);
        codeText = findViewById(R.id.code_txt);
        sendCodeButton = findViewById(R.id.send_button);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  if (StringUtils.isEmpty(emailText.getText().toString())) {
                                                      ToastUtils.show(R.string.wxj_txt_email_is_empty);
                                                      return;
                                                  }
                                                  if (!emailText.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
                                                      ToastUtils.show(R.string.wxj_txt_email_error);
                                                      return;
                                                  }
                                                  // Each valid click creates a new 60000 ms timer with
                                                  // 1000 ms ticks and keeps only the latest in the
                                                  // field. Each tick disables the button until
                                                  // onFinish enables it again.
                                                  countDownTimer = new CountDownTimer(60000, 1000) {

                                                      @Override
                                                      public void onTick(long millisUntilFinished) {
                                                          sendCodeButton.setEnabled(false);
                                                          // Integer division turns the remaining milliseconds
                                                          // into whole seconds. For example, 59,980 ms shows
                                                          // the send label followed by (59).
                                                          sendCodeButton.setText(getString(R.string.wxj_btn_send) + "(" + millisUntilFinished / 1000 + ")");
                                                      }

                                                      @Override
                                                      public void onFinish() {
                                                          sendCodeButton.setEnabled(true);
                                                          sendCodeButton.setText(getString(R.string.wxj_btn_send));
                                                      }
                                                  }.start();
                                                  new SendEmailCode(WXJCVV.this).sendCode(emailText.getText().toString());
                                              }
                                          }
        );
        // 校验验证码
        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the code, only emptiness is checked locally. The email field is read again
                // when sending, so its current text goes with the code.
                if (StringUtils.isEmpty(codeText.getText().toString())) {
                    ToastUtils.show(R.string.wxj_txt_enter_verify_code);
                    return;
                }
                new SendCodeTask(WXJCVV.this, new WXJCallback.ILoginCallBack() {
                    @Override
                    public void loginSuccess(UserModel user) {
                        Intent intent = new Intent(WXJCVV.this,
                                WXJRPV.class);
                        intent.putExtra("mail", emailText.getText().toString());
                        intent.putExtra("refreshtoken", user.getResetPwdToken());
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void loginFail(UserModel user) {
                    }

                    @Override
                    public void loginError() {
                    }
                }).sendCode(emailText.getText().toString(), codeText.getText().toString());
            }
        });
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back always goes to WXJLIV here, whatever the login state.
                Intent intent = new Intent(WXJCVV.this, WXJLIV.class);
                startActivity(intent);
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
                    SupportUtils.sendFeedbackEmail(WXJCVV.this);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, as Android requires, and views
        // are looked up only after the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wxj_layout_cv);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from touching the button of a destroyed activity. The
        // null check covers the case where no code was ever sent.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without super skips the default back handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
