/*
 * Checks ImageViewer's position label and file name as it opens a list of images, opens a single
 * file from a view intent, and steps with its forward and back buttons. Images are real 16x16
 * one-color PNGs written to external storage, with NATIVE graphics mode so Bitmap can encode them.
 * click idles the main looper after each press, so labels are read only after posted work has run.
 */
package com.alritor.filebrowserlite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerTest {

    /**
     * Fills a 16x16 bitmap with one ARGB color, writes it as a PNG at full quality, and returns
     * the file.
     */
    private static File image(File dir, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static String label(ImageViewer viewer, int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }

    private static void click(ImageViewer viewer, int id) {
        viewer.findViewById(id).performClick();
        // Runs work the click posted to the main thread before the caller reads a label.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensTappedImageOfFolderAndMovesForwardAndBack() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "pics");
        dir.mkdirs();
        ArrayList<String> imgs = new ArrayList<String>();
        imgs.add(image(dir, "a.png", 0xffff0000).getAbsolutePath());
        imgs.add(image(dir, "b.png", 0xff00ff00).getAbsolutePath());
        imgs.add(image(dir, "c.png", 0xff0000ff).getAbsolutePath());

        // The position extra counts from 1: pos 2 of a, b, c shows b.png as "2/3".
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class,
                new Intent().putStringArrayListExtra("imgs", imgs).putExtra("pos", 2)).setup().get();
        assertEquals("2/3", label(viewer, R.id.img_pos));
        assertEquals("b.png", label(viewer, R.id.imgName));

        // Forward moves from the second image to the last.
        click(viewer, R.id.btnForward);
        assertEquals("3/3", label(viewer, R.id.img_pos));
        assertEquals("c.png", label(viewer, R.id.imgName));

        // Two presses step back from 3 to 2 to 1.
        click(viewer, R.id.btnBackward);
        click(viewer, R.id.btnBackward);
        assertEquals("1/3", label(viewer, R.id.img_pos));
        assertEquals("a.png", label(viewer, R.id.imgName));
    }

    @Test
    public void viewIntentShowsOneImageWithOrWithoutOtherExtras() throws Exception {
        File file = image(Environment.getExternalStorageDirectory(), "photo.png", 0xff808080);
        // Opens the same file once with a bare ACTION_VIEW and once with an extra "from" value.
        // Both must show a single image, "1/1".
        for (Intent intent : new Intent[] {new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)),
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).putExtra("from", "gallery")}) {
            ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, intent).setup().get();
            assertEquals("1/1", label(viewer, R.id.img_pos));
            assertEquals("photo.png", label(viewer, R.id.imgName));
        }
    }
}
