/*
 * Shows a splash screen whose progress wheel is advanced on a background thread, then opens
 * MainActivity and closes itself. From Marshmallow on, the thread starts only once write access to
 * external storage is granted. If access is already held, the thread starts in onCreate. Otherwise
 * the permission result callback either starts it or shows a toast and closes on denial. The
 * activity and the wheel are kept in static fields that the thread and the callback share.
 */
package com.alritor.filebrowserlite;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.alritor.analytics.AmplitudeTracking;
import com.alritor.ui.widgets.ProgressWheel;

public class StartActivity extends AppCompatActivity {
	private static Handler handler = new Handler();
	private static Activity mActivity;
	private Thread splashThread;
	private static ProgressWheel progressWheel;
	/**
	 * Request code that onRequestPermissionsResult matches to recognise this storage request.
	 */
	final int MY_PERMISSIONS_REQUEST_ACCESS_STORAGE = 27;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AmplitudeTracking.appLaunch(this);

		mActivity = this;
		setContentView(R.layout.activity_start);
		progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);

		splashThread = new Thread() {
			@Override
			public void run() {
				try {
					// Runs 361 steps with a 5 ms sleep each, so the splash lasts at least about
					// 1.8 seconds.
					for (int i = 0; i <= 360; i++) {
						progressWheel.incrementProgress();
						sleep(5);
					}
				} catch (Exception e) {
					// An interrupted splash still continues to the main screen
				} finally {
					moveToNextActivity();
				}
			}
		};

		// Runtime storage permission is required from Marshmallow on
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (ContextCompat.checkSelfPermission(mActivity,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= getPackageManager().PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(mActivity,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						MY_PERMISSIONS_REQUEST_ACCESS_STORAGE);
			} else {
				splashThread.start();
			}
		} else {
			splashThread.start();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_ACCESS_STORAGE: {
				// An empty result array, as when the request is cancelled, is treated as a denial.
				if (grantResults.length > 0
						&& grantResults[0] == getPackageManager().PERMISSION_GRANTED) {

					// Starts the thread built in onCreate, which was left unstarted while the
					// request was pending.
					splashThread.start();
				} else {

					Toast.makeText(mActivity, "Storage Permission denied, please grant permission to use the app", Toast.LENGTH_LONG).show();
					finish();
				}
				return;
			}
		}
	}

	private void moveToNextActivity() {
		Intent in = new Intent();
		in.setClass(mActivity, MainActivity.class);
		startActivity(in);
		// Removes the splash from the back stack, so Back from MainActivity does not return here.
		finish();
	}

}
