/*
 * Supplies the tab count and builds each position's TextView for SwipeyTabs.
 */
package com.alritor.swipeytabs;

import android.widget.TextView;

public interface SwipeyTabsAdapter {
    int getCount();
    TextView getTab(final int position, SwipeyTabs root);
}
