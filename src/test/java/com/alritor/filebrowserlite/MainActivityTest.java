/*
 * Drives MainActivity's file browser over Robolectric's external storage, and calls FileUtils
 * directly. Each test writes files with make before start(), so the first listing includes them.
 * Row helpers build each row through the adapter to read names and to tap or long-press by name.
 * Sidebar actions use the menu key, and dialog helpers act on the latest EasyDialog by list item
 * text, button label or its edit field. The tests cover listing, opening files, copying, renaming,
 * deleting, properties, permissions, search and duplicates.
 */
package com.alritor.filebrowserlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alritor.Views;
import com.alritor.httpbeam.HttpBeamer;
import com.alritor.texteditor.TextEditorActivity;
import com.alritor.utils.FileUtils;
import com.valdaza.apps.dialogs.EasyDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A fresh temporary folder is used only by the search test, to stand as external storage.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Read when the test object is built. The search test shadows it with a local folder of the
     * same name.
     */
    private final File ext = Environment.getExternalStorageDirectory();

    /**
     * Creates the parent folders, then writes size zero bytes, and returns the file.
     */
    private static File make(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Builds every row with getView(i, null, l), so the names come from the adapter's data rather
     * than from views on screen.
     */
    private static List<String> rows(MainActivity a) {
        ListView l = a.findViewById(R.id.file_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            names.add(((TextView) row(l, i).findViewById(R.id.filelist_itemName)).getText().toString());
        }
        return names;
    }

    private static View row(ListView l, int i) {
        return l.getAdapter().getView(i, null, l);
    }

    private static void tap(MainActivity a, String name) {
        ListView l = a.findViewById(R.id.file_list);
        int i = rows(a).indexOf(name);
        // The name must be listed; otherwise indexOf gives -1 and the row lookup fails. The index
        // is passed as both position and ID.
        l.performItemClick(row(l, i), i, i);
    }

    private static void longPress(MainActivity a, String name) {
        ListView l = a.findViewById(R.id.file_list);
        int i = rows(a).indexOf(name);
        // Calls the long-click listener directly, which opens the file menu the tests then pick
        // from.
        l.getOnItemLongClickListener().onItemLongClick(l, row(l, i), i, i);
    }

    private static void back(MainActivity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Opens the sidebar with the menu key and taps one of its buttons. */
    private static void side(MainActivity a, int id) {
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        a.findViewById(id).performClick();
    }

    private static EasyDialog dialog() {
        // The latest dialog must be an EasyDialog, or the cast fails.
        return (EasyDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the row with this text in the latest dialog's list. */
    private static void pick(String item) {
        ListView l = dialog().getListView();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (l.getAdapter().getItem(i).toString().equals(item)) {
                l.performItemClick(row(l, i), i, i);
                return;
            }
        }
        fail("no item " + item);
    }

    private static void press(String button) {
        Views.find(dialog().getWindow().getDecorView(), Button.class, button).performClick();
    }

    private static void type(String text) {
        // Fills the dialog's first EditText and presses OK, so it suits the one-field name and
        // permission prompts.
        Views.find(dialog().getWindow().getDecorView(), EditText.class, null).setText(text);
        press("OK");
    }

    @Test
    public void browseListsFoldersFirstEntersAndGoesBack() throws Exception {
        make(new File(ext, "beta/inner.txt"), 1);
        new File(ext, "Alpha").mkdirs();
        make(new File(ext, "a.txt"), 1);
        make(new File(ext, "c.txt"), 1);
        make(new File(ext, ".hidden"), 1);
        MainActivity a = start();
        // The dot file is not listed, folders come before files, and each group is in name order.
        assertEquals(Arrays.asList("Alpha", "beta", "a.txt", "c.txt"), rows(a));
        ListView l = a.findViewById(R.id.file_list);
        // FileUtils.getIcon: empty folder, non-empty folder, text file.
        int[] icons = {2130837770, 2130837771, 2130837966};
        // Rows 0 to 2 are Alpha (an empty folder), beta (holds inner.txt) and a.txt.
        for (int i = 0; i < 3; i++) {
            ImageView icon = row(l, i).findViewById(R.id.filelist_image);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Two checked files are shared together over HTTP.
        ((CheckBox) row(l, 2).findViewById(R.id.filelist_checkBox)).performClick();
        ((CheckBox) row(l, 3).findViewById(R.id.filelist_checkBox)).performClick();
        longPress(a, "a.txt");
        // Both checked files go to HttpBeamer as the "uris" list, in list order, not just the
        // long-pressed one.
        pick("Share over HTTP");
        Intent beam = shadowOf(a).getNextStartedActivity();
        assertEquals(HttpBeamer.class.getName(), beam.getComponent().getClassName());
        assertEquals(Arrays.asList(Uri.fromFile(new File(ext, "a.txt")), Uri.fromFile(new File(ext, "c.txt"))),
                beam.getParcelableArrayListExtra("uris"));

        tap(a, "beta");
        assertEquals(Arrays.asList("inner.txt"), rows(a));
        // The first back leaves beta for the root. The second, at the root, finishes the activity.
        back(a);
        assertEquals("Alpha", rows(a).get(0));
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void tapOpensImagesInViewerAndOtherFilesByType() throws Exception {
        for (String n : new String[]{"a.txt", "b.pdf", "p1.jpg", "p2.png", "p3.gif"}) {
            make(new File(ext, n), 10);
        }
        MainActivity a = start();
        tap(a, "p2.png");
        Intent img = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), img.getComponent().getClassName());
        // A tapped image sends every image of its folder in list order. p2.png is the second, so
        // pos is 2, counting from 1 as ImageViewer does.
        assertEquals(Arrays.asList(new File(ext, "p1.jpg").getPath(), new File(ext, "p2.png").getPath(),
                new File(ext, "p3.gif").getPath()), img.getStringArrayListExtra("imgs"));
        assertEquals(2, img.getIntExtra("pos", 0));

        tap(a, "a.txt");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(ext, "a.txt")), view.getData());
        // The view intent for a.txt resolves to the app's own TextEditorActivity, and b.pdf's
        // resolves to PdfViewer.
        assertEquals(TextEditorActivity.class.getName(),
                a.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        tap(a, "b.pdf");
        assertEquals(PdfViewer.class.getName(),
                a.getPackageManager().resolveActivity(shadowOf(a).getNextStartedActivity(), 0).activityInfo.name);
    }

    @Test
    public void fileMenuCopiesRenamesDeletesAndSidebarCreates() throws Exception {
        make(new File(ext, "f.txt"), 7);
        new File(ext, "dst").mkdirs();
        MainActivity a = start();
        longPress(a, "f.txt");
        pick("Copy");
        // Paste goes into the folder being shown, so dst must be entered before pasting.
        tap(a, "dst");
        side(a, R.id.side_paste);
        assertEquals(Arrays.asList("f.txt"), rows(a));
        assertEquals(7, new File(ext, "dst/f.txt").length());
        // Paste into the folder it was copied from fails, and the file keeps its bytes.
        back(a);
        side(a, R.id.side_paste);
        assertEquals("Paste failed", ShadowToast.getTextOfLatestToast());
        assertEquals(7, new File(ext, "f.txt").length());
        tap(a, "dst");

        longPress(a, "f.txt");
        pick("Rename");
        // The rename prompt takes the new name and keeps the file in dst.
        type("g.txt");
        assertEquals(Arrays.asList("g.txt"), rows(a));

        longPress(a, "g.txt");
        pick("Delete");
        press("Yes");
        assertEquals(Arrays.asList(), rows(a));

        // New folder and new file are created in the current folder, dst, which is empty after the
        // delete.
        side(a, R.id.side_new_folder);
        type("nf");
        side(a, R.id.side_new_file);
        type("nf.txt");
        assertEquals(Arrays.asList("nf", "nf.txt"), rows(a));
        assertTrue(new File(ext, "dst/nf").isDirectory() && new File(ext, "dst/nf.txt").isFile());
    }

    @Test
    public void propertiesPermissionsOwnerAndGroup() throws Exception {
        File p = new File(ext, "p.txt");
        try (FileOutputStream out = new FileOutputStream(p)) {
            out.write("hello".getBytes());
        }
        make(new File(ext, "d/x/1.bin"), 1);
        make(new File(ext, "d/2.bin"), 1);
        MainActivity a = start();
        longPress(a, "p.txt");
        pick("Properties");
        String props = text(dialog());
        // "hello" is 5 bytes, so the size text is whatever formatSize gives for 5.
        assertTrue(props, props.contains("Size: " + FileUtils.formatSize(a, 5)));
        assertTrue(props, props.contains("MD5: 5d41402abc4b2a76b9719d911017c592"));
        assertTrue(props, props.contains("Link: no"));
        longPress(a, "d");
        pick("Properties");
        // The count goes into subfolders: 1.bin in d/x plus 2.bin in d gives 2.
        assertTrue(text(dialog()).contains("Files: 2"));

        longPress(a, "p.txt");
        pick("Permissions");
        // Permissions are typed as a nine-letter rwx string and checked through the file's POSIX
        // permissions on the host.
        type("rwxr-x---");
        assertEquals("rwxr-x---", PosixFilePermissions.toString(Files.getPosixFilePermissions(p.toPath())));
        longPress(a, "p.txt");
        pick("Owner");
        // Owner and group are picked by name from the dialog lists, then read back from the file's
        // POSIX attributes.
        pick("nobody");
        longPress(a, "p.txt");
        pick("Group");
        pick("audio");
        PosixFileAttributes attrs = Files.readAttributes(p.toPath(), PosixFileAttributes.class);
        assertEquals("nobody", attrs.owner().getName());
        assertEquals("audio", attrs.group().getName());
    }

    /** All the texts of the dialog's views, one after another. */
    private static String text(EasyDialog d) {
        StringBuilder sb = new StringBuilder();
        for (TextView v : Views.all(d.getWindow().getDecorView(), TextView.class, null)) {
            sb.append(v.getText()).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void searchListsMatchesAndDuplicatesListsSameSizeFiles() throws Exception {
        // Robolectric names its external storage "external-cache", a name the index skips as a
        // cache; a device's is not one.
        File ext = tmp.newFolder("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(ext.toPath());
        // The two 150 KiB files share a size and are reported as duplicates. The 120 KiB file has
        // a size of its own and is not.
        make(new File(ext, "s1/big1.bin"), 150 * 1024);
        make(new File(ext, "s2/big2.bin"), 150 * 1024);
        make(new File(ext, "s2/other.bin"), 120 * 1024);
        make(new File(ext, "s2/FindMe.txt"), 1);
        MainActivity a = start();
        side(a, R.id.side_search);
        // The query is upper case while the file is FindMe.txt, so the search ignores case.
        type("FINDME");
        // Polls up to 1000 times, 20 ms apart, about 20 s, until the search result shows up.
        for (int tries = 0; !rows(a).contains("FindMe.txt") && tries < 1000; tries++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("FindMe.txt"), rows(a));
        // Back from the results returns to the root listing.
        back(a);
        assertEquals(Arrays.asList("s1", "s2"), rows(a));

        side(a, R.id.side_duplicates);
        List<String> dups = rows(a);
        // Sorted before the check, because the order of the duplicates is not fixed.
        dups.sort(null);
        assertEquals(Arrays.asList("big1.bin", "big2.bin"), dups);
    }

    @Test
    public void faultsTheFileJobsRestOn() throws Exception {
        MainActivity a = start();
        FileUtils fu = new FileUtils(a);
        File src = new File(ext, "src");
        make(new File(src, "sub/in.txt"), 3);
        make(new File(src, "top.txt"), 3);
        // An empty name is refused.
        assertEquals(-1, FileUtils.createDir(ext.getPath(), ""));
        assertEquals(-1, fu.renameTarget(new File(src, "top.txt").getPath(), ""));
        // The refused rename leaves the file under its old name.
        assertTrue(new File(src, "top.txt").exists());
        // A folder copied onto a same-named one stops before any child.
        new File(ext, "dst/src").mkdirs();
        // The existing dst/src makes the copy fail, and the folder stays empty.
        assertEquals(-1, fu.copyToDirectory(src.getPath(), new File(ext, "dst").getPath()));
        assertEquals(0, new File(ext, "dst/src").list().length);
        // A non-empty folder is deleted with everything in it.
        assertEquals(0, FileUtils.deleteTarget(src.getPath()));
        assertFalse(src.exists());
    }
}
