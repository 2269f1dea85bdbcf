/*
 * Drives the build.prop editor end to end in one long test: listing, search with highlighting,
 * edits, adding a property, tweaks, backup, restore, delete and reboot. setUp saves the current
 * /system/build.prop and its .bak, then writes four known lines. tearDown writes the saved bytes
 * back and deletes any .bak that did not exist before. Asynchronous reloads are awaited by polling
 * a condition while idling the main looper. Dialog buttons are pressed by finding a TextView with
 * the button's text in the latest dialog's view tree.
 */
package com.alritor.buildprop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alritor.Views;
import com.alritor.filebrowserlite.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The build.prop editor on the device stand-in's /system/build.prop, which each test sets and then puts back. */
@RunWith(RobolectricTestRunner.class)
public class BuildPropEditorTest {
    private static final File PROP = new File("/system/build.prop");
    private static final File PROP_BAK = new File("/system/build.prop.bak");
    /**
     * A null savedBak records that no .bak existed before the test.
     */
    private byte[] saved, savedBak;

    @Before
    public void setUp() throws Exception {
        saved = Files.readAllBytes(PROP.toPath());
        savedBak = PROP_BAK.exists() ? Files.readAllBytes(PROP_BAK.toPath()) : null;
        // Two of these four lines carry tweak properties, dalvik.vm.heapsize and
        // ro.product.device, which the tweaks menu checks later.
        write("ro.build.version.sdk=35\nro.product.device=standin\ndalvik.vm.heapsize=256m\nro.product.model=Pixel\n");
    }

    @After
    public void tearDown() throws Exception {
        Files.write(PROP.toPath(), saved);
        if (savedBak != null) Files.write(PROP_BAK.toPath(), savedBak);
        else PROP_BAK.delete();
    }

    private static void write(String text) throws Exception {
        Files.write(PROP.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String prop() throws Exception {
        return new String(Files.readAllBytes(PROP.toPath()), StandardCharsets.UTF_8);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked first. Each miss sleeps 50 ms and idles the main looper, and
        // after 400 misses (about 20 seconds) the assertion fails.
        for (int tries = 0; !done.call(); tries++) {
            assertTrue("timed out", tries < 400);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void press(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Matching is by exact text, so the label must equal the button caption. A missing button
        // makes find return null, and performClick then throws.
        Views.find(dialog.getWindow().getDecorView(), TextView.class, button).performClick();
    }

    /** The row texts of the list as "name=value". */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row is bound fresh with a null convertView. The ';' after each row means that
            // contains("x=3;") cannot match the longer value "x=34;".
            View row = list.getAdapter().getView(i, null, list);
            sb.append(((TextView) row.findViewById(R.id.prop_row_name)).getText()).append('=')
                    .append(((TextView) row.findViewById(R.id.prop_row_key)).getText()).append(';');
        }
        return sb.toString();
    }

    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter item itself is the property name.
            if (name.equals(list.getAdapter().getItem(i))) return i;
        }
        return -1;
    }

    @Test
    public void editsBackupsAndRestoresBuildProp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.alritor.filebrowserlite.R.id.side_buildprop).performClick();
        final BuildPropEditor editor = Robolectric.buildActivity(BuildPropEditor.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView list = editor.getListView();
        String all = rows(list);
        // Four rows, one for each line written in setUp.
        assertEquals(4, list.getAdapter().getCount());
        for (String p : new String[]{"ro.build.version.sdk=35", "ro.product.device=standin", "dalvik.vm.heapsize=256m", "ro.product.model=Pixel"})
            assertTrue(all, all.contains(p + ";"));

        // Search keeps the matching row and colours the match.
        EditText search = (EditText) editor.findViewById(R.id.editText);
        search.setText("sdk");
        // The filter is expected to narrow the list at once, because the count is checked without
        // awaiting.
        assertEquals(1, list.getAdapter().getCount());
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.prop_row_name);
        assertEquals("ro.build.version.sdk", name.getText().toString());
        ForegroundColorSpan[] spans = ((Spanned) name.getText()).getSpans(0, name.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // The span starts at 17 because the match "sdk" follows the 17 characters of
        // "ro.build.version.".
        assertEquals(17, ((Spanned) name.getText()).getSpanStart(spans[0]));
        // Edit from the result: the list reloads in full, and a tap on it opens the row it shows.
        list.performItemClick(null, 0, 0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.prop_key)).setText("34");
        press("Apply");
        // The reload is awaited rather than checked at once; the row must show the new value 34.
        await(() -> rows(list).contains("ro.build.version.sdk=34;"));
        // The position is looked up after the reload, because the full list is back and positions
        // differ from the filtered list.
        list.performItemClick(null, indexOf(list, "ro.product.model"), 0);
        assertEquals("ro.product.model", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.prop_name)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // A found row keeps its case: applied unchanged, the value is written back as it was.
        search.setText("MODEL");
        list.performItemClick(null, 0, 0);
        press("Apply");
        // A count of 4 shows the list reloaded in full after Apply was pressed on a filtered
        // result.
        await(() -> list.getAdapter().getCount() == 4);
        // The uppercase search must not change the stored value's case, so Pixel stays Pixel.
        assertTrue(prop(), prop().contains("ro.product.model=Pixel\n"));
        search.setText("");

        // The tweaks menu lists the tweaks whose property the file has.
        ListView tweaks = (ListView) editor.findViewById(R.id.tweaklist);
        // Only tweaks whose property is in the file appear, with dalvik.vm.heapsize listed before
        // ro.product.device.
        assertEquals(2, tweaks.getAdapter().getCount());
        assertEquals("dalvik.vm.heapsize", ((BuildPropUtils.Tweaks) tweaks.getAdapter().getItem(0)).tweak());
        assertEquals("ro.product.device", ((BuildPropUtils.Tweaks) tweaks.getAdapter().getItem(1)).tweak());

        // Backup: a dated .bak in the backup folder.
        final ListView backups = (ListView) editor.findViewById(R.id.backuplist);
        editor.findViewById(R.id.backup).performClick();
        // Waits until the backup list shows exactly one file.
        await(() -> backups.getAdapter().getCount() == 1);
        File bak = new File((String) backups.getAdapter().getItem(0));
        assertTrue(bak.getPath(), bak.getPath().startsWith(Environment.getExternalStorageDirectory() + "/.UltraExplorer/Buildprop/"));
        // The name must look like dd-dd-dddd-dd-dd-dd.bak, all digits apart from the dashes and
        // the extension.
        assertTrue(bak.getName(), bak.getName().matches("\\d\\d-\\d\\d-\\d{4}-\\d\\d-\\d\\d-\\d\\d\\.bak"));

        // Edit a value: the file holds it without the escapes Properties.store writes (\: \=).
        list.performItemClick(null, indexOf(list, "ro.product.model"), 0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.prop_key)).setText("a b:c=d");
        press("Apply");
        // The value holds a space, a colon and an equals sign, and the row must show it unchanged.
        await(() -> rows(list).contains("ro.product.model=a b:c=d;"));
        // Checks the raw file: there must be no backslash before ':' or '=', and the line ends
        // with a newline.
        assertTrue(prop().contains("ro.product.model=a b:c=d\n"));

        // Add a new property.
        editor.findViewById(R.id.addRow).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.prop_name)).setText("persist.test.added");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.prop_key)).setText("1");
        press("Add");
        await(() -> rows(list).contains("persist.test.added=1;"));
        assertTrue(prop().contains("persist.test.added=1\n"));
        // After the reload the added last row opens, and a tweak's row keeps its own info.
        list.performItemClick(null, 4, 0);
        assertEquals(list.getAdapter().getItem(4), ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.prop_name)).getText().toString());
        list.performItemClick(null, indexOf(list, "dalvik.vm.heapsize"), 0);
        // A tweak's row opens with its explanation text, which for the heap size begins "It
        // defines".
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.prop_info)).getText().toString().startsWith("It defines"));
        ShadowDialog.getLatestDialog().dismiss();

        // An existing name gives -1 and nothing changes.
        String before = prop();
        // addProp refuses a name that is already in the file, returns -1 and leaves the file byte
        // for byte unchanged.
        assertEquals(-1, BuildPropUtils.addProp("ro.product.device", "other"));
        assertEquals(before, prop());

        // Restore the backup: the old values come back.
        backups.performItemClick(null, 0, 0);
        // Item 0 of the backup's choice dialog restores; item 1, used below, deletes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        press("Yes");
        await(() -> rows(list).contains("ro.product.model=Pixel;"));
        // Restore brings back the file as it was backed up, before the value edit and the added
        // property.
        assertFalse(prop().contains("persist.test.added"));

        // Delete the backup.
        backups.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        press("Yes");
        // Checked at once with no await: the list and the file must both be gone by the time press
        // returns.
        assertEquals(0, backups.getAdapter().getCount());
        assertFalse(bak.exists());

        // Restoring a file without a tweak's property takes that tweak off the menu.
        File old = new File(bak.getParentFile(), "old.bak");
        Files.write(old.toPath(), "ro.product.device=old\n".getBytes(StandardCharsets.UTF_8));
        // Restores a one-line file directly, without going through the backup list.
        editor.RestoreBuilProp(old.getPath());
        // Only one row remains, ro.product.device.
        await(() -> list.getAdapter().getCount() == 1);
        old.delete();
        // Tweak item 0 is now ro.product.device, because dalvik.vm.heapsize is no longer in the
        // file.
        tweaks.performItemClick(null, 0, 0);
        assertEquals("ro.product.device", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.prop_name)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Reboot asks, and "Yes" reaches the device stand-in.
        editor.findViewById(R.id.refresh).performClick();
        press("Yes");
        // The test takes exactly one log line tagged RootTools as the sign that the reboot was
        // requested.
        assertEquals(1, ShadowLog.getLogsForTag("RootTools").size());
    }
}
