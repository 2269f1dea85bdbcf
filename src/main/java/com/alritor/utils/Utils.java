package com.alritor.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;

import com.valdaza.apps.dialogs.EasyDialog;

import java.io.File;

/**
 * All utility function required by the app
 */
public class Utils {
    private static SharedPreferences prefs;
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static String[] PERMISSIONS_CONTACTS = {"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
    private static String[] PERMISSIONS_AUDIO = {Manifest.permission.RECORD_AUDIO,
            "android.permission.MODIFY_AUDIO_SETTINGS"};

    /**
     * @return Checks if the device has Kitkat Support
     */
    public static final boolean hasKitkat() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param context Context required to access SharedPreferences
     * @return Checks if the pro version has been enabled
     */
    public static boolean isProVersionEnabled(Context context) {
        boolean check = checkProVersionActivation(context);
        return check;
    }

    /**
     * @param context Context required to access SharedPreferences
     * @return Checks if the pro version has been enabled by accessing the preferences.
     */
    private static boolean getActivationFlag(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("activated", false);
    }

    /**
     * @param context Context
     * @return boolean value indicating if Pro Version has been activated
     */
    private static boolean checkProVersionActivation(Context context) {
        File file = new File("/system/etc/.ultra_explorer");
        File mFile = new File(Constants.APP_PRO_VERSION_NONROOT_FILE);
        return file.exists() || mFile.exists() || getActivationFlag(context);
    }

    /**
     * @param context The activity context
     * @return the dialog that has been shown
     */
    public static EasyDialog showProVersionDialog(final Activity context) {
        EasyDialog mDialog = new EasyDialog.Builder(context)
                .setIcon(2130837990)
                .setTitle("Buy Pro Version")
                .setCancelable(false)
                .setMessage("Please buy Pro Version of the App to enjoy this feature !\n\nPro Version has all the features unlocked\n\n\u2605Unlimited Support for PDF Files\n\u2605Premium Build Prop Utilities\n\u2605Premium Inbuild CPU Tuner\n\u2605Power Root  Enabled\n\u2605Lifetime Customer Support\n\u2605Contacts Backup Support")
                .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton("Buy Pro", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent market_intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://market.android.com/details?id=com.alritor.filebrowser"));
                        context.startActivity(market_intent);
                        dialog.cancel();
                    }
                })
                .show();
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                context.finish();
            }
        });
        return mDialog;
    }


    /**
     * @param context Context
     * @return Returns current version code
     */
    public static int getAppVersion(Context context) {
        int verCode = 0;
        try {
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * @param activity A initial activity
     * Checks if we have audio record permission
     */
    public static void verifyAudioRecordPermissions(Activity activity) {
        // Check if we have audio record permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_AUDIO, 2);
        }
    }

    /**
     * @return true if a permission is granted
     *
     * @param activity the parent activity
     */
    public static boolean isAudioRecordPermissionGranted(Activity activity){
        // Check if we have audio record permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (permission != PackageManager.PERMISSION_GRANTED)
            return false;
        return true;
    }
    /**
     * @param activity A initial activity
     * Checks if we have contacts read permission
     */
    public static void verifyContactsPermissions(Activity activity) {
        // Check if we have contacts read permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_CONTACTS, 2);
        }
    }

    /**
     * @return true if a permission is granted
     *
     * @param activity the parent activity
     */
    public static boolean isContactsPermissionGranted(Activity activity){
        // Check if we have contacts read permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
        if (permission != PackageManager.PERMISSION_GRANTED)
            return false;
        return true;
    }

    /**
     * @return true if a permission is granted
     *
     * @param activity the parent activity
     */
    public static boolean isStoragePermissionGranted(Activity activity){
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED)
            return false;
        return true;
    }

}
