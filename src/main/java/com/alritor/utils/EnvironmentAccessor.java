/*
 * Finds the app's external cache directory, using the platform call on API 8 and later. On older
 * releases it builds the path under external storage by hand and creates the folder if it is
 * absent. Null means no usable directory was found.
 */
package com.alritor.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public final class EnvironmentAccessor {

    public static File getExternalCacheDir(Context applicationContext) {
        File returnValue = null;

        // Older devices do not have their own function to handle the external cache directory
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            returnValue = GetExternalCacheDirAccessorFroyo.getExternalCacheDir(applicationContext);
        } else {
            //Get the external storage directory
            File ext_storage_dir = Environment.getExternalStorageDirectory();
            if (ext_storage_dir != null && ext_storage_dir.isDirectory()) {
                String ext_cache_path =
                        ext_storage_dir.getAbsolutePath() + "/Android/data/" + applicationContext.getPackageName() + "/cache/";
                File ext_cache_dir = new File(ext_cache_path);
                // isDirectory is checked first because mkdirs returns false for a folder that
                // already exists, so mkdirs only decides the result when the folder is missing.
                if (ext_cache_dir.isDirectory() || ext_cache_dir.mkdirs()) {
                    returnValue = ext_cache_dir;
                }
            }
        }
        return returnValue;
    }

    //Create a inner static private class as a compatibility layer
    @TargetApi(Build.VERSION_CODES.FROYO)
    private static class GetExternalCacheDirAccessorFroyo {
        /**
         * Kept in its own nested class so the API 8 call is reached only behind the version check
         * above.
         */
        @TargetApi(Build.VERSION_CODES.FROYO)
        private static File getExternalCacheDir(Context applicationContext) {
            return applicationContext.getExternalCacheDir();
        }
    }
}
