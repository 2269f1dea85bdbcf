/*
 * Drives TextEditorActivity on notes.txt opened by a VIEW intent. It covers loading, saving from
 * the action bar, the Save, No and cancel prompt that Back raises over unsaved edits, the font and
 * size options, ReadFile's line handling and a restore in a fresh process. open waits for the load
 * to finish, shown by the progress bar going GONE, before any edit, and it stores the file in a
 * field that tests read back to see what was saved. Back returns true when the editor keeps it to
 * prompt and false when it lets the activity finish.
 */
package com.alritor.texteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alritor.Views;
import com.valdaza.apps.dialogs.EasyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TextEditorActivityTest {

    private File file;

    /** Opens the editor on a new file holding text, as a VIEW intent does, and waits for the read. */
    private TextEditorActivity open(String text) throws Exception {
        // Every open rewrites the same notes.txt, so a second open in one test starts from the new
        // text.
        file = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        write(file, text);
        TextEditorActivity activity = Robolectric.buildActivity(TextEditorActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        View progress = activity.findViewById(R.id.progress_bar);
        int tries = 0;
        // Polls every 10 ms, idling the main looper, up to 500 tries or about 5 s; the do form
        // idles at least once, and the method returns after the last try whether or not the bar is
        // gone.
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (progress.getVisibility() != View.GONE && ++tries < 500);
        return activity;
    }

    private static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** The action bar's buttons in order: home, Save, Options. */
    private static View actionButton(TextEditorActivity activity, int index) {
        // A null text matches every ImageButton under the bar, in layout order.
        return Views.all(activity.findViewById(R.id.actionbar), ImageButton.class, null).get(index);
    }

    private static View viewWithText(View root, String text) {
        View v = Views.find(root, TextView.class, text);
        // Turns a missing label into a clear failure instead of a null pointer later.
        if (v == null) throw new AssertionError("no view showing " + text);
        return v;
    }

    private static boolean pressBack(TextEditorActivity activity) {
        // Idling afterwards lets a posted finish or prompt happen before the caller checks.
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    private static void clickInPrompt(String button) {
        EasyDialog prompt = (EasyDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        viewWithText(prompt.getWindow().getDecorView(), button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensEditsSavesAndBackNoLeavesFileUnchanged() throws Exception {
        TextEditorActivity activity = open("first line\nsecond line\n");
        EditText edit = activity.findViewById(R.id.edit_text);
        assertEquals("first line\nsecond line\n", edit.getText().toString());

        // Save writes the text as is, with no newline added.
        edit.setText("edited text");
        actionButton(activity, 1).performClick();
        assertEquals("edited text", read(file));

        // The append makes the text differ from what was saved, so Back is kept for the prompt,
        // and No closes without writing it.
        edit.append(" more");
        assertTrue(pressBack(activity));
        assertFalse(activity.isFinishing());
        clickInPrompt("No");
        assertTrue(activity.isFinishing());
        assertEquals("edited text", read(file));
    }

    @Test
    public void fontAndSizeOptionsChangeTheText() throws Exception {
        TextEditorActivity activity = open("text\n");
        EditText edit = activity.findViewById(R.id.edit_text);

        // Font row, second choice: the monospace typeface.
        pickOption(activity, 0, 1);
        assertSame(Typeface.MONOSPACE, edit.getTypeface());

        // Size row, fifth choice: 21 sp, compared in pixels through the display metrics.
        pickOption(activity, 1, 4);
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21,
                activity.getResources().getDisplayMetrics());
        assertEquals(px, edit.getTextSize(), 0.01f);
    }

    /** Options button, then the QuickAction row (0 Font, 1 Size), then a row of the EasyDialog list. */
    private static void pickOption(TextEditorActivity activity, int row, int choice) {
        actionButton(activity, 2).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(row).performClick();
        // Runs the row's click so its dialog shows before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        EasyDialog dialog = (EasyDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The click selects a row by position; OK then applies it.
        list.performItemClick(list.getChildAt(choice), choice, choice);
        viewWithText(dialog.getWindow().getDecorView(), "OK").performClick();
    }

    @Test
    public void readFileEndsEveryLineWithNewline() throws Exception {
        TextEditorActivity activity = open("x\n");
        File f = new File(Environment.getExternalStorageDirectory(), "crlf.txt");
        write(f, "a\r\nb");
        // A CRLF line comes back with a bare newline and the last line gets one too; an empty file
        // gives an empty string and a missing file gives null.
        assertEquals("a\nb\n", activity.ReadFile(f));
        write(f, "");
        assertEquals("", activity.ReadFile(f));
        assertNull(activity.ReadFile(new File(Environment.getExternalStorageDirectory(), "missing.txt")));
    }

    @Test
    public void savePromptBranches() throws Exception {
        // Back without changes closes at once, no prompt.
        TextEditorActivity unchanged = open("same\n");
        // With nothing changed, Back is not consumed and the editor finishes.
        assertFalse(pressBack(unchanged));
        assertTrue(unchanged.isFinishing());

        // cancel keeps the editor open; Save then writes the file and closes.
        TextEditorActivity activity = open("old\n");
        EditText edit = activity.findViewById(R.id.edit_text);
        edit.setText("new");
        assertTrue(pressBack(activity));
        // cancel closes the prompt only: the editor stays open and the file keeps its old text.
        clickInPrompt("cancel");
        assertFalse(activity.isFinishing());
        assertEquals("old\n", read(file));

        assertTrue(pressBack(activity));
        // Save writes the edit and then closes.
        clickInPrompt("Save");
        assertTrue(activity.isFinishing());
        assertEquals("new", read(file));
    }

    @Test
    public void keysOtherThanBackKeepTheEditorOpen() throws Exception {
        TextEditorActivity activity = open("text\n");
        ((EditText) activity.findViewById(R.id.edit_text)).setText("unsaved");
        // Unsaved text plus a non-Back key raises no prompt and does not close.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backAfterARestoreInANewProcessAsksToSave() throws Exception {
        file = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        write(file, "old\n");
        // A new process starts without the text the last read left behind.
        Field loaded = TextEditorActivity.class.getDeclaredField("file_text");
        // A null target works only on a static field; setAccessible lets the write through
        // whatever its access.
        loaded.setAccessible(true);
        loaded.set(null, null);
        // Handed to setup as saved state, the text under "text" is what the editor restores.
        Bundle state = new Bundle();
        state.putString("text", "kept edits");
        TextEditorActivity activity = Robolectric.buildActivity(TextEditorActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup(state).get();

        // With no loaded text to compare against, the restored edits count as unsaved, so Back
        // prompts and Save writes them.
        assertTrue(pressBack(activity));
        clickInPrompt("Save");
        assertEquals("kept edits", read(file));
    }
}
