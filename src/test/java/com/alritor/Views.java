package com.alritor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the views of a tree, walked depth first from its root.
 */
public final class Views {

    private Views() {
    }

    /** Every view under root, root included, that is a type and, unless text is null, shows text. */
    public static <T extends View> List<T> all(View root, Class<T> type, String text) {
        List<T> found = new ArrayList<T>();
        collect(root, type, text, found);
        return found;
    }

    /** The first view of all(root, type, text), or null. */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        List<T> found = all(root, type, text);
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T extends View> void collect(View v, Class<T> type, String text, List<T> out) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, text, out);
            }
        }
    }
}
