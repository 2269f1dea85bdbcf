/*
 * Opens a file in HexViewerActivity with a VIEW intent and reads the dump from its text2 field.
 * Each line shows up to 8 bytes as lowercase two-digit hex joined by single spaces, then three
 * spaces and the same bytes as characters, with 0x00 and 0xff shown as a dot. The other tests
 * check that markup characters appear as typed, that saving writes the dump beside the file, and
 * that keys other than Back leave the viewer open.
 */
package com.alritor.texteditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alritor.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HexViewerActivityTest {

    @Test
    public void showsHexAndCharacterColumnsWithPaddedShortLastLine() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "data.bin");
        // A full line of 8 bytes, then a short line of 3: a control byte, a high byte, a letter.
        Files.write(file.toPath(), new byte[] {'H', 'e', 'l', 'l', 'o', ',', ' ', 'W', 0x00, (byte) 0xff, 'A'});

        HexViewerActivity activity = Robolectric.buildActivity(HexViewerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();

        String[] lines = ((EditText) activity.findViewById(R.id.text2)).getText().toString().split("\n");
        assertEquals(2, lines.length);
        // Eight pairs with single spaces take 23 characters, and three more spaces put the
        // character column at index 26.
        assertEquals("48 65 6c 6c 6f 2c 20 57   Hello, W", lines[0]);
        // The short line is padded so its characters start in the same column as a full line's.
        assertEquals("00 ff 41                  ..A", lines[1]);
        // "00 ff 41" is 8 characters, so 18 spaces of padding bring "..A" to the same index 26.
        assertEquals(lines[0].indexOf("Hello"), lines[1].indexOf("..A"));
    }

    private static HexViewerActivity open(File file, byte[] bytes) throws Exception {
        Files.write(file.toPath(), bytes);
        return Robolectric.buildActivity(HexViewerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
    }

    @Test
    public void characterColumnShowsMarkupCharactersAsThemselves() throws Exception {
        HexViewerActivity activity = open(new File(Environment.getExternalStorageDirectory(), "tags.bin"),
                "a<b>&c d".getBytes("US-ASCII"));
        String text = ((EditText) activity.findViewById(R.id.text2)).getText().toString();
        // <, > and & come out as themselves, not as entities.
        assertEquals("61 3c 62 3e 26 63 20 64   a<b>&c d", text.split("\n")[0]);
    }

    @Test
    public void saveWritesTheDumpBesideTheFileAndKeepsItsBytes() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "data.bin");
        byte[] bytes = {'H', 'e', 'l', 'l', 'o', ',', ' ', 'W', 0x00, (byte) 0xff, 'A'};
        HexViewerActivity activity = open(file, bytes);
        String dump = ((EditText) activity.findViewById(R.id.text2)).getText().toString();

        // The action bar's buttons in order: home, Save, Options.
        Views.all(activity.findViewById(R.id.actionbar), ImageButton.class, null).get(1).performClick();

        // Saving leaves the original bytes alone and writes the dump text to the file's path plus
        // .hex.txt.
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        assertEquals(dump, new String(Files.readAllBytes(new File(file.getPath() + ".hex.txt").toPath())));
    }

    @Test
    public void keysOtherThanBackKeepTheViewerOpen() throws Exception {
        HexViewerActivity activity = open(new File(Environment.getExternalStorageDirectory(), "data.bin"),
                new byte[] {1, 2, 3});
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(activity.isFinishing());
    }
}
