/*
 * Stand-in for SlidingMenu of the outside library com.slidingmenu.lib, which no registry here serves.
 * Written from this app's calls only. attachToActivity moves the window's content into this frame;
 * the menu (left) and the secondary menu (right) lie over it, hidden until shown, each leaving the
 * behind offset of the content uncovered, where a dimmed strip closes the menu on a tap. Dragging
 * with a finger, the slide animation and the edge shadow are not reproduced.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    private final View mDim;
    private View mMenu;
    private View mSecondaryMenu;
    private int mMode = LEFT;
    private int mBehindOffset;

    public SlidingMenu(Context context) {
        super(context);
        mDim = new View(context);
        mDim.setBackgroundColor(Color.BLACK);
        mDim.setVisibility(GONE);
        mDim.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showContent();
            }
        });
        addView(mDim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Wraps the activity's window content (the decor view's child) in this frame. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View above = decor.getChildAt(0);
        decor.removeView(above);
        addView(above, 0);
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View v) {
        mMenu = replace(mMenu, v);
    }

    public void setSecondaryMenu(View v) {
        mSecondaryMenu = replace(mSecondaryMenu, v);
    }

    private View replace(View old, View v) {
        if (old != null) {
            removeView(old);
        }
        if (v.getBackground() == null) {
            v.setBackgroundColor(0xFF222222);
        }
        v.setClickable(true);
        v.setVisibility(GONE);
        addView(v);
        return v;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    // Touch modes, the child with its own touch handling and the shadows belong to the dragging and
    // drawing that are not reproduced.
    public void setTouchModeAbove(int mode) {
    }

    public void setChildId(int id) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setSecondaryShadowDrawable(int resId) {
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
        mDim.setAlpha(degree / 2);
    }

    public boolean isMenuShowing() {
        return isShown(mMenu) || isShown(mSecondaryMenu);
    }

    private static boolean isShown(View v) {
        return v != null && v.getVisibility() == VISIBLE;
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu(animate);
        }
    }

    public void showMenu(boolean animate) {
        show(mMenu, mMode == RIGHT ? Gravity.END : Gravity.START);
    }

    public void showSecondaryMenu() {
        showSecondaryMenu(true);
    }

    public void showSecondaryMenu(boolean animate) {
        show(mSecondaryMenu, Gravity.END);
    }

    private void show(View menu, int gravity) {
        showContent();
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity);
        if (gravity == Gravity.END) {
            lp.leftMargin = mBehindOffset;
        } else {
            lp.rightMargin = mBehindOffset;
        }
        menu.setLayoutParams(lp);
        mDim.setVisibility(VISIBLE);
        mDim.bringToFront();
        menu.setVisibility(VISIBLE);
        menu.bringToFront();
    }

    public void showContent() {
        mDim.setVisibility(GONE);
        if (mMenu != null) {
            mMenu.setVisibility(GONE);
        }
        if (mSecondaryMenu != null) {
            mSecondaryMenu.setVisibility(GONE);
        }
    }
}
