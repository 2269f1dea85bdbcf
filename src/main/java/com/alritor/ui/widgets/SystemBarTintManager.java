package com.alritor.ui.widgets;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tints the translucent system bars: a view of the tint colour is laid in the window's decor view
 * behind the status bar (top) and the navigation bar (bottom), shown while its tint is enabled.
 */
public class SystemBarTintManager {

	private final View mStatusBarTintView;
	private final View mNavBarTintView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		mStatusBarTintView = addTintView(decorView, "status_bar_height", Gravity.TOP);
		mNavBarTintView = addTintView(decorView, "navigation_bar_height", Gravity.BOTTOM);
	}

	private static View addTintView(ViewGroup decorView, String heightName, int gravity) {
		Resources res = decorView.getResources();
		int id = res.getIdentifier(heightName, "dimen", "android");
		int height = id > 0 ? res.getDimensionPixelSize(id) : 0;
		View view = new View(decorView.getContext());
		view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, gravity));
		view.setVisibility(View.GONE);
		decorView.addView(view);
		return view;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		mNavBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setTintColor(int color) {
		mStatusBarTintView.setBackgroundColor(color);
		mNavBarTintView.setBackgroundColor(color);
	}
}
