/*
 * Drives CreateGestureActivity under Robolectric, opened as the file menu opens it, with a file
 * path in the "path" extra. openAndDraw feeds one down, move and up touch sequence into the
 * gesture overlay. It checks that the Done button is disabled before the stroke and enabled after
 * it. The test then checks two outcomes against the gestures file in the .UltraExplorer folder on
 * external storage. Done must save the drawn gesture under the path and keep an entry stored
 * earlier. Cancel must write nothing.
 */
package com.android.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CreateGestureActivityTest {

    private static final String PATH = "/sdcard/notes.txt";

    /** Opens the screen as the file menu does and draws one long stroke; Done is enabled only after it. */
    private static CreateGestureActivity openAndDraw() {
        CreateGestureActivity activity = Robolectric.buildActivity(CreateGestureActivity.class,
                new Intent().putExtra("path", PATH)).setup().get();
        GestureOverlayView overlay = activity.findViewById(R.id.gestures_overlay);
        assertFalse(activity.findViewById(R.id.done).isEnabled());
        long t = SystemClock.uptimeMillis();
        // All events share downTime t. Each of the ten moves steps 20 px right and 15 px down, 10
        // ms apart, so the stroke runs from (20,20) to (220,170), a 250 px diagonal.
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++)
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    20 + i * 20, 20 + i * 15, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 220, 170, 0));
        assertTrue(activity.findViewById(R.id.done).isEnabled());
        return activity;
    }

    @Test
    public void doneStoresGestureUnderPathAndCancelStoresNothing() {
        // The store is seeded with another path's gesture first. The later count of two entries
        // then shows that Done adds to the existing library rather than replacing it.
        File store = new File(Environment.getExternalStorageDirectory() + "/.UltraExplorer/", "gestures");
        ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
        for (int i = 0; i < 5; i++) points.add(new GesturePoint(10 + i * 40, 10, i * 10));
        Gesture earlier = new Gesture();
        earlier.addStroke(new GestureStroke(points));
        GestureLibrary saved = GestureLibraries.fromFile(store);
        saved.addGesture("/sdcard/earlier.txt", earlier);
        assertTrue(saved.save());

        CreateGestureActivity activity = openAndDraw();
        activity.findViewById(R.id.done).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Succesfully Stored", ShadowToast.getTextOfLatestToast());
        GestureLibrary library = GestureLibraries.fromFile(store);
        assertTrue(library.load());
        assertEquals(2, library.getGestureEntries().size());
        assertEquals(1, library.getGestures(PATH).size());
        assertEquals(1, library.getGestures("/sdcard/earlier.txt").size());

        // The size is taken before the cancelled run. If it is unchanged afterwards, Cancel
        // neither re-saved the library nor added a second gesture under the same path.
        long size = store.length();
        CreateGestureActivity cancelled = openAndDraw();
        // Cancel is reached as the second child of Done's parent. The label check below catches a
        // change in that button order.
        ViewGroup buttons = (ViewGroup) cancelled.findViewById(R.id.done).getParent();
        Button cancel = (Button) buttons.getChildAt(1);
        assertEquals("Cancel", cancel.getText().toString());
        cancel.performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        library = GestureLibraries.fromFile(store);
        assertTrue(library.load());
        assertEquals(1, library.getGestures(PATH).size());
        assertEquals(size, store.length());
    }
}
