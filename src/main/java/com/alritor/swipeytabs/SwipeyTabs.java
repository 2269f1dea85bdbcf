package com.alritor.swipeytabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The tab strip that SwipeyTabsAdapter hands its tabs to. No screen places it.
 */
public class SwipeyTabs extends LinearLayout {

    public SwipeyTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
