package com.alritor.texteditor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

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
        assertEquals("48 65 6c 6c 6f 2c 20 57   Hello, W", lines[0]);
        // The short line is padded so its characters start in the same column as a full line's.
        assertEquals("00 ff 41                  ..A", lines[1]);
        assertEquals(lines[0].indexOf("Hello"), lines[1].indexOf("..A"));
    }
}
