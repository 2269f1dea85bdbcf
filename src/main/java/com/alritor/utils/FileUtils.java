/*
 * Gathers file-browser helpers: copying, renaming, creating and deleting files and folders with
 * java.io, with root fallbacks through RootTools and shell commands; picking icons and MIME types
 * from names; hashing files; and listing installed apps and owner ids. The constructor fills the
 * static activity, prefs and editor fields, so it must run before any static method that reads
 * them, such as getApplications, getOwnerList, deleteTarget or getArray. startIndexingFiles builds
 * a path index in the static folders and files lists and saves it as one JSON array string in
 * SharedPreferences, which getIndexedFiles reads back for searchInDirectory and deleteTarget. Most
 * operations return 0 for success and -1 for failure.
 */
package com.alritor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.alritor.appfreezer.Application;
import com.alritor.filebrowserlite.LinuxShell;
import com.alritor.filebrowserlite.MimeTypes;
import com.root.browser.fu;
import com.stericson.RootTools.RootTools;
import com.twmacinta.util.MD5;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * All state is static even though many methods are instance methods: each new FileUtils overwrites
 * activity, prefs and editor for every caller in the process, and static helpers use whichever
 * Activity was passed last.
 */
public class FileUtils {

    /**
     * Last Activity given to the constructor; it supplies the package manager, resources and
     * assets used here. Static methods that read it throw NullPointerException if no FileUtils has
     * been built yet.
     */
    private static Activity activity;
    /**
     * Holds the most recent getApplications result, replaced on each call.
     */
    private static Application[] all_apps;
    /**
     * Private preferences file named by PREFS_NAME; it holds the saved index under FILE_PREFS.
     */
    static SharedPreferences prefs;
    /**
     * One editor reused by every saveArrayInPrefs call; each save commits through it.
     */
    static SharedPreferences.Editor editor;
    /**
     * Puts directories first, then orders names by locale collation; see FileComparator.
     */
    private static FileComparator comparator = new FileComparator();

    /**
     * Preference key for the saved index; the stored value is a JSON array string of absolute
     * paths.
     */
    private static String FILE_PREFS = "files_list";
    /**
     * Name of the private SharedPreferences file opened by the constructor.
     */
    private static String PREFS_NAME = "index_file";
    /**
     * Running total for calculateFileCount; getFileCount sets it to 0 before each walk and reads
     * it afterwards, so only one count can be in progress at a time.
     */
    private static int fileCount = 0;


    /**
     * Index i names the unit for 1024 to the power i, which getAsString relies on: index 0 is
     * bytes, 1 is 1024, 2 is 1048576, and so on up to index 6.
     */
    private static final String[] SIZE_UNITS = { "Bytes", "Kb", "Mb", "Gb", "T", "P", "E" };

    /**
     * Paths of indexed files, filled by indexFilesPrefs; null until startIndexingFiles first runs.
     */
    private static ArrayList<String> files;
    /**
     * Paths of indexed folders, kept apart from files so getAllFilesAndFolders can put folders
     * first.
     */
    private static ArrayList<String> folders;

    /**
     * Seven entries, matching the modulo 7 in colorForPosition.
     */
    public static final String[] colorlist = {"#019BE6", "#56E75F", "#FEAD1A", "#FE5FBC", "#D2FE04", "#65F1FE", "#08FE09"};

    public static final int[] PIE_COLORS = {
            -14669008,
            -11636360,
            -11556424,
            -16568263,
            -14585471,
            -11889758,
            -9125681,
            -6236447,
            -4398102,
            -2949889,
            -919582
    };
    /**
     * this.activity writes the static field. The preferences file and its editor are opened once
     * here and then shared by all the static index methods.
     */
    public FileUtils(Activity acc){
        this.activity = acc;
        prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Copies old into the folder newDir and returns 0, or -1 for a failure it detects. A file
     * going to a writable directory is streamed in 2048-byte chunks; a folder going to a writable
     * directory is recreated there and each child copied by recursion; when newDir isn't writable,
     * RootTools copies instead. A source that is neither file nor folder with a writable target,
     * or a writable target that isn't a directory, matches no branch and returns 0 without
     * copying.
     */
    public int copyToDirectory(String old, String newDir) {
        // arguments are ( source file, destiny directory )
        File old_file = new File(old);
        File temp_dir = new File(newDir);
        byte [ ] data = new byte [ 2048 ];
        int read = 0;

        // if it's a file and the destiny is a directory
        if ((old_file.isFile()) && (temp_dir.isDirectory()) && (temp_dir.canWrite())) {
            // Keeps the leading slash: for old "/sdcard/a.txt" this gives "/a.txt", so newDir +
            // file_name is "newDir/a.txt" with no separator added. A path without any '/' makes
            // lastIndexOf return -1 and substring throw.
            String file_name = old.substring(old.lastIndexOf("/"), old.length());
            // FileOutputStream truncates an existing file of this name, so a copy into a folder
            // that already holds one overwrites it.
            File cp_file = new File(newDir + file_name);
            try {
                BufferedOutputStream o_stream = new BufferedOutputStream(new FileOutputStream(cp_file));
                BufferedInputStream i_stream = new BufferedInputStream(new FileInputStream(old_file));
                // read returns -1 only at end of stream; each pass writes exactly the count just
                // read, so a short read never writes leftover bytes from the previous chunk.
                while ((read = i_stream.read(data, 0, 2048)) != -1) {
                    o_stream.write(data, 0, read);
                }
                o_stream.flush();
                i_stream.close();
                o_stream.close();
            } catch (FileNotFoundException e) {
                // Either exception is logged under its type name and reported as -1; any partly
                // written target file is left in place.
                Log.e("FileNotFoundException", e.getMessage());
                return -1;
            } catch (IOException e) {
                Log.e("IOException", e.getMessage());
                return -1;
            }

        }// if it's a directory and the destiny is a directory
        else if ((old_file.isDirectory()) && (temp_dir.isDirectory()) && (temp_dir.canWrite())) {
            String files[] = old_file.list();
            // Same slash-keeping cut as above: copying "/sdcard/Photos" into "/backup" targets
            // "/backup/Photos".
            String dir = newDir + old.substring(old.lastIndexOf("/"), old.length());
            // list() gives null for a folder that can't be listed; nothing is copied then.
            if (files == null) {
                return -1;
            }
            int len = files.length;
            // mkdir also fails when dir already exists, so copying a folder into a place that
            // already holds a folder of that name returns -1 before any child is copied.
            if (!(new File(dir).mkdir())) {
                return -1;
            }
            for (int i = 0; i < len; i++) {
                // Children are copied one by one with their results ignored, so one failing child
                // neither stops the others nor changes the 0 returned for the folder.
                copyToDirectory(old + "/" + files[i], dir);
            }
        }else if((!temp_dir.canWrite())){
            try {
                RootTools.copyFile(old_file.getAbsolutePath(), temp_dir.getAbsolutePath(),
                        true, true);
            } catch (Exception e) {
                return -1;
            }
        }
        // Reached after a finished file copy, a folder walk, a root copy that didn't throw, or
        // when no branch matched at all.
        return 0;
    }

    /**
     * Copies src over dst in one transferTo call between file channels; FileOutputStream truncates
     * dst first. Opening either file can throw to the caller before the try, and an IOException
     * from the transfer also reaches the caller after the finally block has closed both channels.
     */
    public static void copyFile(File src, File dst) throws IOException {
        final FileChannel inChannel = new FileInputStream(src).getChannel();
        final FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try {
            // The byte count is inChannel.size() taken once before the call, starting at offset 0,
            // so data added to src during the copy isn't picked up.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    /**
     * Renames within the same folder: the new path is filePath up to its last '/' plus newName,
     * e.g. "/sdcard/a.txt" with "b.txt" gives "/sdcard/b.txt". An empty newName returns -1 without
     * touching disk; otherwise 0 only when File.renameTo reports success. A newName holding '/'
     * puts the target below a sub-folder.
     */
    public int renameTarget(String filePath, String newName) {
        int result = -1; // failed by default
        File src = new File(filePath);
        if (newName.length() >= 1) {
            // A filePath with no '/' makes lastIndexOf return -1 and substring throw
            // StringIndexOutOfBoundsException.
            String temp = filePath.substring(0, filePath.lastIndexOf("/"));
            File dest = new File(temp + "/" + newName);
            if (src.renameTo(dest)) {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Creates folder name inside path and returns 0 only when mkdir created it. An empty path
     * returns -1 at once. A false from mkdir, as for an existing folder or a missing parent,
     * returns -1 with no root attempt; only an exception sends the request to createRootdir, whose
     * result isn't passed back, so that route also returns -1.
     */
    public static int createDir(String path, String name) {
        int result = -1; // failed by default
        int len = path.length();

        if (len >= 1) {
            // Appending '/' when missing lets "/sdcard" and "/sdcard/" both build "/sdcard/name".
            if (!(path.charAt(len - 1) == '/')) {
                path = path + "/";
            }
            try {
                if (new File(path + name).mkdir())
                    result = 0;
            } catch (Exception e) {
                createRootdir(path, name);
            }

        }
        return result;
    }

    /**
     * Creates an empty file name inside path; 0 only when createNewFile made a new file, so an
     * existing file gives -1. An IOException, for example from an unwritable folder, is printed
     * and retried as a root touch through createRootFile, which returns nothing, so the result
     * stays -1 even if the root attempt worked.
     */
    public static int createFile(String path, String name) {
        int result = -1;
        int len = path.length();
        if (len >= 1) {
            if (!(path.charAt(len - 1) == '/')) {
                path = path + "/";
            }
            try {
                if (new File(path + name).createNewFile()) {
                    result = 0;
                }
            } catch (IOException e) {
                e.printStackTrace();
                createRootFile(path, name);
            }

        }
        return result;
    }

    /**
     * Deletes a file or a folder tree and returns 0 on success, -1 otherwise. The exact path is
     * dropped from the saved index and the index rewritten to preferences first, whatever the
     * outcome; each recursive call below does the same for its sub-folder. A writable file is
     * deleted directly with deleteTargetRoot as fallback; a readable folder is emptied and then
     * deleted. Anything else, such as a missing path or a file that isn't writable, returns -1
     * without a root attempt.
     */
    public static int deleteTarget(String path) {
        int result = 0;
        File target = new File(path);
        // Reads and parses the whole saved index from preferences, which needs prefs from the
        // constructor.
        ArrayList<String> mfiles = getIndexedFiles();
        // remove(Object) drops only the first equal string, and does nothing when the path isn't
        // indexed.
        mfiles.remove(path);
        saveArrayInPrefs(FILE_PREFS, mfiles);
        if (target.exists() && target.isFile() && target.canWrite()) {
            try {
                // The root fallback runs when delete throws or reports false, and gives the result.
                if (!target.delete()) {
                    result = deleteTargetRoot(path);
                }
            } catch (Exception e) {
                result = deleteTargetRoot(path);
            }
        } else if (target.exists() && target.isDirectory() && target.canRead()) {
            // list gives null for a folder whose entries can't be read; that case skips both
            // branches below and goes straight to the final delete.
            String[] file_list = target.list();
            // An empty directory that delete removes returns 0; a failed delete falls through to
            // the check below, which returns -1.
            if (file_list != null && file_list.length == 0) {
                if (target.delete())
                    return result;
            } else if (file_list != null && file_list.length > 0) {

                // Sub-folders recurse through deleteTarget, which also edits the index; plain
                // files are deleted directly with their results ignored, and entries that are
                // neither are left alone.
                for (int index = 0; index < file_list.length; index++) {
                    File temp_f = new File(target.getAbsolutePath() + "/" + file_list[index]);
                    if (temp_f.isDirectory())
                        deleteTarget(temp_f.getAbsolutePath());
                    else if (temp_f.isFile())
                        temp_f.delete();
                }
            }
            // Gives 0 only if the folder still exists and delete succeeds; a folder that kept any
            // child because a delete above failed can't be removed, so the method returns -1.
            if (target.exists() && target.delete()) {
                return result;
            }
            result = -1;
        } else
            result = -1;

        return result;
    }

    /**
     * Remounts the mount holding path read-write, deletes through RootUtils, then remounts it
     * read-only; 0 when none of the three calls throws. An exception at any step gives -1 and
     * skips the steps after it, so a failure after the first remount leaves the mount read-write.
     */
    public static int deleteTargetRoot(String path) {
        int result = -1;
        try {
            RootTools.remount(path, "rw");
            RootUtils.DeleteFileRoot(path);
            RootTools.remount(path, "ro");
            result = 0;

        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Tries the largest unit first and uses the first power of 1024 that bytes strictly exceeds.
     * E.g. 1536 bytes: i=1 gives step 1024 and 1536 > 1024, so "1.50 Kb". Exactly 1024 isn't
     * greater than 1024, falls to i=0 and prints "1024.00 Bytes". 0 or 1 exceeds no step and comes
     * back as the bare number, as does any negative value.
     */
    public static String getAsString(long bytes) {
        for (int i = 6; i >= 0; i--) {
            double step = Math.pow(1024, i);
            // String.format here uses the default locale, so the decimal mark may be a comma;
            // %3.2f keeps two decimals, so 1.5 becomes "1.50".
            if (bytes > step) return String.format("%3.2f %s", bytes / step, SIZE_UNITS[i]);
        }
        return Long.toString(bytes);
    }

    /**
     * Matches come from the saved index, not from a fresh walk of the file system; only paths
     * below dir are kept.
     */
    public static ArrayList<String> searchInDirectory(String dir, String fileName, Context context) {
        // fastSearch fills n in place; an empty list means no indexed path matched.
        ArrayList<String> n = new ArrayList<>();
        fastSearch(dir, fileName, n, context);
        return n;
    }

    /**
     * Canonicalises only the parent, rejoins the plain name, then canonicalises the whole path: if
     * that last step changes it, the final component itself is a link. A link higher up among the
     * parents alone gives false, since both sides already pass through it. A path with no parent
     * is compared as given.
     */
    public static boolean isSymlink(File file) throws IOException {
        File canon;
        if (file.getParent() == null) {
            canon = file;
        } else {
            File canonDir = file.getParentFile().getCanonicalFile();
            canon = new File(canonDir, file.getName());
        }
        return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
    }

    /**
     * Wraps isSymlink for callers holding a string; an IOException is printed and reported as
     * false, the same as a path that isn't a link.
     */
    public static boolean isPathSymlink(String path) {
        boolean res = false;
        try {
            res = isSymlink(new File(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * Reads package info straight from the archive without installing it; sourceDir and
     * publicSourceDir are pointed at the file so loadIcon reads resources from the archive itself.
     * Any exception, including the null packageInfo that getPackageArchiveInfo returns for an
     * unparsable file, gives a fixed drawable resource.
     */
    public Drawable getapkicon(String file) {
        Drawable drawable;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageArchiveInfo(file,
                    PackageManager.GET_ACTIVITIES);
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Below API level 5 the archive's own icon isn't loaded and the fixed resource is
            // used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                appInfo.sourceDir = file;
                appInfo.publicSourceDir = file;
                drawable = appInfo.loadIcon(activity.getPackageManager());
            } else
                drawable = activity.getResources().getDrawable(2130837580);

        } catch (Exception e) {
            drawable = activity.getResources().getDrawable(2130837580);

        }
        return drawable;
    }

    /**
     * Icon of an installed package looked up by package name; a name the package manager doesn't
     * know gives a fixed fallback resource.
     */
    public Drawable getAppicon(String packagename) {
        Drawable icon;

        try {
            icon = activity.getPackageManager().getApplicationIcon(packagename);
        } catch (PackageManager.NameNotFoundException e) {
            icon = activity.getResources().getDrawable(2130837980);
        }
        return icon;
    }


    /**
     * Scans every indexed path and keeps those whose file name, lower-cased, contains fileName;
     * results keep index order. The English locale makes letters like 'I' lower-case the same way
     * whatever the device locale is. The query itself is not lower-cased, so callers pass it in
     * lower case. Paths that don't lie below dir are passed over.
     */
    private static void fastSearch(String dir, String fileName, ArrayList<String> n, Context context) {
        // This local shadows the static files field and holds the saved index read from
        // preferences, not the in-memory list.
        ArrayList<String> files = getIndexedFiles();
        // The trailing slash keeps a sibling with a longer name out: with dir "/sdcard/Down",
        // "/sdcard/Download/x" doesn't start with "/sdcard/Down/" and is skipped. dir itself never
        // matches, only paths below it.
        String prefix = dir.endsWith("/") ? dir : dir + "/";
        for (int index = 0; index < files.size(); index++) {
            File temp_file = new File(files.get(index));
            // Only the last path component is tested, so a query matching a folder name returns
            // that folder but not the files under it: "pic" matches "/sdcard/Pictures" but not
            // "/sdcard/Pictures/a.jpg".
            if (files.get(index).startsWith(prefix)
                    && temp_file.getName().toLowerCase(Locale.ENGLISH).contains(fileName))
                n.add(files.get(index));
        }

    }

    /**
     * Counts every entry below directory that isn't a directory, recursing into sub-folders;
     * folders themselves add nothing. A path that is a file, or doesn't exist, counts as 1 because
     * isDirectory is false for it. E.g. a folder with two files and one sub-folder holding three
     * files gives 5.
     */
    public static int getFileCount(File directory) {
        fileCount = 0;
        calculateFileCount(directory);
        return fileCount;
    }

    private static void calculateFileCount(File f) {
        // Links to folders pass isDirectory and are walked like real folders.
        if (!f.isDirectory()) {
            fileCount++;
        } else {
            // An unreadable folder, for which list gives null, adds nothing.
            if(f.list() != null){
                for (String name : f.list()) {
                    File tmpFile = new File(f.getAbsolutePath() + File.separator + name);
                    calculateFileCount(tmpFile);
                }
            }
        }

    }

    /**
     * Groups files over 100 KiB by exact byte length through Find, then returns every file whose
     * length is shared with at least one other. Contents are never compared, so two different
     * files of equal size both appear. Files of one length come out next to each other, but the
     * order of the groups follows HashMap iteration and isn't fixed. An empty list means no length
     * was shared.
     */
    public static ArrayList<File> getDuplicates(File file) {
        final ArrayList<File> dupfiles= new ArrayList<>();
        HashMap<Long, ArrayList<String>> lists = new HashMap<Long, ArrayList<String>>();
        Find(file.getAbsolutePath(), lists);
        for (ArrayList<String> list : lists.values()) {
            if (list.size() > 1) {
                for (final String filepath : list) {
                    dupfiles.add(new File(filepath));
                }
            }
        }
        return  dupfiles;
    }


    /**
     * Walks dir depth-first and files each regular file longer than 102400 bytes under its length
     * in lists; e.g. two files of 204800 bytes in different folders end up together in
     * lists.get(204800L). Unlistable or unreadable folders are skipped without error.
     */
    public static void Find(String dir, HashMap<Long, ArrayList<String>> lists) {
        File root_dir = new File(dir);
        String file_names[] = root_dir.list();
        if (file_names == null || !root_dir.canRead()) {
            return;
        }
        int len = file_names.length;
        for (int i = 0; i < len; i++) {
            File file = new File(dir + "/" + file_names[i]);

            // 100 * 1024 is 102400 and the test is strict, so a file of exactly 102400 bytes is
            // left out.
            if (file.isFile() && file.length() > 100 * 1024) {
                long length = file.length();
                // length autoboxes to a Long key, matching the map's key type; the first file of
                // each length creates its list.
                ArrayList<String> list = lists.get(length);
                if (list == null) {
                    list = new ArrayList<String>();
                    lists.put(length, list);
                }
                list.add(file.getAbsolutePath());
            } else if (file.isDirectory()) {
                Find(file.getAbsolutePath(), lists);
            }
        }

    }


    /**
     * Returns the text from the last dot to the end, dot included: "a/b.tar.gz" gives ".gz". No
     * dot gives "" and null gives null. The dot is searched in the whole path, not just the name,
     * so "/x.y/file" gives ".y/file".
     */
    public static String getFileExtension(String thePath) {
        String ext;
        if (thePath == null) {
            return null;
        }
        int dotPos = thePath.lastIndexOf(".");
        if (0 <= dotPos) {
            ext = thePath.substring(dotPos);
        } else {
            ext = "";
        }
        return ext;
    }


    /**
     * Picks a drawable for path. Folders get special icons only when big is true: first by exact
     * absolute path, then by folder name ignoring case, then a link icon, then one of two
     * resources by whether the folder lists any entries. With big false a folder lands in the else
     * branch, fails isFile, and gets the generic resource. Files are matched by extension ignoring
     * case, and .apk files load their own icon. big is unboxed in the test, so null throws.
     */
    public Drawable getIcon(String path, Boolean big) {
        Drawable icon;
        File selected_file = new File(path);
        String type, ext = "";
        type = selected_file.getName();
        try {
            // A name with no dot makes lastIndexOf return -1 and substring throw; the empty catch
            // leaves ext as "". For "IMG.JPG" ext is ".JPG", which the ignore-case tests below
            // still match.
            ext = type.substring(type.lastIndexOf("."), type.length());
        } catch (IndexOutOfBoundsException exc) {
        }

        if (selected_file.isDirectory() && big) {
            // Only these exact path strings match; any other string, even one leading to the same
            // folder, falls through to the name checks.
            if (selected_file.getAbsolutePath().equals("/mnt/sdcard")) {
                icon = activity.getResources().getDrawable(2130837936);
            } else if (selected_file.getAbsolutePath().equals("/system")) {
                icon = activity.getResources().getDrawable(2130837960);
            } else if (selected_file.getName().equalsIgnoreCase("DCIM")) {
                icon = activity.getResources().getDrawable(2130837775);

            } else if (selected_file.getName().equalsIgnoreCase("bluetooth")) {
                icon = activity.getResources().getDrawable(2130837767);
            } else if (selected_file.getName().equalsIgnoreCase("download")) {
                icon = activity.getResources().getDrawable(2130837769);
            } else if (selected_file.getName().equalsIgnoreCase("Music")) {
                icon = activity.getResources().getDrawable(2130837777);
            } else if (selected_file.getName().equalsIgnoreCase("App Backup")) {
                icon = activity.getResources().getDrawable(2130837766);
            } else if (selected_file.getName().equalsIgnoreCase("whatsapp")) {
                icon = activity.getResources().getDrawable(2130837780);
            } else if (selected_file.getName().equalsIgnoreCase("fonts")) {
                icon = activity.getResources().getDrawable(2130837774);
            } else if (selected_file.getName().equalsIgnoreCase("app")) {
                icon = activity.getResources().getDrawable(2130837766);
            } else if (selected_file.getName().equalsIgnoreCase("sound recorder")) {
                icon = activity.getResources().getDrawable(2130837778);
            } else if (selected_file.getName().equalsIgnoreCase("contacts backup")) {
                icon = activity.getResources().getDrawable(2130837768);
            } else {
                try {
                    // isSymlink can throw IOException, caught below with the same resource a
                    // folder with entries gets.
                    if (isSymlink(selected_file)){
                        icon = activity.getResources().getDrawable(2130837779);
                    }else if (selected_file.canRead()){
                        // A readable folder whose list still comes back null gets the same
                        // resource as one with entries; only a folder listing zero entries gets
                        // the other one.
                        if(selected_file.list() != null){
                            if (selected_file.list().length > 0)
                                icon = activity.getResources().getDrawable(2130837771);
                            else
                                icon = activity.getResources().getDrawable(2130837770);
                        }else {
                            icon = activity.getResources().getDrawable(2130837771);
                        }
                    }else {
                        // Unreadable folders can't be listed, so they share the resource for a
                        // folder with entries.
                        icon = activity.getResources().getDrawable(2130837771);
                    }
                }catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    icon = activity.getResources().getDrawable(2130837771);
                } catch (IOException e) {
                    e.printStackTrace();
                    icon = activity.getResources().getDrawable(2130837771);
                }

            }
        } else {
            if (selected_file.isFile()) {

                // Checked before any extension: a regular file named exactly "vendor", with
                // matching case, gets the same id as the final else.
                if (selected_file.getName().equals("vendor")){
                    icon = activity.getResources().getDrawable(2130837996);
                }
                else if (ext.equalsIgnoreCase(".zip")) {
                    icon = activity.getResources().getDrawable(2130838018);
                } else if (ext.equalsIgnoreCase(".jar")) {
                    icon = activity.getResources().getDrawable(2130837818);
                } else if (ext.equalsIgnoreCase(".rar")) {
                    icon = activity.getResources().getDrawable(2130837925);
                } else if (ext.equalsIgnoreCase(".tar")) {
                    icon = activity.getResources().getDrawable(2130837963);
                } else if (ext.equalsIgnoreCase(".pdf")) {
                    icon = activity.getResources().getDrawable(2130837872);
                } else if (ext.equalsIgnoreCase(".db")) {
                    icon = activity.getResources().getDrawable(2130837729);
                } else if (ext.equalsIgnoreCase(".txt")) {
                    icon = activity.getResources().getDrawable(2130837966);
                } else if (ext.equalsIgnoreCase(".html")) {
                    icon = activity.getResources().getDrawable(2130837803);
                } else if (ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".png")
                        || ext.equalsIgnoreCase(".gif") || ext.equalsIgnoreCase(".jpeg")
                        || ext.equalsIgnoreCase(".webp") || ext.equalsIgnoreCase(".tiff")) {
                    icon = activity.getResources().getDrawable(2130837812);
                } else if (ext.equalsIgnoreCase(".mp3") || ext.equalsIgnoreCase(".wav")
                        || ext.equalsIgnoreCase(".flac") || ext.equalsIgnoreCase(".aac")
                        || ext.equalsIgnoreCase(".mid") || ext.equalsIgnoreCase(".3gpp")
                        || ext.equalsIgnoreCase(".wma") || ext.equalsIgnoreCase(".m4a")
                        || ext.equalsIgnoreCase(".amr")) {
                    icon = activity.getResources().getDrawable(2130837841);
                } else if (ext.equalsIgnoreCase(".apk")) {
                    // Parses the archive through getapkicon; a file that isn't a valid package
                    // gets that method's fallback resource.
                    icon = getapkicon(path);
                } else if (ext.equalsIgnoreCase(".mp4") || ext.equalsIgnoreCase(".3gp")
                        || ext.equalsIgnoreCase(".flv") || ext.equalsIgnoreCase(".mkv")
                        || ext.equalsIgnoreCase(".webm") || ext.equalsIgnoreCase(".ogg")
                        || ext.equalsIgnoreCase(".m4v")) {
                    icon = activity.getResources().getDrawable(2130838002);
                } else if (ext.equalsIgnoreCase(".sh") || ext.equalsIgnoreCase(".rc")) {
                    icon = activity.getResources().getDrawable(2130837765);
                } else if (ext.equalsIgnoreCase(".epub") || ext.equalsIgnoreCase(".mobi")) {
                    icon = activity.getResources().getDrawable(2130837756);
                } else if (ext.equalsIgnoreCase(".prop")) {
                    icon = activity.getResources().getDrawable(2130837660);
                } else if (ext.equalsIgnoreCase(".xml")) {
                    icon = activity.getResources().getDrawable(2130838017);
                } else if (ext.equalsIgnoreCase(".ttf") || ext.equalsIgnoreCase(".otf")) {
                    icon = activity.getResources().getDrawable(2130837783);
                } else if (ext.equalsIgnoreCase(".log")) {
                    icon = activity.getResources().getDrawable(2130837836);
                } else if (ext.equalsIgnoreCase(".hex")) {
                    icon = activity.getResources().getDrawable(2130837798);
                } else if (ext.equalsIgnoreCase(".doc") || ext.equalsIgnoreCase(".docx")) {
                    icon = activity.getResources().getDrawable(2130838013);
                } else if (ext.equalsIgnoreCase(".ppt") || ext.equalsIgnoreCase(".pptx")) {
                    icon = activity.getResources().getDrawable(2130837886);
                } else if (ext.equalsIgnoreCase(".xls") || ext.equalsIgnoreCase(".xlsx")) {
                    icon = activity.getResources().getDrawable(2130838016);
                } else {
                    icon = activity.getResources().getDrawable(2130837996);
                }
            } else {
                // Reached for folders when big is false, and for paths that are neither file nor
                // folder, such as a missing path.
                icon = activity.getResources().getDrawable(2130837996);
            }
        }
        return icon;
    }

    /**
     * Static counterpart of getIcon that returns a resource id, so it needs no activity. It
     * differs in places: every folder gets the folder rules since there is no big flag; a folder
     * that isn't a link always gets one id without checking its contents; .jar, .rar, audio, .apk,
     * video, .doc, .ppt and .xls map to other ids than getIcon uses; and .wma, .amr, .epub and
     * .mobi have no case here and get the generic id.
     */
    public static int getIconresourceId(String path) {
        File selected_file = new File(path);
        String type, ext = "";
        int icon;
        type = selected_file.getName();
        try {
            // Same dot split as in getIcon: a name with no dot leaves ext as "".
            ext = type.substring(type.lastIndexOf("."), type.length());
        } catch (IndexOutOfBoundsException exc) {
        }

        if (selected_file.isDirectory()) {
            if (selected_file.getAbsolutePath().equals("/mnt/sdcard")) {
                icon = 2130837936;
            } else if (selected_file.getAbsolutePath().equals("/system")) {
                icon = 2130837960;
            } else if (selected_file.getName().equalsIgnoreCase("DCIM")) {
                icon = 2130837775;

            } else if (selected_file.getName().equalsIgnoreCase("bluetooth")) {
                icon = 2130837767;
            } else if (selected_file.getName().equalsIgnoreCase("download")) {
                icon = 2130837769;
            } else if (selected_file.getName().equalsIgnoreCase("Music")) {
                icon = 2130837777;
            } else if (selected_file.getName().equalsIgnoreCase("App Backup")) {
                icon = 2130837766;
            } else if (selected_file.getName().equalsIgnoreCase("whatsapp")) {
                icon = 2130837780;
            } else if (selected_file.getName().equalsIgnoreCase("fonts")) {
                icon = 2130837774;
            } else if (selected_file.getName().equalsIgnoreCase("app")) {
                icon = 2130837766;
            } else if (selected_file.getName().equalsIgnoreCase("sound recorder")) {
                icon = 2130837778;
            } else if (selected_file.getName().equalsIgnoreCase("contacts backup")) {
                icon = 2130837768;
            } else {

                // isSymlink is the only call here that can throw; its IOException falls back to
                // the plain folder id.
                try {
                    if (isSymlink(selected_file)){
                        icon = 2130837779;
                    }else{
                        icon = 2130837771;
                    }

                }catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    icon = 2130837771;
                } catch (IOException e) {
                    e.printStackTrace();
                    icon = 2130837771;
                }

            }
        } else {
            if (selected_file.isFile()) {
                if (selected_file.getName().equals("vendor")){
                    icon = 2130837996;
                }
                else if (ext.equalsIgnoreCase(".zip")) {
                    icon = 2130838018;
                } else if (ext.equalsIgnoreCase(".jar")) {
                    icon = 2130837817;
                } else if (ext.equalsIgnoreCase(".rar")) {
                    icon = 2130837924;
                } else if (ext.equalsIgnoreCase(".tar")) {
                    icon = 2130837963;
                } else if (ext.equalsIgnoreCase(".pdf")) {
                    icon = 2130837872;
                } else if (ext.equalsIgnoreCase(".db")) {
                    icon = 2130837729;
                } else if (ext.equalsIgnoreCase(".txt")) {
                    icon = 2130837966;
                } else if (ext.equalsIgnoreCase(".html")) {
                    icon = 2130837803;
                } else if (ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".png")
                        || ext.equalsIgnoreCase(".gif") || ext.equalsIgnoreCase(".jpeg")
                        || ext.equalsIgnoreCase(".webp") || ext.equalsIgnoreCase(".tiff")) {
                    icon = 2130837812;
                } else if (ext.equalsIgnoreCase(".mp3") || ext.equalsIgnoreCase(".wav")
                        || ext.equalsIgnoreCase(".flac") || ext.equalsIgnoreCase(".aac")
                        || ext.equalsIgnoreCase(".mid") || ext.equalsIgnoreCase(".3gpp")
                        || ext.equalsIgnoreCase(".m4a")) {
                    icon = 2130837842;
                } else if (ext.equalsIgnoreCase(".apk")) {
                    icon = 2130837580;
                } else if (ext.equalsIgnoreCase(".mp4") || ext.equalsIgnoreCase(".3gp")
                        || ext.equalsIgnoreCase(".flv") || ext.equalsIgnoreCase(".mkv")
                        || ext.equalsIgnoreCase(".webm") || ext.equalsIgnoreCase(".ogg")
                        || ext.equalsIgnoreCase(".m4v")) {
                    icon = 2130838003;
                } else if (ext.equalsIgnoreCase(".sh") || ext.equalsIgnoreCase(".rc")) {
                    icon = 2130837765;
                } else if (ext.equalsIgnoreCase(".prop")) {
                    icon = 2130837660;
                } else if (ext.equalsIgnoreCase(".xml")) {
                    icon = 2130838017;
                } else if (ext.equalsIgnoreCase(".ttf") || ext.equalsIgnoreCase(".otf")) {
                    icon = 2130837783;
                } else if (ext.equalsIgnoreCase(".log")) {
                    icon = 2130837836;
                } else if (ext.equalsIgnoreCase(".hex")) {
                    icon = 2130837798;
                } else if (ext.equalsIgnoreCase(".doc") || ext.equalsIgnoreCase(".docx")) {
                    icon = 2130837854;
                } else if (ext.equalsIgnoreCase(".ppt") || ext.equalsIgnoreCase(".pptx")) {
                    icon = 2130837885;
                } else if (ext.equalsIgnoreCase(".xls") || ext.equalsIgnoreCase(".xlsx")) {
                    icon = 2130837952;
                } else {
                    icon = 2130837996;
                }
            } else {
                // Folders are all handled above, so this covers paths that are neither file nor
                // folder, such as missing ones.
                icon = 2130837996;
            }
        }
        return icon;
    }

    /**
     * Returns the big icon for path rescaled to a square of 50 px per 120 dpi step. An icon that
     * holds no bitmap, such as an APK's adaptive or vector icon, is drawn onto one first.
     */
    public Drawable getScaledIcon(String path) {
        Drawable res;
        res = getIcon(path, true);

        Bitmap requiredResultBitmap = bitmapOf(res);
        int density = activity.getResources().getDisplayMetrics().densityDpi;
        // Integer division by DENSITY_LOW (120): 160 dpi gives 1 and a 50 px square, 320 dpi gives
        // 2 and 100 px, 480 dpi gives 4 and 200 px. Densities between steps round down, so 240 and
        // 320 both give 2; anything under 120 gives a size of 0.
        int multiplier = density / DisplayMetrics.DENSITY_LOW;
        int biggness = 50;
        int biggerBy = multiplier * biggness;
        // true asks for filtering while rescaling; width and height are forced equal, so a
        // non-square icon is stretched to a square.
        Bitmap thumbnail = Bitmap.createScaledBitmap(
                requiredResultBitmap, biggerBy, biggerBy, true);


        // Wrapping with the activity's resources ties the drawable to the current display density.
        Drawable bitmapDrawable = new BitmapDrawable(activity.getResources(),
                thumbnail);
        return bitmapDrawable;


    }

    /**
     * Same scaling as getScaledIcon for an icon the caller already holds.
     */
    public Drawable scaleIcon(Drawable res) {
        Bitmap requiredResultBitmap = bitmapOf(res);
        int density = activity.getResources().getDisplayMetrics().densityDpi;
        // Same integer step as getScaledIcon: 213 dpi gives 1 and keeps 50 px, while 480 dpi gives
        // 200 px.
        int multiplier = density / DisplayMetrics.DENSITY_LOW;
        int biggness = 50;
        int biggerBy = multiplier * biggness;
        Bitmap thumbnail = Bitmap.createScaledBitmap(
                requiredResultBitmap, biggerBy, biggerBy, true);


        Drawable bitmapDrawable = new BitmapDrawable(activity.getResources(),
                thumbnail);
        return bitmapDrawable;


    }

    // The drawable's own bitmap, or, for one without (adaptive, vector), a drawing of it at its
    // intrinsic size.
    private static Bitmap bitmapOf(Drawable res) {
        if (res instanceof BitmapDrawable) {
            return ((BitmapDrawable) res).getBitmap();
        }
        // getIntrinsicWidth and getIntrinsicHeight return -1 for a drawable with no natural size,
        // and createBitmap rejects sizes of 0 or less with IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(res.getIntrinsicWidth(), res.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        // draw paints into the drawable's bounds, so they are set to cover the new bitmap exactly;
        // this changes the bounds of the drawable passed in.
        res.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        res.draw(new Canvas(bitmap));
        return bitmap;
    }



    /**
     * Platform size formatting for the context's locale; unlike getAsString, units and rounding
     * follow the system's rules.
     */
    public static String formatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * Formats only the date part in the short date style from the device settings; the time of day
     * is dropped.
     */
    public static String formatDate(Context context, long millis) {
        final java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);

            return dateFormat.format(new Date(millis));
    }





    /**
     * MD5 over the whole file through the MD5 library, returned as hex. An IOException, such as
     * from an unreadable or missing file, is printed and null is returned.
     */
    public static String getMD5(String path) {
        String sig = null;
        File toDigest = new File(path);
        try {
            byte[] digest = MD5.getHash(toDigest);
            sig = MD5.asHex(digest);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return sig;
    }

    /**
     * MD5 over a prefix of the file, not the whole content, so files that differ only further in
     * give the same value. Prefix size: over 1 MiB, length/100 bytes; over 1 KiB, length/10;
     * otherwise the whole file. E.g. a 5242880-byte file hashes a 52428-byte buffer read from the
     * start, and a 2048-byte file a 204-byte buffer. A missing or unreadable file throws
     * RuntimeException, not IOException.
     */
    public static String getFastHash(final String filePath) {
        final File file = new File(filePath);
        final MessageDigest messageDigest;
        try {
            try {
                messageDigest = MessageDigest.getInstance("MD5");
            } catch (final NoSuchAlgorithmException e) {
                throw new RuntimeException("cannot initialize MD5 hash function", e);
            }

            final FileInputStream fis = new FileInputStream(file);

            byte[] data;
            if (file.length() > 1024 * 1024) { // file size greater then 1 Mb

                data = new byte[(int) (file.length() / 100)];
                // A single read call fills the buffer; if it returns fewer bytes than asked, the
                // rest of the buffer stays zero and is still hashed.
                fis.read(data);
                fis.close();

            } else if (file.length() > 1024) { // file size greater then 1 Kb
                // The cast binds before the division, which is harmless here because this branch
                // only sees lengths up to 1 MiB; 2048 gives 204.
                data = new byte[(int) file.length() / 10];
                fis.read(data);
                fis.close();
            } else { // file size less then 1 Kb
                // Lengths of 1024 or less hash everything; an empty file hashes an empty array.
                data = new byte[(int) file.length()];
                fis.read(data);
                fis.close();
            }

            // Signum 1 keeps the number non-negative. toString(16) drops leading zeros, so a
            // digest starting with byte 0x0f gives 31 hex digits, not 32; compare these values
            // only with others from this method.
            final BigInteger bigInt = new BigInteger(1, messageDigest.digest(data));
            final String md5 = bigInt.toString(16);

            return md5;

        } catch (final FileNotFoundException e) {
            throw new RuntimeException("cannot read file " + file.getAbsolutePath(), e);
        } catch (final IOException e) {
            throw new RuntimeException("cannot read file " + file.getAbsolutePath(), e);
        }
    }

    /**
     * Opens path in an app that handles it: the MIME type comes from MimeTypes by file name and
     * goes with a file Uri in an ACTION_VIEW intent. If no app accepts it, or startActivity throws
     * for any other reason, a short toast is shown instead.
     */
    public void getOnClick(String path) {

        File selected_file = new File(path);
        String type = getFileExtension(path);
        String mimetype;

        mimetype = MimeTypes.getMimeType(selected_file.getName());
        Intent myIntent = new Intent();
        myIntent.setAction(Intent.ACTION_VIEW);

        myIntent.setDataAndType(Uri.fromFile(selected_file), mimetype);
        try {
            activity.startActivity(myIntent);
        } catch (Exception ex) {
            Toast.makeText(activity, "No application to open  file", Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * Starts with fixed pairs of id numbers and names, then adds one "app_N" entry per distinct
     * installed application uid, where N is the uid minus Process.FIRST_APPLICATION_UID; uid 10057
     * gives "app_57". Collections.sort then orders the whole list, so the order written below
     * doesn't matter. Static, but it reads activity, so the constructor must have run.
     */
    public static ArrayList<fu> getOwnerList() {
        Hashtable<Integer, fu> mUids = new Hashtable<Integer, fu>();
        ArrayList<fu> mOwnerUidList = new ArrayList<>();
        mOwnerUidList.add(new fu(0, "root" ));
        mOwnerUidList.add(new fu(1000, "system" ));
        mOwnerUidList.add(new fu(1001, "radio" ));
        mOwnerUidList.add(new fu(1002, "bluetooth" ));
        mOwnerUidList.add(new fu(1003, "graphics" ));
        mOwnerUidList.add(new fu(1004, "input" ));
        mOwnerUidList.add(new fu(1005, "audio" ));
        mOwnerUidList.add(new fu(1006, "camera" ));
        mOwnerUidList.add(new fu(1007, "log" ));
        mOwnerUidList.add(new fu(1008, "compass" ));
        mOwnerUidList.add(new fu(1009, "mount" ));
        mOwnerUidList.add(new fu(1010, "wifi" ));
        mOwnerUidList.add(new fu(1011, "adb" ));
        mOwnerUidList.add(new fu(1012, "install" ));
        mOwnerUidList.add(new fu(1013, "media" ));
        mOwnerUidList.add(new fu(1014, "dhcp" ));
        mOwnerUidList.add(new fu(1015, "sdcard_rw" ));
        mOwnerUidList.add(new fu(1016, "vpn" ));
        mOwnerUidList.add(new fu(1017, "keystore" ));
        mOwnerUidList.add(new fu(2000, "shell" ));
        mOwnerUidList.add(new fu(2001, "cache" ));
        mOwnerUidList.add(new fu(2002, "diag" ));
        mOwnerUidList.add(new fu(3001, "net_bt_admin" ));
        mOwnerUidList.add(new fu(3002, "net_bt" ));
        mOwnerUidList.add(new fu(3003, "inet" ));
        mOwnerUidList.add(new fu(3004, "net_raw" ));
        mOwnerUidList.add(new fu(3005, "net_admin" ));
        mOwnerUidList.add(new fu(9998, "misc" ));
        mOwnerUidList.add(new fu(9997, "everybody" ));
        mOwnerUidList.add(new fu(9999, "nobody" ));

        for(ApplicationInfo app : activity.getPackageManager().getInstalledApplications(0)) {
            // Uids below the first application uid are skipped; only the fixed entries above stand
            // for them.
            if (app.uid < Process.FIRST_APPLICATION_UID)
                continue;
            // Several packages can share one uid; the table keeps the second and later ones out of
            // the list.
            if (mUids.containsKey(app.uid))
                continue;
            String name = "app_" + (app.uid - Process.FIRST_APPLICATION_UID);
            fu  next = new fu(app.uid, name);
            mUids.put(app.uid, next);
            mOwnerUidList.add(next);
        }

        Collections.sort(mOwnerUidList);
        return mOwnerUidList;
    }


    public static String getMimeType(String fileName) {
        String type;

        if (!fileName.contains(".")) {
            type = "text/*";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".3g2")) {
            type = "audio/g3p";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".3gp")) {
            type = "video/g3p";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".7z")) {
            type = "application/x-lzma";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".a")) {
            type = "application/octet-stream";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".abc")) {
            type = "text/vnd.abc";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".acgi")) {
            type = "text/html";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".acv")) {
            type = "application/x-acv";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".afl")) {
            type = "video/animaflex";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".ai")) {
            type = "application/postscript";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".aif")) {
            type = "audio/aiff/";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".aifc")) {
            type = "audio/aifc";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".aiff")) {
            type = "audio/aiff";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".amr")) {
            type = "audio/amr";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".apk")) {
            type = "application/vnd.android.package-archive";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".aps")) {
            type = "application/mime";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".arc")) {
            type = "application/octet-stream";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".arj")) {
            type = "application/octet-stream";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".asf")) {
            type = "video/x-ms-asf";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".asm")) {
            type = "test/x-asm";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".asp")) {
            type = "text/asp";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".asx")) {
            type = "application/x-mplayer2";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".au")) {
            type = "audio/basic";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".avi")) {
            type = "video/avi";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".avs")) {
            type = "video/avs-video";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".bin")) {
            type = "application/octet-stream";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".bm")) {
            type = "image/bmp";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".bmp")) {
            type = "image/bmp";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".boo")) {
            type = "application/book";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".book")) {
            type = "application/book";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".boz")) {
            type = "application/x-bzip2";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".bsh")) {
            type = "application/x-bsh";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".bz")) {
            type = "application/x-bzip";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".bz2")) {
            type = "application/x-bzip2";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".c")) {
            type = "text/plain";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".c++")) {
            type = "text/plain";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".cbr")) {
            type = "application/x-cbr";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".cbz")) {
            type = "application/x-cbz";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".cc")) {
            type = "text/plain";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".cdf")) {
            type = "application/cdf";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".cer")) {
            type = "application/pkix-cert/";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".cha")) {
            type = "application/x-chat";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".chat")) {
            type = "application/x-chat";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".class")) {
            type = "application/java";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".com")) {
            type = "application/octet-stream";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".conf")) {
            type = "text/plain";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".cpp")) {
            type = "text/x-c";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".crl")) {
            type = "application/pkcs-crl";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".crt")) {
            type = "application/pkcs-cert";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".csh")) {
            type = "application/x-csh";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".css")) {
            type = "text/css";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".csv")) {
            type = "text/csv";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".cxx")) {
            type = "text/plain";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".def")) {
            type = "text/plain";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".der")) {
            type = "application/x-x509-ca-cert";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".dif")) {
            type = "video/x-dv";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".dl")) {
            type = "video/dl";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".doc")) {
            type = "application/msword";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".docx")) {
            type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".dotx")) {
            type = "application/vnd.openxmlformats-officedocument.wordprocessingml.template";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".dump")) {
            type = "application/octet-stream";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".dv")) {
            type = "video/x-dv";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".dvi")) {
            type = "application/x-dvi";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".el")) {
            type = "text/x-script.elisp";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".env")) {
            type = "application/x-envoy";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".eps")) {
            type = "application/postscript";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".exe")) {
            type = "application/octet-stream";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".f")) {
            type = "text/plain";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".fif")) {
            type = "image/fif";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".fli")) {
            type = "video/fli";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".g")) {
            type = "text/plain";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".g3")) {
            type = "image/g3fax";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".gif")) {
            type = "image/gif";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".gl")) {
            type = "video/gl";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".gsd")) {
            type = "audio/x-gsm";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".gsm")) {
            type = "audio/x-gsm";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".gtar")) {
            type = "application/x-gtar";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".gz")) {
            type = "application/x-gzip";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".gzip")) {
            type = "application/x-gzip";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".h")) {
            type = "text/plain";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".hh")) {
            type = "text/plain";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".hlb")) {
            type = "text/x-script";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".hlp")) {
            type = "application/hlp";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".hqx")) {
            type = "application/binhex";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".htm")) {
            type = "text/html";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".html")) {
            type = "text/html";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".htmls")) {
            type = "text/html";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".htt")) {
            type = "text/webviewhtml";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".htx")) {
            type = "text/html";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".ico")) {
            type = "image/x-icon";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".idc")) {
            type = "text/plain";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".imap")) {
            type = "application/x-httpd-imap";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".inf")) {
            type = "application/inf";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".isu")) {
            type = "video/x-isuvideo";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".it")) {
            type = "audio/it";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".jam")) {
            type = "audio/x-jam";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".jar")) {
            type = "application/x-compressed";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".jav")) {
            type = "text/plain";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".java")) {
            type = "text/plain";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".jcm")) {
            type = "application/x-java-commerce";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".jfif")) {
            type = "image/jpeg";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".jfif-tbnl")) {
            type = "image/jpeg";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".jpe")) {
            type = "image/jpeg";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".jpeg")) {
            type = "image/jpeg";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".jpg")) {
            type = "image/jpeg";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".jps")) {
            type = "image/x-jps";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".js")) {
            type = "application/x-javascript";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".kar")) {
            type = "audio/midi";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".kml")) {
            type = "application/vnd.google-earth.kml+xml";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".kmz")) {
            type = "application/vnd.google-earth.kmz";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".ksh")) {
            type = "application/x-ksh";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".la")) {
            type = "audio/nspaudio";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".lam")) {
            type = "audio/x-liveaudio";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".lha")) {
            type = "application/octet-stream";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".lhx")) {
            type = "application/octet-stream";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".list")) {
            type = "text/plain";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".log")) {
            type = "text/plain";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".lsp")) {
            type = "application/x-lisp";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".lst")) {
            type = "text/plain";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".ltx")) {
            type = "application/x-latex";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".lzh")) {
            type = "application/octet-stream";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".lzma")) {
            type = "application/x-lzma";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".lzx")) {
            type = "application/octet-stream";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".m")) {
            type = "text/plain";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".m1v")) {
            type = "video/mpeg";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".m2a")) {
            type = "audio/mpeg";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".m2v")) {
            type = "video/mpeg";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".m3u")) {
            type = "audio/x-mpegurl";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".m4a")) {
            type = "audio/mp4";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".m4v")) {
            type = "video/mp4";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".man")) {
            type = "application/x-troff-man";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".map")) {
            type = "application/x-navimap";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".mar")) {
            type = "text/plain";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".mht")) {
            type = "message/rfc822";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".mhtml")) {
            type = "message/rfc822";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".mid")) {
            type = "audio/midi";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".midi")) {
            type = "audio/midi";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".mime")) {
            type = "message/rfc822";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".mjpg")) {
            type = "video/x-motion-jpeg";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".mm")) {
            type = "application/base64";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".mod")) {
            type = "audio/mod";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".moov")) {
            type = "video/quicktime";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".mov")) {
            type = "video/quicktime";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".movie")) {
            type = "video/x-sgi-movie";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".mp2")) {
            type = "audio/mpeg";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".mp3")) {
            type = "audio/mpeg3";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".mp4")) {
            type = "video/mp4";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".mpa")) {
            type = "audio/mpeg";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".mpe")) {
            type = "video/mpeg";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".mpeg")) {
            type = "video/mpeg";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".mpg")) {
            type = "video/mpeg";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".mpga")) {
            type = "audio/mpeg";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".mv")) {
            type = "video/x-sgi-movie";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".my")) {
            type = "audio/make";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".o")) {
            type = "application/octet-stream";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".odb")) {
            type = "application/vnd.oasis.opendocument.database/";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".odc")) {
            type = "application/vnd.oasis.opendocument.chart";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".odf")) {
            type = "application/vnd.oasis.opendocument.formula";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".odg")) {
            type = "application/vnd.oasis.opendocument.graphics";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".odi")) {
            type = "application/vnd.oasis.opendocument.image";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".odm")) {
            type = "application/vnd.oasis.opendocument.text-master";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".odp")) {
            type = "application/vnd.oasis.opendocument.presentation";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".ods")) {
            type = "application/vnd.oasis.opendocument.spreadsheet";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".odt")) {
            type = "application/vnd.oasis.opendocument.text";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".ogg")) {
            type = "audio/ogg";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".otg")) {
            type = "application/vnd.oasis.opendocument.graphics-template";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".oth")) {
            type = "application/vnd.oasis.opendocument.text-web";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".otp")) {
            type = "application/vnd.oasis.opendocument.presentation-template";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".ots")) {
            type = "application/vnd.oasis.opendocument.spreadsheet-template";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".ott")) {
            type = "application/vnd.oasis.opendocument.text-template";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".oxt")) {
            type = "application/vnd.openofficeorg.extension";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".p")) {
            type = "text/x-pascal";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".pas")) {
            type = "text/pascal";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".pbm")) {
            type = "image/x-portable-bitmap";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".pcl")) {
            type = "application/x-pcl";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".pct")) {
            type = "image/x-pict";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".pcx")) {
            type = "image/x-pcx";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".pdf")) {
            type = "application/pdf";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".pfunk")) {
            type = "audio/make";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".pgm")) {
            type = "image/x-portable-graymap";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".pic")) {
            type = "image/pict";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".pict")) {
            type = "image/pict";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".pl")) {
            type = "text/plain";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".plx")) {
            type = "application/x-pixclscript";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".pm")) {
            type = "image/x-pixmap";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".png")) {
            type = "image/png";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".pnm")) {
            type = "image/x-portable-anymap";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".pov")) {
            type = "model/x-pov";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".ppm")) {
            type = "image/x-portable-pixmap";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".pps")) {
            type = "application/vnd.ms-powerpoint";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".ppt")) {
            type = "application/vnd.ms-powerpoint";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".ppsx")) {
            type = "application/vnd.openxmlformats-officedocument.presentationml.slideshow";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".pptx")) {
            type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".ps")) {
            type = "application/postscript";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".psd")) {
            type = "application/octet-stream";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".pwz")) {
            type = "application/vnd.ms-powerpoint";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".py")) {
            type = "text/x-script.python";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".pyc")) {
            type = "application/x-bytecode.python";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".qif")) {
            type = "image/x-quicktime";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".qt")) {
            type = "video/quicktime";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".qtc")) {
            type = "video/x-qtc";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".qti")) {
            type = "image/x-quicktime";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".qtif")) {
            type = "image/x-quicktime";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".ra")) {
            type = "audio/x-realaudio";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".ram")) {
            type = "audio/x-pn-realqudio";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".rar")) {
            type = "application/x-rar-compressed";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".ras")) {
            type = "image/cmu-raster";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".rast")) {
            type = "image/cmu-raster";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".rexx")) {
            type = "text/x-script.rexx";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".rf")) {
            type = "image/vnd.rn-realflash";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".rgb")) {
            type = "image/x-rgb";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".rm")) {
            type = "application/vnd.rn-realmedia";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".rmi")) {
            type = "audio/midi";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".rmm")) {
            type = "audio/x-pn-realaudio";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".rmp")) {
            type = "audio/x-pn-realaudio";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".rng")) {
            type = "application/ringing-tones";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".roff")) {
            type = "application/x-troff";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".rt")) {
            type = "text/richtext";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".rtf")) {
            type = "text/richtext";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".rtx")) {
            type = "text/richtext";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".rv")) {
            type = "video/vnd.rn-realvideo";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".s")) {
            type = "text/x-asm";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".s3m")) {
            type = "audio/s3m";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".saveme")) {
            type = "application/octet-stream";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".sbk")) {
            type = "application/x-tbook";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".scm")) {
            type = "video/x-scm";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".sdml")) {
            type = "text/plain";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".sdp")) {
            type = "application/sdp";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".sdr")) {
            type = "application/sounder";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".sea")) {
            type = "application/sea";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".set")) {
            type = "application/set";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".sgm")) {
            type = "text/sgml";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".sgml")) {
            type = "text/sgml";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".sh")) {
            type = "application/x-sh";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".shar")) {
            type = "application/x-shar";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".shtml")) {
            type = "text/html";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".sid")) {
            type = "audio/x-psid";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".sit")) {
            type = "application/x-sit";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".smi")) {
            type = "application/smil";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".smil")) {
            type = "application/smil";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".snd")) {
            type = "audio/basic";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".sol")) {
            type = "application/solids";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".spc")) {
            type = "text/x-speech";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".spr")) {
            type = "application/x-sprite";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".sprite")) {
            type = "application/x-sprite";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".src")) {
            type = "application/x-wais-source";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".ssm")) {
            type = "application/streamingmedia";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".svf")) {
            type = "image/x-dwg";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".svg")) {
            type = "image/svg+xml";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".svr")) {
            type = "application/x-world";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".swf")) {
            type = "application/x-shockwave-flash";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".t")) {
            type = "application/x-troff";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".talk")) {
            type = "text/x-speech";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".tar")) {
            type = "application/x-tar";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".tar.lzma")) {
            type = "application/x-tar-lzma";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".tbk")) {
            type = "application/toolbook";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".tcl")) {
            type = "text/x-script.tcl";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".tcsh")) {
            type = "text/x-script.tcsh";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".tex")) {
            type = "application/x-tex";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".texi")) {
            type = "application/x-texinfo";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".texinfo")) {
            type = "application/x-texinfo";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".text")) {
            type = "text/plain";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".tgz")) {
            type = "application/x-tar-gz";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".tif")) {
            type = "image/tiff";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".tiff")) {
            type = "image/tiff";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".tr")) {
            type = "application/x-troff";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".tsi")) {
            type = "audio/tsp-audio";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".tsp")) {
            type = "audio/tsplayer";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".tsv")) {
            type = "text/tab-separated-values";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".txt")) {
            type = "text/plain";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".tzp")) {
            type = "application/x-encrypted";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".uri")) {
            type = "text/uri-list";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".uu")) {
            type = "text/x-uuencode";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".vcd")) {
            type = "application/x-cdlink";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".vcs")) {
            type = "text/x-vcalendar";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".vdo")) {
            type = "video/vdo";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".voc")) {
            type = "audio/voc";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".vox")) {
            type = "audio/voxware";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".vrml")) {
            type = "application/x-vrml";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".vsd")) {
            type = "application/x-visio";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".vst")) {
            type = "application/x-visio";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".war")) {
            type = "application/x-compressed";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".wav")) {
            type = "audio/wav";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".wma")) {
            type = "audio/x-ms-wma";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".wmf")) {
            type = "windows/metafile";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".wml")) {
            type = "text/vnd.wap.wml";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".wmv")) {
            type = "video/wmv";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".wri")) {
            type = "application/mswrite";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".x-png")) {
            type = "image/png";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".xbm")) {
            type = "image/xbm";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".xif")) {
            type = "image/vnd.xiff";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".xl")) {
            type = "application/excel";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".xls")) {
            type = "application/vnd.ms-excel";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".xlsx")) {
            type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".xlt")) {
            type = "application/vnd.ms-escel";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".xltx")) {
            type = "application/vnd.openxmlformats-officedocument.spreadsheetml.template";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".xm")) {
            type = "audio/xm";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".xml")) {
            type = "text/xml";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".xpix")) {
            type = "application/x-vnd.ls-xpix";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".xpm")) {
            type = "image/xpm";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".z")) {
            type = "application/x-compressed";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".zip") ){
            type = "application/x-compressed";
        }else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".zoo")) {
            type = "application/octet-stream";
        } else if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".zsh")) {
            type = "text/x-script.zsh";
        } else {
            // Any other ending falls back to the same type as a name with no dot.
            type = "text/*";
        }
        return type;
    }



    /**
     * Lists every installed application sorted by display label, wraps each in Application with
     * the current activity, and stores the array in all_apps before returning it. Static, but it
     * reads activity, so the constructor must have run.
     */
    public static Application[] getApplications(){
        PackageManager pm = activity.getPackageManager();
        List<ApplicationInfo> installed_applicationinfo;
        installed_applicationinfo = pm.getInstalledApplications(0);
        // DisplayNameComparator loads each app's label through the package manager to compare
        // them.
        Collections.sort(installed_applicationinfo,
                new ApplicationInfo.DisplayNameComparator(pm));
        Application app;
        ArrayList<Application> app_list = new ArrayList<>();
        for (int index = 0; index < installed_applicationinfo.size(); index++) {
            app = new Application(activity, installed_applicationinfo.get(index));
            app_list.add(app);
        }
        all_apps = app_list.toArray(new Application[app_list.size()]);
        return all_apps;
    }


    /**
     * The same i always maps to the same color, e.g. 9 gives colorlist[2]. i must be
     * non-negative, since Java's % keeps the sign and a negative remainder indexes out of range.
     */
    public static String colorForPosition(int i){
        i = i %7;
        return colorlist[i];
    }

    /**
     * Rebuilds the file index: resets both in-memory lists, walks external storage through
     * indexFilesPrefs, then saves folders followed by files as one JSON array under FILE_PREFS,
     * replacing the old index. The walk runs on the calling thread, and each visited entry also
     * re-reads the saved index from preferences. Needs prefs and editor from the constructor.
     */
    public static void startIndexingFiles(Context context) {
        files = new ArrayList<String>();
        folders = new ArrayList<String>();
        indexFilesPrefs(Environment.getExternalStorageDirectory());
        saveArrayInPrefs(FILE_PREFS, getAllFilesAndFolders());
    }

    /**
     * Adds dir and everything below it to the static folders and files lists. A folder is skipped
     * with all its contents when its name starts with a dot, equals "Android" exactly, or contains
     * "cache" in any case; files whose names start with a dot or that can't be read are skipped.
     * An unreadable folder is recorded but not entered. files and folders must be non-null, which
     * startIndexingFiles ensures.
     */
    public static void indexFilesPrefs(File dir) {
        // Parses the whole saved index again on every call, including each recursive one.
        ArrayList<String> mfiles = getIndexedFiles();
        if (dir.isDirectory()
                && !dir.getName().startsWith(".")
                && !dir.getName().equals("Android")
                && !dir.getName().toLowerCase(Locale.ENGLISH).contains("cache")) {
            if (mfiles != null) {
                if (!mfiles.contains(dir.getAbsoluteFile())) {
                    folders.add(dir.getAbsolutePath());
                }
            } else {
                folders.add(dir.getAbsolutePath());
            }
            if (dir.canRead()) {
                // Children are visited in the order list returns them, which isn't sorted; a null
                // list from an I/O error adds nothing more.
                final String[] children = dir.list();
                if (children != null) {
                    for (int i = 0; i < children.length; i++) {
                        final File f = new File(dir, children[i]);
                        indexFilesPrefs(f);
                    }
                }
            }
        } else if (!dir.isDirectory()
                && !dir.getName().startsWith(".")
                && dir.canRead()) {
            if (mfiles != null) {
                if (!mfiles.contains(dir.getAbsoluteFile())) {
                    files.add(dir.getAbsolutePath());
                }
            } else {
                files.add(dir.getAbsolutePath());
            }
        }
    }

    /**
     * Stores array as a JSON array string under array_name, replacing any earlier value; commit
     * writes synchronously, so the call waits for the disk. Needs editor from the constructor.
     */
    public static void saveArrayInPrefs(String array_name, ArrayList<String> array) {
        JSONArray jArray = new JSONArray(array);
        editor.remove(array_name);
        editor.putString(array_name, jArray.toString());
        editor.commit();
    }

    /**
     * Returns the saved list, or the in-memory index when nothing has been saved yet; a stored
     * string that isn't valid JSON gives null. The in-memory fallback is empty until startIndexingFiles
     * has run.
     */
    public static ArrayList<String> getArray(String arrayName) {
        ArrayList<String> array = new ArrayList<String>();
        String jArrayString = prefs.getString(arrayName, "NOPREFSAVED");
        // The default comes back only when the key is absent; matches takes the sentinel as a
        // regex of plain letters, so it acts as an exact comparison.
        if (jArrayString.matches("NOPREFSAVED")) {
            array = getAllFilesAndFolders();
        } else {
            try {
                JSONArray jArray = new JSONArray(jArrayString);
                for (int i = 0; i < jArray.length(); i++) {
                    // getString turns non-string elements into text, so every entry comes back as
                    // a String.
                    array.add(jArray.getString(i));
                }
            } catch (JSONException e) {
                array = null;
            }
        }
        return array;
    }

    /**
     * Returns a new list with all folders before all files; lists never built add nothing, so
     * before any indexing the result is empty.
     */
    public static ArrayList<String> getAllFilesAndFolders() {
        ArrayList<String> mFiles = new ArrayList<String>();
        if (folders != null) mFiles.addAll(folders);
        if (files != null) mFiles.addAll(files);
        return mFiles;
    }

    /**
     * The saved index; see getArray for the unsaved and malformed cases.
     */
    public static ArrayList<String> getIndexedFiles() {
        return getArray(FILE_PREFS);
    }


    /**
     * Copies every asset under raw/ to the hidden .UltraExplorer folder on external storage,
     * overwriting files with the same name. The folder isn't created here; FileOutputStream throws
     * when it is missing, and that failure is logged per file. Each file is handled on its own, so
     * one failure doesn't stop the rest.
     */
    public void copyAssets() {
        AssetManager assetManager = activity.getAssets();
        String[] files = null;
        try {
            files = assetManager.list("raw/");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        for(String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            try {
                // list gives names relative to "raw/", so the folder is put back in front.
                in = assetManager.open("raw/" + filename);
                File outFile = new File(Environment.getExternalStorageDirectory() + "/.UltraExplorer/" + filename);
                out = new FileOutputStream(outFile);
                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
            } catch(IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
            }
        }
    }


    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the count read each time;
     * neither stream is closed here, the caller closes both.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    // Wraps a path in single quotes so the root shell takes it literally
    private static String shellQuote(String path) {
        // Each ' inside becomes '\'' : the quote closes, an escaped quote is added, and the
        // quoting reopens. E.g. /sdcard/it's becomes '/sdcard/it'\''s'.
        return "'" + path.replace("'", "'\\''") + "'";
    }

    /**
     * Creates path/name through a root mkdir after remounting path read-write; 0 means neither
     * call threw. A target that already exists returns -1 without running anything. The mount
     * isn't set back to read-only here. createDir passes a path already ending in '/', and File
     * collapses the doubled slash, so the shell sees a single one.
     */
    public static int createRootdir(String path, String name) {
        int result = -1; // failed by default
        File dir = new File(path + "/" + name);
        if (!dir.exists()) {
            try {
                RootTools.remount(path, "rw");
                LinuxShell.executeRoot("mkdir " + shellQuote(dir.getAbsolutePath()));
                result = 0;
            } catch (Exception e) {
            }
        }
        return result;
    }
    /**
     * Creates an empty file at cdir/name through a root touch after remounting cdir read-write.
     * Gives no result; an existing file is left untouched and any exception is ignored.
     */
    public static void createRootFile(String cdir, String name) {
        File dir = new File(cdir + "/" + name);
        if (!dir.exists()) {
            try {
                RootTools.remount(cdir, "rw");
                LinuxShell.executeRoot("touch " + shellQuote(dir.getAbsolutePath()));

            } catch (Exception e) {
            }
        }
    }

    /**
     * Renames path/oldname to path/name through a root mv after remounting path read-write. An
     * empty name returns -1 without running anything; otherwise 0 means no call threw. Both paths
     * are shell-quoted, so spaces and quotes in names are passed literally.
     */
    public int renameRootTarget(String path, String oldname, String name) {
        int result = -1; // failed by default
        File file = new File(path + "/" + oldname);
        File newf = new File(path + "/" + name);
        if (name.length() >= 1) {
            try {
                RootTools.remount(path, "rw");
                LinuxShell.executeRoot("mv " + shellQuote(file.getAbsolutePath()) + " "
                        + shellQuote(newf.getAbsolutePath()));
                result = 0;
            } catch (Exception e) {
            }

        }
        return result;
    }


    /**
     * Replaces the file's content with data encoded in the platform default charset, which is
     * UTF-8 on Android. Opening the file can throw to the caller, while a write error is only
     * printed. Once opened, the stream is closed in every case.
     */
    public static void writeToFile(String data, File file)
            throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data.getBytes());
        } catch(IOException e){
            e.printStackTrace();
        }finally {
            out.close();
        }
    }

    /**
     * Writes a trial marker on the first call and returns true; once the marker exists it returns
     * false. The marker holds the current time in milliseconds plus installTime as a decimal
     * string. Rooted devices use a fixed file under /system/etc created through root; others use
     * Constants.APP_TRIAL_VERSION_NONROOT_FILE. Any exception is only logged, and true is still
     * returned.
     */
    public boolean trialInitialize(long installTime, boolean isRooted) {
        File file = new File("/system/etc");
        File mfile = new File(Constants.APP_TRIAL_VERSION_NONROOT);
        // Creates the non-root folder and any missing parents so createFile below has somewhere to
        // write.
        if (!mfile.exists()) {
            mfile.mkdirs();
        }
        File nTrialFile = new File(Constants.APP_TRIAL_VERSION_NONROOT_FILE);
        File rTrialFile = new File("/system/etc/.trial_activated");
        File trialFile = (isRooted)? rTrialFile : nTrialFile;
        if (!trialFile.exists()){
            try {
                if (isRooted){
                    // Both root files are created under /system/etc, then RootUtils writes the
                    // marker value into the first one.
                    createRootFile(file.getAbsolutePath(), ".trial_activated");
                    createRootFile(file.getAbsolutePath(), ".ultra_explorer");
                    RootUtils.SaveRootFile(trialFile.getAbsolutePath(), String.valueOf(System.currentTimeMillis() + installTime));
                }
                // These run on rooted devices too, so the non-root folder always gets both marker
                // files.
                createFile(mfile.getAbsolutePath(), ".trial_activated");
                createFile(mfile.getAbsolutePath(), ".ultra_explorer");
                // Writes the value into trialFile with plain java.io; on rooted devices that is
                // the /system/etc file.
                writeToFile(String.valueOf(System.currentTimeMillis() + installTime), trialFile);
            } catch (Exception e) {
                Log.e("trial-fail", e.toString());
            }
            return true;
        }
        return false;
    }

    /**
     * Orders directories before files, then compares names with a Collator for the default locale,
     * so ordering follows that language's rules rather than raw char codes. Entries that are
     * neither, such as missing paths, skip both checks and are ordered by name alone, as are two
     * folders or two files.
     */
    private static class FileComparator implements Comparator<File> {
        private Collator c = Collator.getInstance();
        @Override
        public int compare(File f1, File f2) {
            // The same File object compares equal at once without touching the disk.
            if(f1 == f2) {
                return 0;
            }
            if(f1.isDirectory() && f2.isFile()) {
                // Show directories above files
                return -1;
            }
            if(f1.isFile() && f2.isDirectory()) {
                // Show files below directories
                return 1;
            }
            // Sort the directories alphabetically
            return c.compare(f1.getName(), f2.getName());
        }
    }
}
