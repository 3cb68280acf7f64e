/*
 * Shows the payment channels listed in the game model as a column of image buttons and starts the
 * chosen payment. onCreate reads the channel ids from LoginManager and closes at once when there
 * are none. Otherwise it sets the layout, configures the shared image loader if needed and builds
 * the buttons. Each button's view id is its channel id, which the click handler passes to
 * PaymentManager.pay before finishing the screen.
 */
package com.velriria.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velriria.sdk.R;
import com.velriria.sdk.session.LoginManager;
import com.velriria.sdk.session.PaymentManager;
import com.velriria.sdk.request.HttpApi;
import com.velriria.sdk.util.DisplayUtils;

/**
 * 渠道选择界面
 */
public class WXJCZV extends Activity {

    /**
     * 初始化图片缓存
     */
    private void initImageLoader() {
        // ImageLoader is a process-wide singleton, so it is configured here only if nothing has
        // initialized it yet. The default options show a loading placeholder and cache images in
        // memory.
        if (! ImageLoader.getInstance().isInited()) {
            // 设置图片加载配置
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.wxj_icon_loading)
                            .cacheInMemory(true)
                            .build()
                    ).build();
            // 初始化图片加载器
            ImageLoader.getInstance().init(config);
        }
    }

    /**
     * 初始化控件
     */
    private void setupChannelButtons(int[] czmethods) {
        // 关闭按钮
        findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TableLayout headLayout = findViewById(R.id.head_layout);
        if (czmethods != null && czmethods.length > 0) {
            TableRow tableRow = null;
            int count = 0;
            for (int id : czmethods) {
                // count % 1 is zero for every count, so each channel gets a new row with an 8 dp
                // bottom margin, and its image gets a 15 dp left margin.
                if (count % 1 == 0) {
                    tableRow = new TableRow(this);
                    TableLayout.LayoutParams tableLayout = new TableLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    tableLayout.bottomMargin = DisplayUtils.dp2px(LoginManager.getInstance().activity, 8);
                    tableRow.setLayoutParams(tableLayout);
                    headLayout.addView(tableRow);
                }
                ImageView imageView = new ImageView(this);
                // The channel id doubles as the view id, which is how the click handler below
                // knows which channel to pay with.
                imageView.setId(id);
                TableRow.LayoutParams rowLayout = new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                if (count % 1 == 0) {
                    //靠左，有左间距
                    rowLayout.leftMargin = DisplayUtils.dp2px(LoginManager.getInstance().activity, 15);
                } else {
                    rowLayout.leftMargin = DisplayUtils.dp2px(LoginManager.getInstance().activity, 8);
                }
                imageView.setLayoutParams(rowLayout);
                // The size is set on the same params object after the first setLayoutParams, then
                // applied again, giving each image 235 by 60 dp.
                rowLayout.width = DisplayUtils.dp2px(LoginManager.getInstance().activity, 235);
                rowLayout.height = DisplayUtils.dp2px(LoginManager.getInstance().activity, 60);
                imageView.setLayoutParams(rowLayout);
                // The image URL is the server base plus /static/google/ plus the id; for example,
                // id 3 loads the server base followed by /static/google/3.png.
                ImageLoader.getInstance().displayImage(HttpApi.getServerBase() + "/static/google/" + id + ".png",imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the channel id back from the clicked view, then closes the picker
                        // once the payment has started.
                        PaymentManager.getInstance().pay(v.getId());
                        finish();
                    }
                });
                tableRow.addView(imageView);
                count++;
            }
        }
    }

    /**
      * 界面初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // This check decides whether the screen appears at all: finish without setContentView
        // closes it before anything is drawn.
        int[] czmethods = LoginManager.getInstance().getGameModel().getCzmethods();
        if (czmethods != null && czmethods.length > 0) {
            setContentView(R.layout.wxj_layout_cz);
            // 初始化图片缓存
            initImageLoader();
            // 初始化控件
            setupChannelButtons(czmethods);
        } else {
            finish();
        }
    }
}
