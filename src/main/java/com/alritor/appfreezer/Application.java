package com.alritor.appfreezer;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * One installed app as the freezer lists it: what a row shows, and whether it is a system app or
 * frozen (disabled).
 */
public class Application {
    public boolean system;
    public boolean frozen;
    String label;
    String packageName;
    Drawable icon;

    public Application(Activity activity, ApplicationInfo info) {
        PackageManager pm = activity.getPackageManager();
        label = info.loadLabel(pm).toString();
        packageName = info.packageName;
        icon = info.loadIcon(pm);
        system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        frozen = !info.enabled;
    }
}
