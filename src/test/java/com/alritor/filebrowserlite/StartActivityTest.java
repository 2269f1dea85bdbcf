/*
 * Checks the StartActivity splash: with storage permission granted it starts MainActivity and
 * finishes, and with it denied it toasts and finishes without starting anything else. A third test
 * calls ActiveActivitiesTracker directly and reads the events it logs back from Amplitude's
 * on-device database.
 */
package com.alritor.filebrowserlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alritor.utils.ActiveActivitiesTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	@Test
	public void grantedSplashRunsOnIntoMainActivity() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = null;
		// The hand-off to MainActivity comes only after real time passes, so the loop sleeps 50 ms
		// a try, up to 400 tries or about 20 s, until it has both the started intent and the
		// finishing flag.
		for (int tries = 0; (next == null || !start.isFinishing()) && tries < 400; tries++) {
			Thread.sleep(50);
			// getNextStartedActivity removes the intent it returns, so it is read once and kept.
			if (next == null) next = shadowOf(start).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void deniedShowsToastAndCloses() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertArrayEquals(STORAGE, shadowOf(start).getLastRequestedPermission().requestedPermissions);
		// The denial is fed straight into the permission callback.
		start.onRequestPermissionsResult(27, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("Storage Permission denied, please grant permission to use the app", ShadowToast.getTextOfLatestToast());
		assertTrue(start.isFinishing());
		// The only started intent is the permission request that setup made; the denial launches
		// no MainActivity.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(start).getNextStartedActivity().getAction());
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void foregroundAndBackgroundEventsReachAmplitude() throws Exception {
		ActiveActivitiesTracker.activityStarted(RuntimeEnvironment.getApplication());
		ActiveActivitiesTracker.activityStopped(RuntimeEnvironment.getApplication());
		String path = RuntimeEnvironment.getApplication().getDatabasePath("com.amplitude.api").getPath();
		String events = "";
		// Events are written asynchronously; until the database and table exist, opening or
		// querying throws and the try repeats, and each read rebuilds the string from all rows.
		for (int tries = 0; !events.contains("App in Background") && tries < 400; tries++) {
			Thread.sleep(50);
			try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
				 Cursor c = db.rawQuery("SELECT event FROM events", null)) {
				events = "";
				while (c.moveToNext()) events += c.getString(0);
			} catch (RuntimeException notYetWritten) {
			}
		}
		assertTrue(events, events.contains("App in Foreground") && events.contains("App in Background"));
	}
}
