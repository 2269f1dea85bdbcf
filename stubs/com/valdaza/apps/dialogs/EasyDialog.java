/*
 * Stand-in for EasyDialog of the outside library com.valdaza.apps.dialogs, which no registry here
 * serves. Written from this app's calls only: a Dialog built in code with an icon, title, subtitle,
 * message, custom view, a list (ListItems or single choice) and up to three buttons. A button calls
 * its listener with the DialogInterface.BUTTON_* value and then dismisses the dialog; a list row
 * calls the list's listener with its position.
 */
package com.valdaza.apps.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class EasyDialog extends Dialog {

    public static final Comparator<ListItem> LIST_ITEM_COMPARATOR = new Comparator<ListItem>() {
        @Override
        public int compare(ListItem a, ListItem b) {
            return a.title.compareToIgnoreCase(b.title);
        }
    };

    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mSubtitle;
    private final TextView mMessage;
    private final FrameLayout mCustom;
    private final ListView mList;
    private final Button mPositive;
    private final Button mNegative;
    private final Button mNeutral;
    private final List<ListItem> mItems = new ArrayList<ListItem>();

    public EasyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout header = new LinearLayout(context);
        mIcon = new ImageView(context);
        mIcon.setVisibility(View.GONE);
        mIcon.setPadding(0, 0, pad, 0);
        header.addView(mIcon);
        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(LinearLayout.VERTICAL);
        mTitle = new TextView(context);
        mTitle.setTextSize(20);
        mSubtitle = new TextView(context);
        mSubtitle.setVisibility(View.GONE);
        titles.addView(mTitle);
        titles.addView(mSubtitle);
        header.addView(titles);
        root.addView(header);

        mMessage = new TextView(context);
        mMessage.setVisibility(View.GONE);
        mMessage.setPadding(0, pad, 0, pad);
        root.addView(mMessage);
        mCustom = new FrameLayout(context);
        mCustom.setVisibility(View.GONE);
        root.addView(mCustom);
        // Weighted, so the buttons below keep their room whatever height a caller gives the list.
        mList = new ListView(context);
        mList.setVisibility(View.GONE);
        root.addView(mList, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(android.view.Gravity.END);
        mNeutral = newButton(buttons);
        mNegative = newButton(buttons);
        mPositive = newButton(buttons);
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private Button newButton(LinearLayout bar) {
        Button button = new Button(getContext());
        button.setVisibility(View.GONE);
        bar.addView(button);
        return button;
    }

    private void setButton(final Button button, final int which, CharSequence text,
                           final DialogInterface.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(EasyDialog.this, which);
                }
                dismiss();
            }
        });
    }

    private Button getButton(int which) {
        switch (which) {
            case BUTTON_POSITIVE:
                return mPositive;
            case BUTTON_NEGATIVE:
                return mNegative;
            default:
                return mNeutral;
        }
    }

    public void setButtonEnabledState(int which, boolean enabled) {
        getButton(which).setEnabled(enabled);
    }

    public void setSubtitle(CharSequence subtitle) {
        mSubtitle.setText(subtitle);
        mSubtitle.setVisibility(View.VISIBLE);
    }

    public ListView getListView() {
        return mList;
    }

    public ListItem getListItem(int position) {
        return mItems.get(position);
    }

    public void setListItems(List<ListItem> items) {
        mItems.clear();
        mItems.addAll(items);
        ((BaseAdapter) mList.getAdapter()).notifyDataSetChanged();
    }

    private void setListListener(final DialogInterface.OnClickListener listener) {
        mList.setVisibility(View.VISIBLE);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onClick(EasyDialog.this, position);
            }
        });
    }

    /** A row of an item list: icon, title, subtitle, and any object the caller keeps with it. */
    public static class ListItem {
        public Drawable icon;
        public String title;
        public String subtitle;
        public Object data;

        public ListItem(Drawable icon, String title, String subtitle) {
            this.icon = icon;
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public ListItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            Context context = parent.getContext();
            if (row == null) {
                LinearLayout layout = new LinearLayout(context);
                int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
                layout.setPadding(pad, pad, pad, pad);
                ImageView icon = new ImageView(context);
                icon.setPadding(0, 0, pad, 0);
                layout.addView(icon);
                LinearLayout texts = new LinearLayout(context);
                texts.setOrientation(LinearLayout.VERTICAL);
                texts.addView(new TextView(context));
                texts.addView(new TextView(context));
                layout.addView(texts);
                row = layout;
            }
            ListItem item = mItems.get(position);
            ((ImageView) ((ViewGroup) row).getChildAt(0)).setImageDrawable(item.icon);
            ViewGroup texts = (ViewGroup) ((ViewGroup) row).getChildAt(1);
            ((TextView) texts.getChildAt(0)).setText(item.title);
            ((TextView) texts.getChildAt(1)).setText(item.subtitle);
            return row;
        }
    }

    public static class Builder {
        private final Context mContext;
        private final EasyDialog mDialog;

        public Builder(Context context) {
            mContext = context;
            mDialog = new EasyDialog(context);
        }

        public Builder setIcon(int resId) {
            mDialog.mIcon.setImageResource(resId);
            mDialog.mIcon.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setIcon(Drawable icon) {
            mDialog.mIcon.setImageDrawable(icon);
            mDialog.mIcon.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mDialog.mTitle.setText(title);
            return this;
        }

        public Builder setSubtitle(CharSequence subtitle) {
            mDialog.setSubtitle(subtitle);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mDialog.mMessage.setText(message);
            mDialog.mMessage.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mDialog.setCancelable(cancelable);
            return this;
        }

        public Builder setView(View view) {
            mDialog.mCustom.addView(view);
            mDialog.mCustom.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mDialog.setButton(mDialog.mPositive, BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getString(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mDialog.setButton(mDialog.mNegative, BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getString(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mDialog.setButton(mDialog.mNeutral, BUTTON_NEUTRAL, text, listener);
            return this;
        }

        public Builder setPositiveButtonEnabledState(boolean enabled) {
            mDialog.setButtonEnabledState(BUTTON_POSITIVE, enabled);
            return this;
        }

        /** Rows with a radio mark; a tap checks the row and calls the listener, the dialog stays. */
        public Builder setSingleChoiceItems(String[] items, int checkedItem,
                                            DialogInterface.OnClickListener listener) {
            ListView list = mDialog.mList;
            list.setAdapter(new ArrayAdapter<String>(mContext,
                    android.R.layout.simple_list_item_single_choice, items));
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (checkedItem >= 0) {
                list.setItemChecked(checkedItem, true);
            }
            mDialog.setListListener(listener);
            return this;
        }

        public Builder setItems(List<ListItem> items, DialogInterface.OnClickListener listener) {
            mDialog.mItems.addAll(items);
            mDialog.mList.setAdapter(mDialog.new ItemAdapter());
            mDialog.setListListener(listener);
            return this;
        }

        public Builder setFastScrollEnabled(boolean enabled) {
            mDialog.mList.setFastScrollEnabled(enabled);
            return this;
        }

        public EasyDialog create() {
            return mDialog;
        }

        public EasyDialog show() {
            mDialog.show();
            return mDialog;
        }
    }
}
