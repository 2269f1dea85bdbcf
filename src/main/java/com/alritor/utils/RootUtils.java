/*
 * Root-level file operations for a file browser: reading and writing files through su, deleting,
 * changing mode, owner and group, listing directories, and several checks for root access and
 * busybox. Most methods build shell command strings, passing each path or value through
 * shellQuote, and run them through CMDProcessor, LinuxShell or RootTools. The mode, owner and
 * group setters remount the path read-write, run their command, then remount it read-only, and
 * report false if any step throws. The three public static flags hold the latest results of
 * rootCheck, busyboxCheck and isAccessGiven.
 */
package com.alritor.utils;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.alritor.filebrowserlite.CMDProcessor;
import com.alritor.filebrowserlite.LinuxShell;
import com.root.browser.RootCommands;
import com.stericson.RootTools.RootTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Scanner;

public class RootUtils {
    private static String TEMP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Ultra Explorer";
    public static boolean isRoot = false;
    public static boolean isBusyBox = false;
    public static boolean isAccessGiven = false;

    /**
     * Wraps s in single quotes so the shell takes it literally. Each embedded quote becomes the
     * sequence close quote, escaped quote, reopen, so it's becomes 'it'\''s'.
     */
    private static String shellQuote(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }

    /**
     * Remounts the file's location read-write, then starts a separate su shell, sends cat and
     * exit, and collects stdout. Each line is followed by a newline, so a non-empty result always
     * ends with one. Stderr is only logged. On IOException or interruption, whatever was read so
     * far is returned, which may be empty.
     */
    public static String ReadRootFile(String filepath) {
        CMDProcessor cmd = new CMDProcessor();
        cmd.su.runWaitFor("busybox mount -o remount,rw " + shellQuote(filepath));
        StringBuilder text = new StringBuilder();
        String line;
        Process process;
        try {
            process = Runtime.getRuntime().exec("su");
            OutputStream stdin = process.getOutputStream();
            InputStream stderr = process.getErrorStream();
            InputStream stdout = process.getInputStream();

            stdin.write(("cat " + shellQuote(filepath) + "\n").getBytes());
            stdin.write(("exit\n").getBytes());

            // Closing stdin after exit gives the shell end of input, so the stdout loop below can
            // reach end of stream.
            stdin.flush();
            stdin.close();

            BufferedReader br = new BufferedReader(new InputStreamReader(stdout));
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
                Log.d("[Output]", line);
            }
            br.close();
            br = new BufferedReader(new InputStreamReader(stderr));
            while ((line = br.readLine()) != null) Log.e("[Error]", line);
            br.close();

            process.waitFor();
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    /**
     * Replaces the file's content in four steps: remount read-write, delete, let echo append the
     * quoted value to a new file, and remount read-only. Echo adds a trailing newline. Each
     * command is waited for, but no result is checked.
     */
    public static void SaveRootFile(String filepath, String value) {
        CMDProcessor cmd = new CMDProcessor();
        String quotedPath = shellQuote(filepath);
        cmd.su.runWaitFor("busybox mount -o remount,rw " + quotedPath);
        cmd.su.runWaitFor("rm -f " + quotedPath);
        cmd.su.runWaitFor("echo " + shellQuote(value) + " >> " + quotedPath);
        cmd.su.runWaitFor("busybox mount -o remount,ro " + quotedPath);
    }

    /**
     * Removes path recursively through a root shell when rootCheck reports root, otherwise through
     * an ordinary shell. The call also refreshes isRoot.
     */
    public static void DeleteFileRoot(String path) {
        if (rootCheck()) {
            LinuxShell.executeRoot("rm -r " + shellQuote(path));
        } else {
            LinuxShell.execute("rm -r " + shellQuote(path));
        }
    }

    /**
     * permission must be a nine-character ls-style string such as rwxr-xr-x. A shorter string
     * makes charAt throw StringIndexOutOfBoundsException before the try block is reached.
     */
    public static boolean setPermissions(String permission, String dirpath) {
        // Convert the symbolic permission string into an octal mode
        int mode = 0;
        // A lowercase s or t adds both the special bit and the execute bit. A capital S or T adds
        // only the special bit. For example, rwsr-xr-x gives 4000 plus 755, which is 4755.
        if (permission.charAt(8) == 'T' || permission.charAt(8) == 't') mode += 1000;
        if (permission.charAt(5) == 'S' || permission.charAt(5) == 's') mode += 2000;
        if (permission.charAt(2) == 'S' || permission.charAt(2) == 's') mode += 4000;
        // Each octal digit is built as a decimal place, so %d prints it as an octal mode.
        // rwxr-xr-x gives 400+200+100+40+10+4+1 = 755.
        if (permission.charAt(0) != '-') mode += 400;
        if (permission.charAt(1) != '-') mode += 200;
        if (permission.charAt(2) != '-' && permission.charAt(2) != 'S')
            mode += 100;
        if (permission.charAt(3) != '-') mode += 40;
        if (permission.charAt(4) != '-') mode += 20;
        if (permission.charAt(5) != '-' && permission.charAt(5) != 'S')
            mode += 10;
        if (permission.charAt(6) != '-') mode += 4;
        if (permission.charAt(7) != '-') mode += 2;
        if (permission.charAt(8) != '-' && permission.charAt(8) != 'T')
            mode += 1;

        boolean success = false;
        Object args[] = {mode, shellQuote(dirpath)};
        try {
            // Any exception from the remounts or the chmod lands in the catch and yields false. If
            // the chmod throws, the read-only remount after it is never run.
            RootTools.remount(dirpath, "rw");
            if (RootTools.isBusyboxAvailable())
                LinuxShell.executeRoot(String.format("busybox chmod %d %s", args));
            else LinuxShell.executeRoot(String.format("chmod %d %s", args));
            RootTools.remount(dirpath, "ro");
            success = true;
        } catch (Exception e) {
            success = false;
        }

        return success;
    }


    /**
     * Returns folders first, then files, each group sorted by name ignoring case. Names starting
     * with a dot are dropped unless showhidden is set. Null is returned when the directory cannot
     * be listed or the root listing fails.
     */
    public static ArrayList<File> getFileList(String path, boolean runAtRoot, boolean showhidden) {
        ArrayList<File> fileList = new ArrayList<>();
        ArrayList<File> folderList = new ArrayList<>();
        ArrayList<File> fileFolderList = new ArrayList<>();
        File mfile = new File(path);
        // Java's own listing is used when root is not requested or the app can read the directory
        // itself. Otherwise a root shell produces the listing.
        if (!runAtRoot || mfile.canRead()) {
            File base = new File(path);
            File[] files = base.listFiles();
            // listFiles gives null for a path that is not a directory or on an I/O error, and the
            // caller then receives null rather than an empty list.
            if (files == null) {
                return null;
            } else {
                for (File file : files) {
                    if (file.isDirectory()) {
                        if (file.getName().startsWith(".")) {
                            if (showhidden) {
                                folderList.add(file);
                            }
                        } else {
                            folderList.add(file);
                        }
                    } else {
                        if (file.getName().startsWith(".")) {
                            if (showhidden) {
                                fileList.add(file);
                            }
                        } else {
                            fileList.add(file);
                        }
                    }
                }
            }
        } else {
            try {
                if (Build.VERSION.SDK_INT<Build.VERSION_CODES.N) {
                    // Before Android N, a shell loop prints each entry as "d <path>" or "f
                    // <path>". Setting IFS to a newline keeps names with spaces whole, and
                    // substring(2) strips the two-character tag, so "d /data/app" becomes
                    // /data/app.
                    BufferedReader bufferedReader = LinuxShell.executeRoot("IFS='\n';CURDIR='" + LinuxShell.getCmdPath(path) + "';" +
                            "for i in `ls $CURDIR`; " +
                            "do if [ -d $CURDIR/$i ]; then echo \"d $CURDIR/$i\";" +
                            "else echo \"f $CURDIR/$i\"; fi; done");
                    // A null reader means the root command could not be run.
                    if (bufferedReader == null)
                        return null;
                    String curLine;
                    while ((curLine = bufferedReader.readLine()) != null) {
                        File f = new File(curLine.substring(2));
                        if (curLine.startsWith("d")) {
                            if (f.getName().startsWith(".")) {
                                if (showhidden) {
                                    folderList.add(f);
                                }
                            } else {
                                folderList.add(f);
                            }
                        } else {
                            if (f.getName().startsWith(".")) {
                                if (showhidden) {
                                    fileList.add(f);
                                }
                            } else {
                                fileList.add(f);
                            }
                        }
                    }
                }else{
                    // From Android N on, the entries come from RootCommands and all of them go
                    // into fileList. Directories are therefore sorted together with files instead
                    // of being placed first.
                    ArrayList<String> filesRoot=RootCommands.listFiles(path,false);
                    for(int i=0;i<filesRoot.size();i++)
                        fileList.add(new File(filesRoot.get(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
                fileList = new ArrayList<>();
                return null;
            }
        }
        // Compares names only and ignores case, so Apple and apple tie. Because Collections.sort
        // is stable, tied entries keep their listing order.
        Comparator<File> mComparator = new Comparator<File>() {
            @Override
            public int compare(File fl1, File fl2) {
                return fl1.getName().compareToIgnoreCase(fl2.getName());
            }
        };
        Collections.sort(fileList, mComparator);
        Collections.sort(folderList, mComparator);
        ArrayList<File> list = fileFolderList;
        for (File f : folderList) {
            list.add(f);
        }
        for (File f : fileList) {
            list.add(f);
        }
        return list;
    }


    /**
     * Uses the same remount, command, remount sequence as setPermissions, running chown through
     * busybox when RootTools finds it. The owner is quoted so it reaches chown as a single
     * argument.
     */
    public static boolean setOwner(String owner, String filepath) {
        boolean success = false;
        try {
            RootTools.remount(filepath, "rw");
            if (RootTools.isBusyboxAvailable()) {
                LinuxShell.executeRoot("busybox chown " + shellQuote(owner) + " " + shellQuote(filepath));
            } else {
                LinuxShell.executeRoot("chown " + shellQuote(owner) + " " + shellQuote(filepath));
            }
            RootTools.remount(filepath, "ro");
            success = true;
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Same sequence as setOwner, but runs chgrp with the quoted group name.
     */
    public static boolean setGroup(String group, String filepath) {
        boolean success = false;
        try {
            RootTools.remount(filepath, "rw");
            if (RootTools.isBusyboxAvailable()) {
                LinuxShell.executeRoot("busybox chgrp " + shellQuote(group) + " " + shellQuote(filepath));
            } else {
                LinuxShell.executeRoot("chgrp " + shellQuote(group) + " " + shellQuote(filepath));
            }
            RootTools.remount(filepath, "ro");
            success = true;
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Before Android N, runs busybox and reads its output up to the first line that contains a
     * digit. It returns true whenever the command starts and its output is read without an
     * exception, and false only when an exception occurs. From N on, it checks known install
     * folders instead.
     */
    public static boolean isBusyBoxAvailable() {
        boolean isBusybox=false;
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N){
            try{
                Process p=Runtime.getRuntime().exec("busybox");
                Scanner in=new Scanner(p.getInputStream());
                // Read output until a line containing a digit (the version) is found
                lines: while(in.hasNextLine()){
                    char[] n=in.nextLine().toCharArray();
                    for(char c:n){
                        if(Character.isDigit(c)){
                            // The labelled break leaves both the character loop and the line loop
                            // at the first digit.
                            break lines;
                        }
                    }
                }
                in.close();
                p.destroy();
                return true;
            }catch(Exception e){
            }
        }
        else
            isBusybox= isBusyBoxAvailableNougat();
        return isBusybox;
    }

    /**
     * Reports true if a file named busybox exists in any of the twelve listed folders. The loop
     * bound 11 is the last index of places, and the scan keeps going after a match.
     */
    public static boolean isBusyBoxAvailableNougat()
    {
        boolean found = false;
        if (!found) {
            String[] places = { "/sbin/", "/system/sbin/", "/vendor/bin/", "/data/local/xbin/", "/data/local/bin/",
                    "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/", "/system/xbin/", "/system/bin/", "/su/bin/", "/su/xbin/"};
            for (int i=0; i<=11; i++) {
                File suFile = new File(places[i] + "busybox");
                if (suFile.exists()) {
                    found = true;
                }
            }
        }
        return found;
    }


    public static boolean busyboxCheck() {
        // busyboxCheck, rootCheck and isAccessGiven each overwrite their public flag with a fresh
        // RootTools result and return it. Each flag therefore holds whatever the last call found.
        isBusyBox = RootTools.isBusyboxAvailable();
        return isBusyBox;
    }

    public static boolean rootCheck() {
        isRoot = RootTools.isRootAvailable();
        return isRoot;
    }

    public static boolean isAccessGiven() {
        isAccessGiven = RootTools.isAccessGiven();
        return isAccessGiven;
    }

    public static boolean isDeviceRooted() {
        // Short-circuits on the first positive check: test-keys build tags, a known su or
        // Superuser file, which finding su, or findBinary locating su.
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3() || checkRootMethod4();
    }

    private static boolean checkRootMethod1() {
        String buildTags = Build.TAGS;
        // Null build tags count as not rooted.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean checkRootMethod2() {
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
                "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /**
     * Runs which su by its full path, and any output line means su was found. If which is absent,
     * exec throws and the result is false. The finally block destroys the process on every path.
     */
    private static boolean checkRootMethod3() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) return true;
            else return false;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }
    /**
     * Checks the eight listed folders for an entry named binaryName and stops at the first match.
     * Only exists() is tested, so a directory with that name also counts.
     */
    public static boolean findBinary(String binaryName) {
        boolean found = false;
        if (!found) {
            String[] places = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
                    "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
            for (String where : places) {
                if ( new File( where + binaryName ).exists() ) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }
    private static boolean checkRootMethod4() {
        return findBinary("su");
    }

}
