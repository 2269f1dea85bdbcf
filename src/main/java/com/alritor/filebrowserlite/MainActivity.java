/*
 * Main screen of a file browser. It lists one folder at a time in a ListView backed by the shared
 * files list, opens entries on a tap, shows a file menu on a long press, and hosts a sliding
 * sidebar of folder actions and tool screens. loadDir and showResults both feed showList, which
 * replaces files, clears the checked paths and refreshes the adapter. currentDir and
 * showingResults record what is on screen, and Back uses them to leave results, climb to the
 * parent folder or finish at startDir. Each change made through a menu ends with reload, which
 * lists currentDir again.
 */
package com.alritor.filebrowserlite;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alritor.analytics.AmplitudeTracking;
import com.alritor.appfreezer.AppFreezer;
import com.alritor.buildprop.BuildPropEditor;
import com.alritor.contactsbackup.ContactBackupActivity;
import com.alritor.httpbeam.HttpBeamer;
import com.alritor.texteditor.HexViewerActivity;
import com.alritor.texteditor.TextEditorActivity;
import com.alritor.utils.ActiveActivitiesTracker;
import com.alritor.utils.FileUtils;
import com.alritor.utils.RootUtils;
import com.alritor.utils.Utils;
import com.android.gestures.CreateGestureActivity;
import com.markupartist.android.widget.ActionBar;
import com.root.browser.fu;
import com.slidingmenu.lib.SlidingMenu;
import com.valdaza.apps.dialogs.EasyDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;

/**
 * The file browser the app opens on: lists a folder, opens files, offers the file menu on a long
 * press and the tools in the sidebar.
 */
public class MainActivity extends Activity {

    /**
     * Browsing starts at the external storage root, and Back finishes the activity once this
     * folder is reached again.
     */
    private String startDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Assigned only after a folder lists successfully, so it names the last folder loadDir could
     * read; search, paste, duplicates and the new file and folder actions all act on it.
     */
    private String currentDir;
    /**
     * True while search or duplicate results are listed instead of currentDir.
     */
    private boolean showingResults;
    /**
     * The adapter is built on this same list object, so showList must change it in place rather
     * than assign a new list.
     */
    private ArrayList<File> files = new ArrayList<File>();
    /**
     * Absolute paths of the rows whose check boxes are ticked. It is used by Share over HTTP and
     * is emptied each time a new list is shown.
     */
    private ArrayList<String> checked = new ArrayList<String>();
    /**
     * Set by Copy in the file menu and never cleared afterwards, so one copied item can be pasted
     * into several folders.
     */
    private String copiedPath;

    private FileUtils fileUtils;
    private ListView fileList;
    private CustomAdapter adapter;
    private ActionBar actionBar;
    private SlidingMenu menu;

    /**
     * Back to the main screen: the activities above it are cleared.
     */
    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    public static class Fonts {
        public static final Typeface DEFAULT = Typeface.DEFAULT;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStopped in onStop, so each visible period of this screen is reported
        // at both ends.
        ActiveActivitiesTracker.activityStarted(getBaseContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        ActiveActivitiesTracker.activityStopped(getBaseContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FileUtils' static calls use the activity and preferences this constructor stores.
        fileUtils = new FileUtils(this);
        setContentView(R.layout.activity_main);

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        // The action bar's home icon opens and closes the sidebar through SidebarAction.
        actionBar.setHomeAction(new SidebarAction());

        fileList = (ListView) findViewById(R.id.file_list);
        adapter = new CustomAdapter();
        fileList.setAdapter(adapter);
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                // position indexes files directly, because the adapter shows that same list in the
                // same order.
                File file = files.get(position);
                if (file.isDirectory()) {
                    loadDir(file.getAbsolutePath());
                } else {
                    openFile(file);
                }
            }
        });
        fileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {
                showFileMenu(files.get(position));
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        View sidebar = getLayoutInflater().inflate(R.layout.main_sidebar, null);
        menu = new SlidingMenu(this);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.7f);
        // SLIDING_WINDOW slides the whole window, including the action bar, when the sidebar
        // opens.
        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        menu.setMenu(sidebar);

        // Every later action that uses currentDir depends on this first listing, because
        // currentDir is only set when a folder loads.
        loadDir(startDir);
    }

    /**
     * Lists path, folders first, hidden entries left out; an unreadable folder keeps the old list.
     */
    private void loadDir(String path) {
        ArrayList<File> list = RootUtils.getFileList(path, true, false);
        // A null result, not an empty list, marks a folder that could not be read; an empty folder
        // still replaces the list.
        if (list == null) {
            Toast.makeText(this, "Can't read " + path, Toast.LENGTH_SHORT).show();
            return;
        }
        // State changes only after a successful read, so a failed load leaves the title, the list
        // and currentDir as they were.
        currentDir = path;
        showingResults = false;
        actionBar.setTitle(path);
        showList(list);
    }

    private void showList(ArrayList<File> list) {
        files.clear();
        files.addAll(list);
        // The checks hold paths from the old list, so without clearing them Share over HTTP would
        // send files that are no longer shown.
        checked.clear();
        adapter.notifyDataSetChanged();
    }

    private void reload() {
        // Because loadDir resets showingResults, reloading also leaves any search or duplicate
        // results.
        loadDir(currentDir);
    }

    private void openFile(File file) {
        String mime = MimeTypes.getMimeType(file.getName());
        AmplitudeTracking.fileItemClick(this, file.getName(), mime);
        // Images open in the in-app ImageViewer together with the other images of the list; every
        // other type goes through FileUtils.getOnClick.
        if (mime.startsWith("image/")) {
            // The images of the list shown, and the 1-based place of the tapped one among them.
            ArrayList<String> imgs = new ArrayList<String>();
            int pos = 0;
            for (File f : files) {
                if (f.isFile() && MimeTypes.getMimeType(f.getName()).startsWith("image/")) {
                    imgs.add(f.getAbsolutePath());
                    if (f.equals(file)) {
                        // pos is imgs.size() right after the add. For the list [a.txt, b.jpg,
                        // c.png], tapping c.png gives imgs [b.jpg, c.png] and pos 2. pos stays 0
                        // if the tapped file is not in files.
                        pos = imgs.size();
                    }
                }
            }
            Intent i = new Intent(this, ImageViewer.class);
            i.putStringArrayListExtra("imgs", imgs);
            i.putExtra("pos", pos);
            startActivity(i);
        } else {
            fileUtils.getOnClick(file.getAbsolutePath());
        }
    }

    // File menu ---------------------------------------------------------------------------------

    private static final String[] FILE_MENU = {"Open as text", "Open as hex", "Copy", "Rename",
            "Delete", "Properties", "Permissions", "Owner", "Group", "Share over HTTP",
            "Create gesture"};

    private void showFileMenu(final File file) {
        new EasyDialog.Builder(this).setTitle(file.getName())
                .setSingleChoiceItems(FILE_MENU, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AmplitudeTracking.fileMenuClick(MainActivity.this, FILE_MENU[which]);
                        // which is a position in FILE_MENU, so onFileMenu's case numbers must
                        // follow the order of that array.
                        onFileMenu(which, file);
                    }
                }).show();
    }

    /**
     * Each case number is an index into FILE_MENU; adding, removing or reordering an entry there
     * means renumbering these cases.
     */
    private void onFileMenu(int which, final File file) {
        final String path = file.getAbsolutePath();
        switch (which) {
            case 0:
                startActivity(new Intent(this, TextEditorActivity.class).setData(Uri.fromFile(file)));
                break;
            case 1:
                startActivity(new Intent(this, HexViewerActivity.class).setData(Uri.fromFile(file)));
                break;
            case 2:
                // Only the path is kept; the copy itself happens when Paste is chosen in the
                // sidebar, so any changes made to the file in between are included.
                copiedPath = path;
                Toast.makeText(this, "Copied, paste from the menu", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                askName("Rename", file.getName(), new NameListener() {
                    public void onName(String name) {
                        // A nonzero result from renameTarget means failure. The list reloads
                        // either way so it shows the real state of the folder.
                        if (fileUtils.renameTarget(path, name) != 0) {
                            Toast.makeText(MainActivity.this, "Rename failed", Toast.LENGTH_SHORT).show();
                        }
                        reload();
                    }
                });
                break;
            case 4:
                new EasyDialog.Builder(this).setIcon(R.drawable.ic_warning_grey).setTitle("Delete")
                        .setMessage("Delete " + file.getName() + " ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int w) {
                                // Like renameTarget, deleteTarget reports failure with a nonzero
                                // code, but it is called statically.
                                if (FileUtils.deleteTarget(path) != 0) {
                                    Toast.makeText(MainActivity.this, "Delete failed", Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                                reload();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int w) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case 5:
                // A folder shows its file count instead of an MD5, so no hash of a directory is
                // attempted.
                String props = "Path: " + path
                        + "\nSize: " + FileUtils.formatSize(this, file.length())
                        + "\nModified: " + FileUtils.formatDate(this, file.lastModified())
                        + (file.isDirectory() ? "\nFiles: " + FileUtils.getFileCount(file)
                                : "\nMD5: " + FileUtils.getMD5(path))
                        + "\nLink: " + (FileUtils.isPathSymlink(path) ? "yes" : "no");
                new EasyDialog.Builder(this).setTitle(file.getName()).setMessage(props)
                        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int w) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case 6:
                // Stays empty when the permissions cannot be read, for example on a file system
                // without POSIX attributes, and the dialog then opens blank.
                String perm = "";
                try {
                    // PosixFilePermissions.toString gives nine characters such as rwxr-xr-x, which
                    // is the form the dialog asks for.
                    perm = PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()));
                } catch (Exception e) {
                }
                askName("Permissions (rwxr-xr-x)", perm, new NameListener() {
                    public void onName(String rwx) {
                        // Only the length is checked here. A nine-character string such as
                        // rw-r--r-- goes to RootUtils.setPermissions, and input of any other
                        // length is refused before any command runs.
                        if (rwx.length() != 9 || !RootUtils.setPermissions(rwx, path)) {
                            Toast.makeText(MainActivity.this, "Permissions not changed", Toast.LENGTH_SHORT).show();
                        }
                        reload();
                    }
                });
                break;
            case 7:
            case 8:
                // Cases 7 and 8 share one list of names, and owner decides whether setOwner or
                // setGroup applies the choice.
                final boolean owner = which == 7;
                // One list from getOwnerList serves both the owner and the group choice, and only
                // each entry's name field is read.
                ArrayList<fu> ids = FileUtils.getOwnerList();
                final String[] names = new String[ids.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = ids.get(i).name;
                }
                new EasyDialog.Builder(this).setTitle(owner ? "Owner" : "Group")
                        .setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                                boolean done = owner ? RootUtils.setOwner(names[i], path)
                                        : RootUtils.setGroup(names[i], path);
                                if (!done) {
                                    Toast.makeText(MainActivity.this, "Not changed", Toast.LENGTH_SHORT).show();
                                }
                                reload();
                            }
                        }).show();
                break;
            case 9:
                // The checked files, or this file when none is checked.
                ArrayList<Uri> uris = new ArrayList<Uri>();
                for (String p : checked) {
                    uris.add(Uri.fromFile(new File(p)));
                }
                if (uris.isEmpty()) {
                    uris.add(Uri.fromFile(file));
                }
                Intent beam = new Intent(this, HttpBeamer.class);
                // Each URI is sent under the key "uris" as a parcelable list.
                beam.putParcelableArrayListExtra("uris", uris);
                startActivity(beam);
                break;
            case 10:
                // The gesture screen receives the path as the "path" extra.
                startActivity(new Intent(this, CreateGestureActivity.class).putExtra("path", path));
                break;
        }
    }

    /**
     * Callback for askName, which calls it only when OK is pressed and never on Cancel.
     */
    private interface NameListener {
        void onName(String name);
    }

    /**
     * Asks for a line of text; OK hands it to the listener as typed.
     */
    private void askName(String title, String text, final NameListener listener) {
        // A single-line field prefilled with text, so Rename starts from the current name and
        // Permissions from the current rwx string.
        final EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setText(text);
        new EasyDialog.Builder(this).setTitle(title).setView(input)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int w) {
                        dialog.dismiss();
                        // The text is passed on untrimmed, and empty input still reaches the
                        // listener.
                        listener.onName(input.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int w) {
                        dialog.dismiss();
                    }
                }).show();
    }

    // Sidebar -----------------------------------------------------------------------------------

    public void onSideClick(View v) {
        // The sidebar closes first so the action's result is visible. The tapped view is cast to
        // TextView for the analytics label, so every sidebar item must be a TextView.
        menu.toggle();
        AmplitudeTracking.sideBarMenuClick(this, ((TextView) v).getText().toString());
        switch (v.getId()) {
            case R.id.side_paste:
                // copyToDirectory would empty the item if it pasted it over itself
                if (copiedPath == null || new File(copiedPath).getParentFile().equals(new File(currentDir))
                        || fileUtils.copyToDirectory(copiedPath, currentDir) != 0) {
                    Toast.makeText(this, "Paste failed", Toast.LENGTH_SHORT).show();
                }
                reload();
                break;
            case R.id.side_new_folder:
                askName("New folder", "", new NameListener() {
                    public void onName(String name) {
                        // createDir and createFile take the folder and the new name as separate
                        // arguments.
                        if (FileUtils.createDir(currentDir, name) != 0) {
                            Toast.makeText(MainActivity.this, "Folder not created", Toast.LENGTH_SHORT).show();
                        }
                        reload();
                    }
                });
                break;
            case R.id.side_new_file:
                askName("New file", "", new NameListener() {
                    public void onName(String name) {
                        if (FileUtils.createFile(currentDir, name) != 0) {
                            Toast.makeText(MainActivity.this, "File not created", Toast.LENGTH_SHORT).show();
                        }
                        reload();
                    }
                });
                break;
            case R.id.side_search:
                askName("Search", "", new NameListener() {
                    public void onName(String query) {
                        search(query.toLowerCase());
                    }
                });
                break;
            case R.id.side_duplicates:
                // Duplicates are looked for from currentDir and shown as results, so Back returns
                // to that folder.
                ArrayList<File> dups = FileUtils.getDuplicates(new File(currentDir));
                showResults("Duplicates", dups);
                break;
            case R.id.side_app_freezer:
                startActivity(new Intent(this, AppFreezer.class));
                break;
            case R.id.side_contacts:
                // verifyContactsPermissions may show a prompt; if access is not yet granted, the
                // screen opens from onRequestPermissionsResult once the user allows it.
                Utils.verifyContactsPermissions(this);
                if (Utils.isContactsPermissionGranted(this)) {
                    startActivity(new Intent(this, ContactBackupActivity.class));
                }
                break;
            case R.id.side_buildprop:
                startActivity(new Intent(this, BuildPropEditor.class));
                break;
            case R.id.side_pdf:
                startActivity(new Intent(this, PdfViewer.class));
                break;
        }
    }

    /**
     * Rebuilds the index off the UI thread, then lists the indexed paths whose names hold query.
     */
    private void search(final String query) {
        // The progress bar is shown here on the UI thread and hidden inside runOnUiThread, because
        // views may only be touched from the UI thread.
        actionBar.setProgressBarVisibility(View.VISIBLE);
        new Thread() {
            public void run() {
                // Indexing and searching both run on this worker thread so the UI stays responsive
                // while they work.
                FileUtils.startIndexingFiles(MainActivity.this);
                final ArrayList<String> found = FileUtils.searchInDirectory(currentDir, query, MainActivity.this);
                runOnUiThread(new Runnable() {
                    public void run() {
                        actionBar.setProgressBarVisibility(View.GONE);
                        // Paths become File objects so results go through the same showList and
                        // adapter as folder listings.
                        ArrayList<File> list = new ArrayList<File>();
                        for (String p : found) {
                            list.add(new File(p));
                        }
                        showResults("Search: " + query, list);
                    }
                });
            }
        }.start();
    }

    private void showResults(String title, ArrayList<File> list) {
        // Marks the list as results so Back reloads currentDir instead of climbing to its parent;
        // currentDir itself does not change.
        showingResults = true;
        actionBar.setTitle(title);
        showList(list);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 is the contacts request of Utils.verifyContactsPermissions.
        if (requestCode == 2 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, ContactBackupActivity.class));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in this order: close an open sidebar, then leave results, then go up one
        // folder. Menu toggles the sidebar.
        if (keyCode == KeyEvent.KEYCODE_BACK && menu.isMenuShowing()) {
            menu.toggle(true);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && showingResults) {
            reload();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Up one folder; at the starting folder Back leaves the app.
            String parent = new File(currentDir).getParent();
            // If startDir is /storage/emulated/0, Back from /storage/emulated/0/Download loads
            // /storage/emulated/0, and the next Back finishes the activity. At the file-system
            // root getParent is null, which also finishes it.
            if (currentDir.equals(startDir) || parent == null) {
                finish();
            } else {
                loadDir(parent);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            menu.toggle();
            return true;
        }
        // Any other key keeps its default handling.
        return super.onKeyDown(keyCode, event);
    }

    // List rows ---------------------------------------------------------------------------------

    class ViewHolder {
        public TextView name = null;
        public TextView path = null;
        public CheckBox select = null;
        public ImageView image = null;
        public ImageView colorBlob = null;

        /**
         * The row's views are looked up once here; getView then reuses them through the row's tag
         * instead of calling findViewById on every bind.
         */
        ViewHolder(View row) {
            name = (TextView) row.findViewById(R.id.filelist_itemName);
            name.setTypeface(Fonts.DEFAULT);
            path = (TextView) row.findViewById(R.id.fileitem_Path);
            path.setTypeface(Fonts.DEFAULT);
            select = (CheckBox) row.findViewById(R.id.filelist_checkBox);
            image = (ImageView) row.findViewById(R.id.filelist_image);
            colorBlob = (ImageView) row.findViewById(R.id.fileitem_ColorBlob);
        }
    }

    public class CustomAdapter extends ArrayAdapter<File> {

        public CustomAdapter() {
            super(MainActivity.this, R.layout.filelist_item, files);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;
            if (row == null) {
                LayoutInflater inflater = getLayoutInflater();
                // Inflated without a parent, so the root layout parameters of filelist_item are
                // not applied to the row.
                row = inflater.inflate(R.layout.filelist_item, null);
                holder = new ViewHolder(row);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            final String path = files.get(position).getAbsolutePath();
            holder.name.setText(files.get(position).getName());
            holder.path.setText(path);
            holder.image.setImageDrawable(fileUtils.getIcon(path, true));
            // The stripe color depends only on the row's position, not on the file.
            holder.colorBlob.setBackgroundColor(Color.parseColor(FileUtils.colorForPosition(position)));
            // The check state is restored from checked because a recycled row keeps the box state
            // of the file it showed before.
            holder.select.setChecked(checked.contains(path));
            // A click listener is used rather than a change listener, so the setChecked call above
            // never adds or removes paths. path is captured at each bind, so a recycled row
            // updates the entry of the file it shows now.
            holder.select.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        checked.add(path);
                    } else {
                        checked.remove(path);
                    }
                }
            });
            return row;
        }
    }

    private class SidebarAction extends ActionBar.AbstractAction {

        public SidebarAction() {
            super(R.drawable.sliding_menu);
        }

        @Override
        public void performAction(View view) {
            // toggle(true) animates the sidebar open or closed.
            menu.toggle(true);
        }
    }
}
