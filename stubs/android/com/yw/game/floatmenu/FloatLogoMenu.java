/*
 * Stand-in for FloatLogoMenu of the com.yw.game.floatmenu library, which no registry here serves.
 * A floating logo, labelled "Menu" on the given background, laid over the activity's window; a tap on
 * it opens the items, on the menu colour, beside it, and a tap on an item closes them and tells the
 * listener its position and title.
 */
package com.yw.game.floatmenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FloatLogoMenu {

    private final LinearLayout root;
    private final LinearLayout menu;
    private final FloatMenuView.OnMenuClickListener listener;

    private FloatLogoMenu(Builder builder, FloatMenuView.OnMenuClickListener listener) {
        this.listener = listener;
        Activity activity = builder.activity;
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.HORIZONTAL);

        TextView logo = new TextView(activity);
        logo.setCompoundDrawablesWithIntrinsicBounds(null,
                new BitmapDrawable(activity.getResources(), builder.logo), null, null);
        logo.setText("Menu");
        logo.setTextColor(Color.WHITE);
        logo.setGravity(Gravity.CENTER);
        int padding = Math.round(8 * activity.getResources().getDisplayMetrics().density);
        logo.setPadding(padding, padding, padding, padding);
        logo.setBackground(builder.bgDrawable);
        logo.setContentDescription("float logo");
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menu.getVisibility() == View.VISIBLE) {
                    closeMenu();
                } else {
                    menu.setVisibility(View.VISIBLE);
                }
            }
        });

        menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.HORIZONTAL);
        menu.setVisibility(View.GONE);
        if (builder.drawCircleMenuBg) {
            menu.setBackgroundColor(builder.backMenuColor);
        }
        for (int i = 0; i < builder.items.size(); i++) {
            final int position = i;
            final FloatItem item = builder.items.get(i);
            TextView itemView = new TextView(activity);
            itemView.setText(item.title);
            itemView.setTextColor(item.titleColor);
            itemView.setGravity(Gravity.CENTER);
            itemView.setCompoundDrawablesWithIntrinsicBounds(null,
                    new BitmapDrawable(activity.getResources(), item.icon), null, null);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMenu();
                    FloatLogoMenu.this.listener.onItemClick(position, item.title);
                }
            });
            menu.addView(itemView);
        }

        boolean left = builder.defaultLocation == 0;
        root.addView(left ? logo : menu);
        root.addView(left ? menu : logo);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL | (left ? Gravity.LEFT : Gravity.RIGHT));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(root, params);
    }

    private void closeMenu() {
        menu.setVisibility(View.GONE);
        listener.dismiss();
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    public void hide() {
        menu.setVisibility(View.GONE);
        root.setVisibility(View.GONE);
    }

    public void destoryFloat() {
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
    }

    public static class Builder {
        private Activity activity;
        private Bitmap logo;
        private boolean drawCircleMenuBg;
        private int backMenuColor;
        private Drawable bgDrawable;
        private List<FloatItem> items = new ArrayList<>();
        private int defaultLocation;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder logo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        public Builder drawCicleMenuBg(boolean draw) {
            this.drawCircleMenuBg = draw;
            return this;
        }

        public Builder backMenuColor(int color) {
            this.backMenuColor = color;
            return this;
        }

        public Builder setBgDrawable(Drawable drawable) {
            this.bgDrawable = drawable;
            return this;
        }

        public Builder setFloatItems(List<FloatItem> items) {
            this.items = items;
            return this;
        }

        public Builder defaultLocation(int location) {
            this.defaultLocation = location;
            return this;
        }

        // 红点数字: 此替代品不画红点
        public Builder drawRedPointNum(boolean draw) {
            return this;
        }

        public FloatLogoMenu showWithListener(FloatMenuView.OnMenuClickListener listener) {
            return new FloatLogoMenu(this, listener);
        }
    }
}
