/*
 * Lists installed apps as rows and freezes or unfreezes one when its row is tapped. Each row shows
 * an Application's icon, label and package name. The click handler flips that package's enabled
 * setting through the PackageManager, shows a toast and removes the app from the adapter, so the
 * list keeps only apps still in the state it was built for.
 */
package com.alritor.appfreezer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Rows of apps (icon, label, package). Tapping a row freezes the app, or unfreezes it when it is
 * frozen, and takes it off this list.
 */
public class ApplicationAdapter extends ArrayAdapter<Application> {
    private final int layout;

    public ApplicationAdapter(Context context, int layout, Application[] apps) {
        // The array is copied into an ArrayList because the fixed-size list from Arrays.asList
        // would throw UnsupportedOperationException when remove is called from the click handler.
        super(context, layout, new ArrayList<Application>(Arrays.asList(apps)));
        this.layout = layout;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        final Application app = getItem(position);
        ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(app.icon);
        ((TextView) row.findViewById(R.id.app_label)).setText(app.label);
        ((TextView) row.findViewById(R.id.app_package)).setText(app.packageName);
        // The listener is set on every bind because a recycled row would otherwise keep the
        // listener of the app it showed before.
        row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getContext().getPackageManager().setApplicationEnabledSetting(app.packageName,
                        app.frozen ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
                Toast.makeText(getContext(), app.label + (app.frozen ? " unfrozen" : " frozen"),
                        Toast.LENGTH_SHORT).show();
                // Removing the app makes the adapter refresh its rows, so the changed app leaves
                // the list at once.
                remove(app);
            }
        });
        return row;
    }
}
