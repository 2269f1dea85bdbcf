package com.alritor.filebrowserlite;

import com.amplitude.api.Amplitude;

/** Robolectric's application in tests and runs: the app's own, with Amplitude kept offline (no network here). */
public class TestMyApplication extends MyApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		Amplitude.getInstance().setOffline(true);
	}
}
