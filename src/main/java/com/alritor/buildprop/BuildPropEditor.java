/*
 * Shows the entries of /system/build.prop in a searchable list, and lets the user edit or add
 * entries, restore or delete backups, make a new backup, and reboot. The properties are loaded by
 * populateList into static parallel lists: prop_names, prop_keys (the values) and prop_comments,
 * which share one index per property. While the search box holds text, the main list switches to
 * SearchPropAdapter over foundPropName, founPropComments and foundlists, and the row tap handler
 * picks its source by searchlength. Each write (edit, add, restore, backup) runs a BuildPropUtils
 * call on an AsyncTask background thread, then reloads or rescans on the UI thread in
 * onPostExecute. A SlidingMenu holds the backups list on the left and the matching tweaks on the
 * right.
 */
package com.alritor.buildprop;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdaza.apps.dialogs.EasyDialog;
import com.alritor.analytics.AmplitudeTracking;
import com.alritor.filebrowserlite.MainActivity;
import com.alritor.utils.ActiveActivitiesTracker;
import com.alritor.utils.FileUtils;
import com.markupartist.android.widget.ActionBar;
import com.slidingmenu.lib.SlidingMenu;
import com.stericson.RootTools.RootTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Most property state lives in static fields, so every instance of this activity in the process
 * reads and replaces the same lists; populateList assigns new lists rather than changing the old
 * ones.
 */
public class BuildPropEditor extends ListActivity {

    /**
     * Used as the screen name passed to AmplitudeTracking in onCreate.
     */
    private String TAG = "Build Prop Editor";

    // Default Build.Prop file Path
    private static String BuildpropLocation = "/system/build.prop";

    // Default Backup location
    private static String BackupLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.UltraExplorer/Buildprop/";

    private ActionBar actionBar;

    /**
     * List inside the right-hand (secondary) sliding panel, backed by tweakList through
     * TweakAdapter.
     */
    private ListView tList;
    /**
     * Backups panel adapter; delete and backup set a new CustomAdapter instead of reusing this
     * one.
     */
    private CustomAdapter adapter;
    /**
     * Two-sided menu: the backups view is the primary (left) panel and the tweaks view the
     * secondary (right) panel.
     */
    private SlidingMenu menu;

    private ImageButton addProp, tweakProp, backupProp;

    private final int BUFFER = 2048;
    /**
     * Absolute paths of the files in BackupLocation; a tap position in the backups panel indexes
     * this list directly.
     */
    private ArrayList<String> backups;
    /**
     * List inside the left-hand backups panel.
     */
    private ListView mList;

    //Getting list items to list view using properties
    private static ArrayList<String> prop_names;
    /**
     * Values of the properties, in the same order as prop_names, so index i of both lists is one
     * property.
     */
    private static ArrayList<String> prop_keys;
    /**
     * Tweak comment for each property, indexed like prop_names; null where no tweak matches that
     * name.
     */
    private static String[] prop_comments;
    /**
     * The activity's main list, showing either all properties or the search results.
     */
    private ListView listView;
    /**
     * tweaks holds every tweak from BuildPropUtils; tweakList holds only those whose name is in
     * the loaded file, in tweaks order, and backs the right panel.
     */
    private ArrayList<BuildPropUtils.Tweaks> tweaks, tweakList;
    /**
     * Maps a matched property name to its value for search rows; entries are added or removed on
     * each keystroke and the map is never rebuilt.
     */
    private static HashMap<String, String> foundlists;
    /**
     * Comments for search results, indexed like foundPropName, not like prop_names.
     */
    private static String[] founPropComments;
    /**
     * Names matching the current query, in prop_names order; SearchPropAdapter and the tap handler
     * index it by row position.
     */
    private static String[] foundPropName;
    /**
     * Scratch list filled during one search pass and copied into foundPropName.
     */
    private static List<String> pName;
    private EditText searchBox;
    /**
     * Zero means the full list is showing; the row tap handler relies on this to choose between
     * prop_* and the found* arrays.
     */
    private int searchlength;
    /**
     * The current query, lowercased with the English locale.
     */
    private String SearchString;

    /**
     * onResume reloads the property list only when this is true.
     */
    private boolean refreshList;

    /**
     * First visible row recorded when a row is tapped, so the list can scroll back to it after a
     * reload.
     */
    int list_index = 0;

    /**
     * Paired with onStop so the tracker sees each start and stop of this activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActiveActivitiesTracker.activityStarted(getBaseContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        ActiveActivitiesTracker.activityStopped(getBaseContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.build_prop_editor);
        AmplitudeTracking.trackScreenView(this, TAG);

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("BuildProp Editor");
        actionBar.setHomeAction(new SidebarAction());

        // Both panel views are inflated with no parent, because SlidingMenu takes them as its own
        // panels below.
        View mainMenuView = getLayoutInflater().inflate(R.layout.prop_backups, null);
        mList = (ListView) mainMenuView.findViewById(R.id.backuplist);

        View tweakMenuView = getLayoutInflater().inflate(R.layout.prop_tweaks, null);
        tList = (ListView) tweakMenuView.findViewById(R.id.tweaklist);

        addProp = (ImageButton) findViewById(R.id.addRow);
        tweakProp = (ImageButton) findViewById(R.id.tweakProp);
        backupProp = (ImageButton) findViewById(R.id.backupProp);

        searchBox = (EditText) findViewById(R.id.editText);

        // Created once here and kept across searches, so names from earlier queries stay until a
        // later pass removes them.
        foundlists = new HashMap<String, String>();

        // configure the SlidingMenu
        menu = new SlidingMenu(this);
        // LEFT_RIGHT enables both the primary and the secondary panel that are set further down.
        menu.setMode(SlidingMenu.LEFT_RIGHT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.backups_offset);
        menu.setFadeDegree(0.7f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        menu.setMenu(mainMenuView);

        menu.setSecondaryMenu(tweakMenuView);
        menu.setSecondaryShadowDrawable(R.drawable.shadowright);

        // The tweak button opens the right panel and the backup button opens the left one.
        tweakProp.setOnClickListener(new View.OnClickListener() {

            public void onClick(View pr) {
                menu.showSecondaryMenu(true);
            }
        });

        addProp.setOnClickListener(new View.OnClickListener() {

            public void onClick(View pr) {

                addPropDialog();

            }
        });


        backupProp.setOnClickListener(new View.OnClickListener() {

            public void onClick(View pr) {
                menu.showMenu(true);
            }
        });


        // Scans the backup folder once at start; RefreshBackups repeats this scan after a delete
        // or a new backup.
        backups = new ArrayList<String>();
        File backupLoc = new File(BackupLocation);


        // If the folder does not exist the list stays empty and the backups panel shows no rows.
        if (backupLoc.exists()) {
            File[] files = backupLoc.listFiles();
            for (int i = 0; i < files.length; i++) {

                backups.add(files[i].getAbsolutePath());
            }
        } else {
            backups.clear();

        }


        // The adapter wraps the backups list itself, so its row count follows the size of that
        // list.
        adapter = new CustomAdapter();
        mList.setAdapter(adapter);

        // A backup tap opens a Restore/Delete chooser; position is captured as final and used to
        // index backups only when a nested confirm dialog is accepted.
        mList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                final CharSequence[] operations = {"Restore", "Delete"};
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        BuildPropEditor.this);
                builder.setItems(operations,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialogInterface, int item) {
                                // Item numbers follow the operations array: 0 is Restore and 1 is
                                // Delete.
                                switch (item) {
                                    case 0: {

                                        new EasyDialog.Builder(
                                                BuildPropEditor.this)
                                                .setIcon(
                                                        R.drawable.checkbox_yes)
                                                .setTitle("Restore ?")
                                                .setMessage(
                                                        "Do you want to Restore this buid.prop file ?")
                                                .setNegativeButton("No",
                                                        new DialogInterface.OnClickListener() {

                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                dialog.dismiss();
                                                            }

                                                        })
                                                .setPositiveButton("Yes",
                                                        new DialogInterface.OnClickListener() {

                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {

                                                                // Restores in the background, then reloads the
                                                                // property list from the restored file.
                                                                RestoreBuilProp(backups.get(position));

                                                                dialog.dismiss();
                                                            }

                                                        }).show();
                                    }
                                    break;

                                    case 1: {
                                        new EasyDialog.Builder(
                                                BuildPropEditor.this)
                                                .setIcon(
                                                        R.drawable.checkbox_yes)
                                                .setTitle("Delete ?")
                                                .setMessage(
                                                        "Do you want to delete this backup file ?")
                                                .setNegativeButton("No",
                                                        new DialogInterface.OnClickListener() {

                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                dialog.dismiss();
                                                            }

                                                        })
                                                .setPositiveButton("Yes",
                                                        new DialogInterface.OnClickListener() {

                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                // The order matters: the file is deleted, the list
                                                                // is rescanned, and a new adapter is set so the
                                                                // panel stops showing the removed path.
                                                                FileUtils.deleteTarget(backups.get(position));
                                                                RefreshBackups();
                                                                mList.setAdapter(new CustomAdapter());

                                                                dialog.dismiss();
                                                            }

                                                        }).show();
                                    }
                                    break;

                                }
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // The main list comes from ListActivity; setListAdapter later swaps its adapter between
        // full and filtered views.
        listView = getListView();

        listView.setTextFilterEnabled(true);

        // populateList runs while tweaks is still null, so its tweak block is skipped; the block
        // below does that work for the first load.
        populateList();
        tweaks = BuildPropUtils.getTweaksList();

        tweakList = new ArrayList<BuildPropUtils.Tweaks>();

        // prop_comments is sized and filled here from the prop_names loaded just above, and again
        // by populateList on each later load. Entries with no matching tweak stay null, and
        // showEdit shows fallback text for them.
        prop_comments = new String[prop_names.size()];

        // For each tweak whose name is in the file, its comment goes into the same slot as the
        // name. If the name sits at prop_names index 5, its comment is stored at prop_comments[5].
        // Two tweaks with the same name both land in tweakList, and the later comment replaces the
        // earlier one.
        for (int j = 0; j < tweaks.size(); j++) {

            if (prop_names.contains(tweaks.get(j).tweak())) {
                prop_comments[prop_names.indexOf(tweaks.get(j).tweak())] = tweaks.get(j).comment();
                tweakList.add(tweaks.get(j));
            }

        }


        tList.setAdapter(new TweakAdapter());


        tList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // The value is found by the tweak name's position in prop_names; this holds
                // because tweakList only contains names found in prop_names by the most recent
                // load.
                showEdit(tweakList.get(position).tweak(), prop_keys.get(prop_names.indexOf(tweakList.get(position).tweak())), tweakList.get(position).comment());

            }

        });


        searchBox.setHint("Search Property");
        // Rebuilds the filtered list on every text change, scanning all properties each time.
        searchBox.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                searchlength = s.toString().length();
                SearchString = s.toString().toLowerCase(Locale.ENGLISH);

                pName = new ArrayList<String>();
                // Sized to the full property count, so any number of matches fits.
                founPropComments = new String[prop_names.size()];

                if (searchlength > 0) {
                    for (int pos = 0; pos < prop_names.size(); pos++) {


                        String propname = prop_names.get(pos);
                        String propkey = prop_keys.get(pos);

                        // A query longer than the name cannot occur inside it, so that name is
                        // treated as a non-match without searching.
                        if (SearchString.length() <= propname.length()) {


                            // if the search text is found in a property name it
                            // adds the property to the list
                            if (propname.toLowerCase().contains(SearchString)) {
                                // For the query "SDK", SearchString is "sdk", and a name such as
                                // "ro.build.version.sdk" contains it, so it is added here.
                                pName.add(propname);
                                // foundlists is keyed by the name as the file has it, the same
                                // string stored in foundPropName, so SearchPropAdapter and the
                                // click handler find the value by that key.
                                foundlists.put(propname, propkey);
                                // comments are indexed like the filtered list
                                founPropComments[pName.size() - 1] = prop_comments[pos];

                            } else {
                                // pName is new on each pass, so the work done on a non-match is
                                // dropping any entry an earlier query left in foundlists.
                                pName.remove(propname);
                                foundlists.remove(propname);
                            }
                        } else {
                            pName.remove(propname);
                            foundlists.remove(propname);
                        }
                    }

                    // With no matches, len stays 0 and the empty array gives an empty result list.
                    int len = 0;
                    if (pName.size() > 0) {
                        len = pName.size();
                    }
                    // toArray fills the array, which is exactly the match count in size; pName is
                    // then cleared, and a new adapter is built over the array.
                    foundPropName = new String[len];
                    pName.toArray(foundPropName);
                    pName.clear();
                    setListAdapter(new SearchPropAdapter());
                } else {
                    // An empty query shows the full list again; searchlength is 0 here, so taps
                    // index prop_names.
                    setListAdapter(new PropAdapter());
                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

    }


    /**
     * Reuses the edit dialog layout with the comment row hidden, so both fields start empty.
     */
    public void addPropDialog() {
        LayoutInflater factory = getLayoutInflater();

        final View view = factory.inflate(R.layout.prop_edit_dialog, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout com_layout = (LinearLayout) view.findViewById(R.id.comment_layout);

        final EditText propertyName = (EditText) view.findViewById(R.id.prop_name);
        final EditText propertyKey = (EditText) view.findViewById(R.id.prop_key);

        com_layout.setVisibility(View.GONE);

        EasyDialog alert = new EasyDialog.Builder(BuildPropEditor.this)
                .setTitle("Add prop")
                .setIcon(getResources().getDrawable(R.drawable.ic_menu_edit))
                .setView(view)
                .setCancelable(false)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Action for 'NO' Button
                                dialog.dismiss();

                            }
                        })
                .setPositiveButton("Add",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The field text is passed as typed, including empty strings.
                                addProp(propertyName.getText().toString(), propertyKey.getText().toString());
                                dialog.dismiss();

                            }
                        }).create();
        alert.show();
    }

    /**
     * Adds the property off the UI thread, then reloads the list on the UI thread once the call
     * returns.
     */
    public void addProp(final String propName, final String propKey) {
        new AsyncTask<String[], Long, Long>() {
            private ProgressDialog pr_dialog;

            @Override
            protected Long doInBackground(String[]... URL) {

                BuildPropUtils.addProp(propName, propKey);


                return null;
            }

            @Override
            protected void onPreExecute() {
                // The trailing arguments make the dialog indeterminate and cancelable, so the user
                // can close it while the background call keeps running.
                pr_dialog = ProgressDialog.show(BuildPropEditor.this, "Please wait", "Adding Property...", true, true);
            }

            @Override
            protected void onProgressUpdate(Long... updatedSize) {

            }

            @Override
            protected void onPostExecute(Long result) {

                // The reload replaces all property lists and adapters; the scroll goes back to the
                // row position last saved by a tap, or 0 if nothing was tapped.
                pr_dialog.dismiss();
                populateList();
                listView.setSelectionFromTop(list_index, 0);

            }
        }

                .execute();
    }

    /**
     * path is a full backup path taken from the backups list.
     */
    public void RestoreBuilProp(final String path) {
        new AsyncTask<String[], Long, Long>() {
            private ProgressDialog pr_dialog;

            @Override
            protected Long doInBackground(String[]... URL) {

                BuildPropUtils.RestoreBackupFile(path);


                return null;
            }

            @Override
            protected void onPreExecute() {
                pr_dialog = ProgressDialog.show(BuildPropEditor.this, "Please wait", "Restoring Backup...", true, true);
            }

            @Override
            protected void onProgressUpdate(Long... updatedSize) {

            }

            @Override
            protected void onPostExecute(Long result) {

                pr_dialog.dismiss();
                populateList();
                listView.setSelectionFromTop(list_index, 0);

            }
        }

                .execute();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The list reloads here only when refreshList is set.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (refreshList) {
            populateList();
        }

    }

    /**
     * Clears first so deleted files drop out, then refills from the folder the same way onCreate
     * does; callers must set a new adapter to show the result.
     */
    public void RefreshBackups() {
        File backupLoc = new File(BackupLocation);
        backups.clear();

        if (backupLoc.exists()) {
            File[] files = backupLoc.listFiles();
            for (int i = 0; i < files.length; i++) {

                backups.add(files[i].getAbsolutePath());
            }
        } else {
            backups.clear();

        }

    }

    /**
     * Dispatches side-panel clicks by the clicked view's id.
     */
    public void onSideClick(View command) {

        switch (command.getId()) {
            case R.id.side_slection:
                menu.showSecondaryMenu();
                break;

            // The refresh id leads to the reboot confirmation, not to a list reload.
            case R.id.refresh:

                reboot();
                break;

            case R.id.backup:
                // The pattern yields only digits and dashes, so the result can serve as a file
                // name.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss");
                String currentDateandTime = sdf.format(new Date());

                // Each backup ends up under its own timestamped name, and buildprop.bak is
                // deleted, so the next backup does not find it in place.
                final File latestBackup = new File(BackupLocation + "buildprop.bak");
                final File backupTimeStamp = new File(BackupLocation + currentDateandTime.replace("/", "-") + ".bak");


                new AsyncTask<String[], Long, Long>() {
                    private ProgressDialog pr_dialog;

                    @Override
                    protected Long doInBackground(String[]... URL) {
                        BuildPropUtils.BackupPropFile();

                        return null;
                    }

                    @Override
                    protected void onPreExecute() {
                        pr_dialog = ProgressDialog.show(BuildPropEditor.this, "Please wait", "Creating Backup...", true, true);
                    }

                    @Override
                    protected void onProgressUpdate(Long... updatedSize) {

                    }

                    @Override
                    protected void onPostExecute(Long result) {

                        // The copy and delete run in onPostExecute, after doInBackground has
                        // finished writing the backup. An exception here is shown to the user, and
                        // the list is still refreshed.
                        try {
                            FileUtils.copyFile(latestBackup, backupTimeStamp);
                            FileUtils.deleteTarget(latestBackup.getAbsolutePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Error: " + e, Toast.LENGTH_SHORT).show();
                        }

                        pr_dialog.dismiss();

                        // Rescans the folder and sets a new adapter so the new timestamped backup
                        // appears in the panel.
                        RefreshBackups();
                        mList.setAdapter(new CustomAdapter());
                    }
                }

                        .execute();

                break;
            default:
                break;
        }
    }

    /**
     * Only the Yes button restarts the device through RootTools; No just closes the dialog.
     */
    public void reboot() {

        new EasyDialog.Builder(BuildPropEditor.this)
                .setIcon(R.drawable.ic_action_restart_phone)
                .setTitle("Reboot Device")
                .setMessage("Do you want to reboot your device ?")
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        })
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                RootTools.restartAndroid();

                            }

                        }).show();
    }


    // populats all properties to list
    public void populateList() {
        // Properties is a Hashtable, so the key order from keySet is hash order, not the order of
        // lines in the file; list rows follow that order.
        Properties prop = new Properties();
        File file = new File(BuildpropLocation);

        prop_names = new ArrayList<String>();
        prop_keys = new ArrayList<String>();


        // If reading fails, a toast shows the error, and the lists are built from whatever prop
        // holds: nothing if the file could not be opened.
        try {
            FileInputStream in = new FileInputStream(file);
            prop.load(in);
            in.close();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Error: " + e, Toast.LENGTH_SHORT).show();
        }

        String[] pTitle = prop.keySet().toArray(new String[0]);

        // Both lists are filled in one loop, so a name and its value always share an index.
        for (int i = 0; i < pTitle.length; i++) {
            prop_names.add(pTitle[i]);
            prop_keys.add(prop.getProperty(pTitle[i]));
        }


        // A reload can add, drop or reorder rows: comments and the tweak menu follow this load.
        if (tweaks != null) {
            // Resized to this load so comment slots match the new name positions.
            prop_comments = new String[prop_names.size()];
            // Cleared in place so the field keeps pointing at the list that the tweak tap handler
            // reads.
            tweakList.clear();
            for (int j = 0; j < tweaks.size(); j++) {
                if (prop_names.contains(tweaks.get(j).tweak())) {
                    prop_comments[prop_names.indexOf(tweaks.get(j).tweak())] = tweaks.get(j).comment();
                    tweakList.add(tweaks.get(j));
                }
            }
            tList.setAdapter(new TweakAdapter());
        }

        // Adding items to ListView; taps now index the full list, whatever the search box holds.

        searchlength = 0;
        setListAdapter(new PropAdapter());

        // The listener is set again on each load; it takes a position in whichever list is
        // showing, as chosen by searchlength.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Saved before the dialog opens, so the reload after Apply scrolls back to this
                // spot.
                list_index = listView.getFirstVisiblePosition();

                if (searchlength == 0) {

                    showEdit(prop_names.get(position), prop_keys.get(position), prop_comments[position]);
                } else {

                    // In search mode the position indexes the filtered arrays, and the value comes
                    // from foundlists by name.
                    showEdit(foundPropName[position], foundlists.get(foundPropName[position]), founPropComments[position]);
                }

            }
        });

    }


    /**
     * Opens an edit dialog filled with the name and value; the comment row is always shown, with
     * fallback text when comment is null.
     */
    public void showEdit(final String name, final String key, final String comment) {

        LayoutInflater factory = getLayoutInflater();

        final View view = factory.inflate(R.layout.prop_edit_dialog, null);

        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout com_layout = (LinearLayout) view.findViewById(R.id.comment_layout);

        TextView propComment = (TextView) view.findViewById(R.id.prop_info);
        final EditText propertyName = (EditText) view.findViewById(R.id.prop_name);
        final EditText propertyKey = (EditText) view.findViewById(R.id.prop_key);

        if (comment != null) {

            com_layout.setVisibility(View.VISIBLE);
            propComment.setText(comment);
        } else {

            com_layout.setVisibility(View.VISIBLE);
            propComment.setText("No info available for this property");

        }
        propertyName.setText(name);
        propertyKey.setText(key);

        EasyDialog alert = new EasyDialog.Builder(BuildPropEditor.this)
                .setTitle("Edit prop")
                .setIcon(getResources().getDrawable(R.drawable.ic_menu_edit))
                .setView(view)
                .setCancelable(false)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Action for 'NO' Button
                                dialog.dismiss();

                            }
                        })
                .setPositiveButton("Apply",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Both fields are editable, so if the user changed the name,
                                // setProp receives the edited name, not the one the dialog opened
                                // with.
                                applyChanges(propertyName.getText().toString(), propertyKey.getText().toString());
                                dialog.dismiss();

                            }
                        }).create();
        alert.show();


    }

    /**
     * Writes the property off the UI thread, then reloads the list and scrolls back to list_index.
     */
    public void applyChanges(final String propName, final String propKey) {
        new AsyncTask<String[], Long, Long>() {
            private ProgressDialog pr_dialog;

            @Override
            protected Long doInBackground(String[]... URL) {

                BuildPropUtils.setProp(propName, propKey);


                return null;
            }

            @Override
            protected void onPreExecute() {
                pr_dialog = ProgressDialog.show(BuildPropEditor.this, "Please wait", "Applying Changes...", true, true);
            }

            @Override
            protected void onProgressUpdate(Long... updatedSize) {

            }

            @Override
            protected void onPostExecute(Long result) {

                pr_dialog.dismiss();
                populateList();
                listView.setSelectionFromTop(list_index, 0);

            }
        }

                .execute();
    }

    /**
     * Row views for the backup and tweak panels, which share one row layout; the checkbox and
     * color blob are hidden for both panels.
     */
    class ViewHolder {
        public TextView name = null;
        public TextView path = null;
        public TextView md5 = null;

        public CheckBox select = null;
        public ImageView image = null;
        public ImageView colorBlob = null;

        /**
         * Built once per inflated row and stored as the row tag, so recycled rows skip
         * findViewById.
         */
        ViewHolder(View row) {

            name = (TextView) row.findViewById(R.id.rcNameView);
            select = (CheckBox) row.findViewById(R.id.checkList);
            select.setVisibility(View.GONE);

            name.setTypeface(MainActivity.Fonts.DEFAULT);

            md5 = (TextView) row.findViewById(R.id.rcTypeView);
            md5.setTypeface(MainActivity.Fonts.DEFAULT);

            path = (TextView) row.findViewById(R.id.autoPathView);
            path.setTypeface(MainActivity.Fonts.DEFAULT);

            image = (ImageView) row.findViewById(R.id.rcIconView);
            colorBlob = (ImageView) row.findViewById(R.id.type_color_blob);
            colorBlob.setVisibility(View.GONE);


        }

    }

    /**
     * Row views for the main property list, used by both PropAdapter and SearchPropAdapter.
     */
    class ViewHolderProp {

        public TextView name = null;
        public TextView key = null;
        public ImageView image = null;

        public ViewHolderProp(View row) {

            name = (TextView) row.findViewById(R.id.prop_row_name);

            key = (TextView) row.findViewById(R.id.prop_row_key);

            image = (ImageView) row.findViewById(R.id.row_icon);

        }
    }


    //Build Prop backups
    public class CustomAdapter extends ArrayAdapter<String> {
        /**
         * Passing backups makes the row count follow that list; its contents are what getView
         * shows.
         */
        public CustomAdapter() {
            super(BuildPropEditor.this, R.layout.prop_backup_item_row, backups);

        }

        /**
         * Reuses convertView and its tagged holder when available; the first line shows the file
         * name and the second the full path.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            View row = convertView;

            if (row == null) {

                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.prop_backup_item_row, null);
                holder = new ViewHolder(row);
                row.setTag(holder);

            } else {

                holder = (ViewHolder) row.getTag();

            }

            holder.name.setText(new File(backups.get(position)).getName());
            holder.path.setText(backups.get(position));
            holder.image.setImageResource(R.drawable.ic_menu_backup_restore);

            return row;
        }
    }

    //Build Prop Tweaks
    public class TweakAdapter extends ArrayAdapter<BuildPropUtils.Tweaks> {
        /**
         * Backed by tweakList, so only tweaks present in the loaded file are listed.
         */
        public TweakAdapter() {
            super(BuildPropEditor.this, R.layout.prop_backup_item_row, tweakList);

        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            View row = convertView;

            if (row == null) {

                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.prop_backup_item_row, null);
                holder = new ViewHolder(row);
                row.setTag(holder);

            } else {

                holder = (ViewHolder) row.getTag();

            }

            // The first line is the property name the tweak targets, the second its title.
            holder.name.setText(tweakList.get(position).tweak());
            holder.path.setText(tweakList.get(position).title());
            holder.image.setImageResource(R.drawable.ic_menu_arrow_left);

            return row;
        }
    }

    /**
     * Holds the prop_names list object it was built with; populateList assigns new lists, which is
     * why a new PropAdapter is set after each load.
     */
    public class PropAdapter extends ArrayAdapter<String> {

        public PropAdapter() {
            super(BuildPropEditor.this, R.layout.build_prop_item_row, prop_names);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderProp holder = null;
            View row = convertView;

            if (row == null) {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.build_prop_item_row, null);
                holder = new ViewHolderProp(row);


                row.setTag(holder);
            } else {

                holder = (ViewHolderProp) row.getTag();
            }

            // The value is read from prop_keys at the same position, relying on the two lists
            // being parallel.
            holder.name.setText(prop_names.get(position));
            holder.key.setText(prop_keys.get(position));
            return row;
        }
    }

    /**
     * Wraps the foundPropName array from construction, so a new adapter is needed for each search
     * pass.
     */
    public class SearchPropAdapter extends ArrayAdapter<String> {

        public SearchPropAdapter() {
            super(BuildPropEditor.this, R.layout.build_prop_item_row, foundPropName);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderProp holder = null;
            View row = convertView;

            if (row == null) {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.build_prop_item_row, null);
                holder = new ViewHolderProp(row);


                row.setTag(holder);
            } else {

                holder = (ViewHolderProp) row.getTag();
            }

            String propname = foundPropName[position];
            String highlightString = SearchString.toLowerCase(Locale.ENGLISH);
            // The name is lowercased here and the query too, so indexOf matches
            // case-insensitively. For "sdk" in "ro.build.version.sdk", startIndex is 17.
            int startIndex = propname.toLowerCase(Locale.ENGLISH).indexOf(highlightString);

            // The substring is cut from the original name, so its casing is kept. For "sdk" in
            // "ro.build.version.sdk", strPart is "sdk", and replace wraps every equal run of that
            // text in a font tag, which Html.fromHtml turns into colored text.
            if (startIndex != -1) {
                // Setting color for a part of the string
                int len = SearchString.length();
                String strPart = propname.substring(startIndex, startIndex + len);
                propname = propname.replace(strPart, "<font color=\"#91DEF7\">" + strPart + "</font>");
                holder.name.setText((Html.fromHtml(propname)), TextView.BufferType.SPANNABLE);
            } else {
                // If the lowercased name does not contain the query, the name is shown without
                // highlighting.
                holder.name.setText(foundPropName[position]);
            }


            // The value comes from foundlists by name, not by position.
            holder.key.setText(foundlists.get(foundPropName[position]));
            return row;
        }
    }

    /**
     * SlidingMenu action bar item implementation
     */

    private class SidebarAction extends ActionBar.AbstractAction {

        /**
         * Opens or closes the sliding menu from the action bar's home icon.
         */
        public SidebarAction() {
            super(R.drawable.ic_menu_add);
        }

        @Override
        public void performAction(View view) {
            menu.toggle(true);
        }
    }


}
