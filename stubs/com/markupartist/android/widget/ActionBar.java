/*
 * Stand-in for the ActionBar widget of the outside library com.markupartist.android.widget
 * (android-actionbar), which no registry here serves. Written from this app's calls only: a bar with
 * a home button, an "up" mark, a title, a progress spinner and action buttons, built in code.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ActionBar extends LinearLayout implements View.OnClickListener {

    private final ImageButton mHomeBtn;
    private final TextView mUpMark;
    private final TextView mTitle;
    private final ProgressBar mProgress;
    private final LinearLayout mActions;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFF333333);
        mHomeBtn = newButton();
        mHomeBtn.setVisibility(GONE);
        addView(mHomeBtn);
        mUpMark = new TextView(context);
        mUpMark.setText("<");
        mUpMark.setTextColor(Color.WHITE);
        mUpMark.setVisibility(GONE);
        addView(mUpMark);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(18);
        mTitle.setSingleLine(true);
        mTitle.setPadding(dp(8), 0, dp(8), 0);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(dp(32), dp(32)));
        mActions = new LinearLayout(context);
        addView(mActions);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setHomeAction(Action action) {
        mHomeBtn.setTag(action);
        mHomeBtn.setImageResource(action.getDrawable());
        mHomeBtn.setVisibility(VISIBLE);
    }

    public void setDisplayHomeAsUpEnabled(boolean show) {
        mUpMark.setVisibility(show ? VISIBLE : GONE);
    }

    public void addAction(Action action) {
        ImageButton button = newButton();
        button.setTag(action);
        button.setImageResource(action.getDrawable());
        mActions.addView(button);
    }

    public void setProgressBarVisibility(int visibility) {
        mProgress.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        ((Action) view.getTag()).performAction(view);
    }

    private ImageButton newButton() {
        ImageButton button = new ImageButton(getContext());
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setLayoutParams(new LayoutParams(dp(48), dp(48)));
        button.setOnClickListener(this);
        return button;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public interface Action {
        int getDrawable();

        void performAction(View view);
    }

    public static abstract class AbstractAction implements Action {
        private final int mDrawable;

        public AbstractAction(int drawable) {
            mDrawable = drawable;
        }

        @Override
        public int getDrawable() {
            return mDrawable;
        }
    }

    public static class IntentAction extends AbstractAction {
        private final Context mContext;
        private final Intent mIntent;

        public IntentAction(Context context, Intent intent, int drawable) {
            super(drawable);
            mContext = context;
            mIntent = intent;
        }

        @Override
        public void performAction(View view) {
            // Starts the intent with no catch, so an intent that no activity resolves throws
            // ActivityNotFoundException here. The library catches that exception and shows a short
            // toast instead.
            mContext.startActivity(mIntent);
        }
    }
}
