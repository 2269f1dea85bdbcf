/*
 * Runs the app from the splash to its main screen under Robolectric and records what it shows
 * instead of asserting. Each step needs the one before it. Storage is pointed at a temporary
 * folder before its folders are made, and the splash's intent is taken only once it exists.
 * MainActivity is drawn only after the clock has moved on.
 */
package com.alritor.filebrowserlite;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import devicestandin.ContactsProvider;

/**
 * The start: Robolectric as the host. Registers the device's contacts provider stand-in, lays the
 * storage's usual folders, grants the storage permission, starts StartActivity, lets the splash run on into MainActivity, prints what the
 * main screen lists and saves a screenshot to target/start.png. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Queries to the com.android.contacts authority reach this provider class.
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// A device's storage, not Robolectric's "external-cache" folder (the file index skips caches)
		File sdcard = Files.createTempDirectory("device").resolve("sdcard").toFile();
		// Must come before the loop, which makes its folders under whatever Environment then
		// reports.
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		for (String dir : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_PICTURES}) {
			new File(Environment.getExternalStorageDirectory(), dir).mkdirs();
		}
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = null;
		// Each round sleeps and idles the main looper so the splash's posted work runs; the loop
		// has no try limit.
		while (next == null) {
			Thread.sleep(50);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		// MainActivity is built from the splash's own intent, so any extras it set reach it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Runs everything posted within the next second, so the list is filled before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(1, java.util.concurrent.TimeUnit.SECONDS);
		View root = main.getWindow().getDecorView();
		ListView list = (ListView) main.findViewById(R.id.file_list);
		System.out.println("MainActivity lists " + list.getCount() + " entries:");
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.filelist_itemName)).getText());
		}
		// Nothing is on a screen, so the decor view is measured and laid out at exactly 720 by
		// 1280, the size of the bitmap it is drawn into.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// Falls back to the working directory when the basedir property is unset.
		File png = new File(System.getProperty("basedir", "."), "target/start.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png);
	}
}
