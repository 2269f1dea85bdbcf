/*
 * Lets the user draw a gesture and store it in a gesture library file under the name passed in the
 * launching intent's "path" extra. onCreate loads the library into a static field shared by all
 * instances. The overlay listener keeps the latest drawn gesture in mGesture and toggles the done
 * button. The done and cancel handlers set the activity result and finish, and a drawn gesture
 * survives recreation through the saved instance state.
 */
package com.android.gestures;

import android.app.Activity;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;

public class CreateGestureActivity extends Activity {
    /**
     * Loaded from the file only while null, so later instances reuse the in-memory library,
     * including gestures added earlier, without rereading it.
     */
    private static GestureLibrary sStore;
    /**
     * Static, so each onCreate overwrites it; addGesture stores the gesture under this name.
     */
    private static String path;

    private final File mStoreFile = new File(Environment.getExternalStorageDirectory() + "/.UltraExplorer/", "gestures");

    private Gesture mGesture;

    private View mDoneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_gesture);
        
        Bundle extras = getIntent().getExtras();
        path = extras.getString("path");

        mDoneButton = findViewById(R.id.done);

        if (sStore == null) {
            sStore = GestureLibraries.fromFile(mStoreFile);
            sStore.load();
        }

        final GestureOverlayView overlay = (GestureOverlayView) findViewById(R.id.gestures_overlay);
        overlay.addOnGestureListener(new GesturesProcessor());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mGesture != null) {
            outState.putParcelable("gesture", mGesture);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Same key written in onSaveInstanceState; it is null when no gesture had been drawn.
        mGesture = (Gesture) savedInstanceState.getParcelable("gesture");
        if (mGesture != null) {
            final GestureOverlayView overlay =
                    (GestureOverlayView) findViewById(R.id.gestures_overlay);
            // Posting defers setGesture to the overlay's message queue, so it runs after the
            // current restore step.
            overlay.post(new Runnable() {
                @Override
                public void run() {
                    overlay.setGesture(mGesture);
                }
            });

            mDoneButton.setEnabled(true);
        }
    }

    /**
     * Saves and reports RESULT_OK only when a gesture exists and is stored, otherwise RESULT_CANCELED. It
     * finishes either way.
     */
    public void addGesture(View v) {
        if (mGesture != null) { 

            final GestureLibrary store = getStore();
            // GestureLibrary keeps a list per name, so an existing name gains another gesture
            // rather than losing the old one.
            store.addGesture(path, mGesture);
            // A failed write ends as cancelled without the toast, though the gesture stays in the
            // in-memory store.
            if (!store.save()) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }

            setResult(RESULT_OK);

            Toast.makeText(this, "Succesfully Stored", Toast.LENGTH_LONG).show();


        } else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    static GestureLibrary getStore() {
        return sStore;
    }

    
    public void cancelGesture(View v) {
       
        setResult(RESULT_CANCELED);
        finish();
        
    }

    private class GesturesProcessor implements GestureOverlayView.OnGestureListener {
        public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
            // Keeps done disabled until the stroke ends, so done cannot store the previous gesture
            // mid-drawing.
            mDoneButton.setEnabled(false);
            mGesture = null;
        }

        public void onGesture(GestureOverlayView overlay, MotionEvent event) {
        }

        public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
            mGesture = overlay.getGesture();
            // Gestures that are too short are discarded from the overlay
            if (mGesture.getLength() < 120.0f) {
                // With false the overlay clears without animation; mGesture still holds the short
                // gesture.
                overlay.clear(false);
            }
            mDoneButton.setEnabled(true);
        }

        public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
        }
    }

  
}
