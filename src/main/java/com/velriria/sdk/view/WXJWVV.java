/*
 * Web payment page. It loads the server order URL with the intent's data extra as its query. The
 * close image tells any registered pay callback that the page was closed, then finishes. The back
 * key is swallowed, so the close image is the only way out.
 */
package com.velriria.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velriria.sdk.R;
import com.velriria.sdk.WXJCallback;
import com.velriria.sdk.request.HttpApi;
import com.velriria.sdk.session.PaymentManager;

/**
 * 网页支付界面
 */
public class WXJWVV extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wxj_layout_wv);
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        // For data czmethod=20&gameOrderNo=cp-1 the page loads the order URL plus
        // ?czmethod=20&gameOrderNo=cp-1; no encoding is applied here.
        webView.loadUrl(HttpApi.getServerOrderUrl() + "?" + getIntent().getStringExtra("data"));
        // 关闭支付页面
        findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXJCallback.IPayCallBack payCallback = PaymentManager.getInstance().getPayCallback();
                // With no callback registered, the page just closes without notice.
                if (payCallback != null) {
                    payCallback.payClose("");
                }
                finish();
            }
        });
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
