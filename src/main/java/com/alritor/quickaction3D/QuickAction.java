/*
 * Builds a popup menu inside a focusable PopupWindow whose content is one LinearLayout track.
 * addActionItem adds one row per ActionItem, each with an icon and a white title. Each row's click
 * handler keeps the position and action id the item had when it was added. The handler reads the
 * item listener only when a tap happens, so the listener may be set before or after the items.
 * show drops the window below the anchor, and the window closes after any row tap or a touch
 * outside it.
 */
package com.alritor.quickaction3D;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup shown by an anchor view, listing ActionItems in a row (orientation 0) or a column (1).
 * A tap on an item calls the listener with its position and action id, then closes the popup.
 */
public class QuickAction {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context mContext;
    private final LinearLayout mTrack;
    private final PopupWindow mWindow;
    private OnActionItemClickListener mItemClickListener;
    /**
     * Position for the next added row, so positions run from 0 in the order the items were added.
     */
    private int mChildPos;

    public QuickAction(Context context, int orientation) {
        mContext = context;
        mTrack = new LinearLayout(context);
        mTrack.setOrientation(orientation);
        // The last argument makes the window focusable, so it receives touches and key presses
        // while it is open.
        mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setBackgroundDrawable(new ColorDrawable(0xFF333333));
        mWindow.setOutsideTouchable(true);
    }

    public void addActionItem(ActionItem action) {
        // The position and id are captured as finals at add time: the third item added always
        // reports pos 2.
        final int pos = mChildPos++;
        final int actionId = action.getActionId();
        // Ten density-independent pixels converted to pixels: on a screen with density 2.0 this is
        // 20 px of padding on each side.
        int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(mContext);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(mContext);
        icon.setImageDrawable(action.getIcon());
        row.addView(icon);
        TextView title = new TextView(mContext);
        title.setText(action.getTitle());
        title.setTextColor(Color.WHITE);
        title.setPadding(pad, 0, 0, 0);
        row.addView(title);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap only closes the popup.
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
                }
                mWindow.dismiss();
            }
        });
        mTrack.addView(row);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnDismissListener(final OnDismissListener listener) {
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
    }

    /** The popup opens with the platform's own animation, whatever style is asked for. */
    public void setAnimStyle(int animStyle) {
    }

    public void show(View anchor) {
        // Places the window below the anchor's bottom-left corner.
        mWindow.showAsDropDown(anchor);
    }
}
