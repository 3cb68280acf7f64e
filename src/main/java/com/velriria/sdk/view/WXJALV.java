/*
 * Shows the current stored account and what can be done with it: play, bind an email, reset the
 * password, log out, or pick another saved account from a drop-down list. initViews wires the
 * buttons and the popup, then ends with refreshBindStatus. That method reads the current account
 * from UserAccountStore and decides which of the bind or reset buttons is visible and what the tip
 * says. Choosing an account in the popup calls onAccountSelected, which collapses the list and
 * refreshes the same views. Every navigation button starts the next screen and finishes this one.
 */
package com.velriria.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velriria.sdk.R;
import com.velriria.sdk.request.TokenLogin;
import com.velriria.sdk.session.LoginDispatcher;
import com.velriria.sdk.session.LoginManager;
import com.velriria.sdk.session.UserAccountStore;
import com.velriria.sdk.ui.UserListAdapter;
import com.velriria.sdk.ui.UserListPopup;
import com.velriria.sdk.data.model.UserModel;

/**
 * 已登录界面
 */
public class WXJALV extends Activity implements
        UserListAdapter.OnAccountSelectedListener {

    // 界面扩展
    private boolean expanded;
    /**
     * Set in initViews. refreshBindStatus and setExpanded use these, so both may run only after
     * initViews.
     */
    private TextView bindTipText;
    private RelativeLayout accountLayout;
    private ImageView arrowDown;
    private UserListPopup accountPopup;

    /**
     * 初始化控件
     */
    private void initViews() {

        // The list starts collapsed, and each tap on the account row flips this flag through
        // setExpanded.
        expanded = false;
        arrowDown = findViewById(R.id.arrow_down);
        bindTipText = findViewById(R.id.bind_tip_txt);
        // 加载意见反馈组件
        if (!LoginManager.getInstance().isMailSupported()) {
            findViewById(R.id.support_txt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.velriria.sdk.util.SupportUtils.sendFeedbackEmail(WXJALV.this);
                }
            });
        }
        // 进入游戏
        findViewById(R.id.play_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 请求Token登录服务
                        new TokenLogin(WXJALV.this
                                , LoginDispatcher.getInstance().getCallback()).login();
                        // The activity closes right after starting the token login, so the outcome
                        // reaches the LoginDispatcher callback and not this screen.
                        finish();
                    }
                });

        // 展开账号列表
        accountLayout = findViewById(R.id.account_layout);
        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(! expanded);
            }
        });
        // 绑定邮箱
        findViewById(R.id.bind_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the email binding screen WXJACV, whose back image returns here
                        // when LoginManager still reports a login.
                        Intent intent = new Intent(WXJALV.this,
                                WXJACV.class);
                        startActivity(intent);
                        finish();
                    }
                });

        findViewById(R.id.reset_pwd_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(WXJALV.this,
                                WXJCPV.class);
                        startActivity(intent);
                        finish();
                    }
                });

        findViewById(R.id.logout_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(WXJALV.this,
                                WXJMV.class);
                        startActivity(intent);
                        finish();
                    }
                });
        ((TextView) findViewById(R.id.logout_button)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // 账号列表
        UserListAdapter adapter = new UserListAdapter(this);
        // The popup is built once and reused. This activity registers itself as the selection
        // listener, so onAccountSelected fires when a row is chosen.
        accountPopup = new UserListPopup(this);
        accountPopup.setAdapter(adapter);
        accountPopup.setOnAccountSelectedListener(this);
        accountPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        accountPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        accountPopup.setBackgroundDrawable(getDrawable(R.drawable.wxj_shape_bg));
        // Applies the width, height and background set just before.
        accountPopup.update();

        // Called last because it writes bindTipText and toggles the bind and reset buttons, which
        // must already be looked up.
        refreshBindStatus();
    }

    /**
     * 展开列表
     */
    private void setExpanded(boolean expanded) {
        // Expanding swaps the arrow to up, gives the row the plain background, and shows the popup
        // under the row with a vertical offset of -2 pixels. Collapsing restores the down arrow
        // and the selector background.
        this.expanded = expanded;
        if (expanded) {
            arrowDown.setImageDrawable(getDrawable(R.drawable.wxj_icon_up));
            accountLayout.setBackgroundResource(R.drawable.wxj_shape_bg);
            accountPopup.showAsDropDown(accountLayout, 0, -2);
        } else {
            arrowDown.setImageDrawable(getDrawable(R.drawable.wxj_icon_down));
            accountLayout.setBackgroundResource(R.drawable.wxj_selector_bg);
        }
    }
    
    /**
     * 更新账号信息
     */
    private void refreshBindStatus() {
        UserModel user = UserAccountStore.getInstance().getCurrentAccount();
        // With no current account there is nothing to show, so the screen goes back to WXJMV. The
        // early return also keeps the rest of the method from using a null user.
        if (user == null) {
            startActivity(new Intent(this,WXJMV.class));
            finish();
            return;
        }
        int bindStatus = user.getBindStatus();
        String userName = UserAccountStore.getInstance().getCurrentAccount().getShowName();
        // Status 0 or 1 offers email binding, and any other value offers a password reset instead.
        // For example, status 2 shows the bound-email tip followed by the email on a new line,
        // while a status of 3 shows the tip alone.
        if (bindStatus == 0
                || bindStatus == 1) {
            findViewById(R.id.bind_button).setVisibility(View.VISIBLE);
            findViewById(R.id.reset_pwd_button).setVisibility(View.GONE);
            bindTipText.setText(getString(R.string.wxj_txt_connect_tip));
        } else {
            // 显示重置密码
            findViewById(R.id.bind_button).setVisibility(View.GONE);
            findViewById(R.id.reset_pwd_button).setVisibility(View.VISIBLE);
            // 邮箱绑定信息
            String tip = getString(R.string.wxj_txt_already_conect_email);
            // 显示邮箱
            if (bindStatus == 2) {
                tip = tip + "\n" + UserAccountStore.getInstance().getCurrentAccount().getEmail();
            }
            bindTipText.setText(tip);
        }
        ((TextView) findViewById(R.id.user_name)).setText(userName);
    }

    @Override
    public void onAccountSelected(int index) {
        setExpanded(false);
        refreshBindStatus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wxj_layout_al);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
