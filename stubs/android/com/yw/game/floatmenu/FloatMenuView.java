/*
 * Stand-in for FloatMenuView of the com.yw.game.floatmenu library, which no registry here serves:
 * only its click listener, which FloatLogoMenu calls.
 */
package com.yw.game.floatmenu;

public class FloatMenuView {

    public interface OnMenuClickListener {
        void onItemClick(int position, String title);

        void dismiss();
    }
}
