/*
 * On startup the Application starts Crashlytics through Fabric, runs the storage check, keeps
 * itself in a static field for getInstance and sets up Amplitude with foreground tracking.
 */
package com.alritor.filebrowserlite;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;

import com.amplitude.api.Amplitude;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;

public class MyApplication extends Application {

	private Handler handler = new Handler();
	private static MyApplication mInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());
		checkEnvironment();
		mInstance = this;
		Amplitude.getInstance().initialize(this, "YOUR_AMPLITUDE_API_KEY").enableForegroundTracking(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

	}

	/**
	 * Returns the absolute path of external storage when its state is MEDIA_MOUNTED, null if that
	 * directory is null, and the system root directory's path when storage is not mounted.
	 */
	static String checkEnvironment() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		String externalPath = null;

		if (sdCardExist) {
			File dir = Environment.getExternalStorageDirectory();
			if (dir != null) {
				externalPath = dir.getAbsolutePath();
			}
		} else {
			externalPath = Environment.getRootDirectory().getAbsolutePath();
		}

		return externalPath;
	}

	/**
	 * Null until onCreate has run.
	 */
	public static synchronized MyApplication getInstance() {
		return mInstance;
	}

}
