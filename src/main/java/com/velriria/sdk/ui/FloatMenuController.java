/*
 * Builds and drives a floating logo menu over the game activity. The constructor fixes the menu
 * entries once, from the login and game settings. show creates the menu on its first call and only
 * re-shows it afterwards, and destroy tears it down. Entry labels and icons are built as two
 * parallel lists, so index i in one matches index i in the other. Clicks are routed by the
 * position of the tapped entry, and a delayed task refreshes the account entry's red dot after
 * each show.
 */
package com.velriria.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velriria.sdk.R;
import com.velriria.sdk.data.model.GameModel;
import com.velriria.sdk.data.model.UserModel;
import com.velriria.sdk.session.LoginManager;
import com.velriria.sdk.session.UserAccountStore;
import com.velriria.sdk.util.StringUtils;
import com.velriria.sdk.util.SupportUtils;
import com.velriria.sdk.view.WXJALV;
import com.yw.game.floatmenu.FloatItem;
import com.yw.game.floatmenu.FloatLogoMenu;
import com.yw.game.floatmenu.FloatMenuView;

import java.util.ArrayList;

public class FloatMenuController {
    /**
     * Entries handed to the menu builder on the first show; they are filled only in the
     * constructor, so later changes to the mail or website settings do not change the menu.
     */
    private final ArrayList<FloatItem> floatItems = new ArrayList<>();
    private Activity activity;

    private FloatLogoMenu floatMenu;

    public FloatMenuController(Activity activity) {
        this.activity = activity;
        // The account entry is always added first, so the list is never empty and index 0 is
        // always the account entry.
        ArrayList<String> items = new ArrayList<>();
        items.add(activity.getString(R.string.wxj_txt_uc_account));
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(R.drawable.wxj_icon_account);

        GameModel gameModel = LoginManager.getInstance().getGameModel();

        // The support entry is added only when mail support is enabled, and it shifts any later
        // entry down by one position.
        if (LoginManager.getInstance().isMailSupported()) {
            items.add(activity.getString(R.string.wxj_txt_uc_support));
            ids.add(R.drawable.wxj_icon_support);
        }
        // The website entry needs a non-empty website and a store status other than 2; with both
        // optional entries present the order is account, support, website.
        if (!StringUtils.isEmpty(gameModel.getWebsite()) && gameModel.getStoreStatus() != 2) {
            items.add(activity.getString(R.string.wxj_txt_uc_discord));

            ids.add(R.drawable.wxj_icon_discord);
        }
        // Every entry gets the same translucent black colour pair, and the icons are decoded from
        // the login manager's activity resources rather than from the constructor argument.
        for (int i = 0; i < items.size(); i++) {
            floatItems.add(new FloatItem(
                    items.get(i),
                    0x99000000,
                    0x99000000,
                    BitmapFactory.decodeResource(LoginManager.getInstance().activity.getResources(),
                            ids.get(i))));
        }
    }

    /**
     * Sets the account entry's dot count to "1" when the current account's bind status is 0 and to
     * "0" otherwise; with no current account the dot is left as it was.
     */
    private void updateRedDot() {
        // 账户绑定红点
        FloatItem floatItem = this.floatItems.get(0);
        if (floatItem != null) {
            UserModel userModel = UserAccountStore.getInstance().getCurrentAccount();
            if (userModel != null) {
                floatItem.dotNum = String.valueOf(userModel.getBindStatus() == 0 ? 1 : 0);
            }
        }
    }

    /**
     * Releases the menu and drops the activity reference; a later show call would build a new
     * menu.
     */
    public void destroy() {
        if (this.floatMenu != null) {
            this.floatMenu.destoryFloat();
        }
        this.floatMenu = null;
        this.activity = null;
    }

    public void hide (){
        if (this.floatMenu != null) {
            this.floatMenu.hide();
        }
    }

    public void show() {
        // The first call builds and shows the menu, while later calls reuse it and only show it
        // again.
        if (this.floatMenu == null) {
            this.floatMenu = new FloatLogoMenu.Builder()
                    .withActivity(activity)
                    .logo(BitmapFactory.decodeResource(LoginManager.getInstance().activity.getResources(),
                            R.drawable.wxj_icon_float))
                    .drawCicleMenuBg(true)
                    .backMenuColor(0xffe4e3e1)
                    .setBgDrawable(LoginManager.getInstance().activity.getResources().getDrawable(R.drawable.wxj_shape_float))
                    .setFloatItems(this.floatItems)
                    .defaultLocation(0)

                    .drawRedPointNum(false)
                    .showWithListener(new FloatMenuView.OnMenuClickListener() {
                        @Override
                        public void onItemClick(int location, String title) {
                            // Position 0 opens WXJALV. Position 1 sends a feedback email when a
                            // support address is set and otherwise falls back to the website.
                            // Position 2 opens the website.
                            if (location == 0) {
                                Intent intent = new Intent(LoginManager.getInstance().activity, WXJALV.class);
                                LoginManager.getInstance().activity.startActivity(intent);
                            } else if ((location == 1)) {
                                if (!StringUtils.isEmpty(LoginManager.getInstance().getGameModel().getSupportMail())) {
                                    SupportUtils.sendFeedbackEmail(activity);
                                } else if (!TextUtils.isEmpty(LoginManager.getInstance().getGameModel().getWebsite())) {
                                    SupportUtils.openUrl(LoginManager.getInstance().activity, LoginManager.getInstance().getGameModel().getWebsite());
                                }
                            } else if (location == 2) {
                                SupportUtils.openUrl(LoginManager.getInstance().activity, LoginManager.getInstance().getGameModel().getWebsite());
                            }
                        }

                        @Override
                        public void dismiss() {

                        }
                    });
        } else {
            this.floatMenu.show();
        }

        // Posted to the main thread one second later, so the dot reflects account state after
        // showing; this runs again on every show.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                updateRedDot();
            }
        }, 1000);
    }
}
