// Stand-in for RootTools (com.stericson.RootTools), the root helper library the app calls. It runs
// the same jobs through this machine's `su`; only the members the app calls are here.
package com.stericson.RootTools;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;

public class RootTools {

	private static String quote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}

	/** Runs script in a root shell and waits; returns its standard output, or null when it failed. */
	private static String su(String script) {
		try {
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(script + "\nexit\n");
			os.flush();
			os.close();
			StringBuilder out = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = br.readLine()) != null) out.append(line).append('\n');
			br.close();
			return process.waitFor() == 0 ? out.toString() : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Remounts the partition mounted at path as "rw" or "ro". Only a path that is a mount point of
	 * its own (as /system is on a device) is remounted; a folder inside a larger file system (as
	 * the stand-in's /system is here) has no partition of its own, and the call returns true.
	 */
	public static boolean remount(String path, String mode) {
		String target = new File(path).getAbsolutePath();
		try {
			BufferedReader br = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			boolean mountPoint = false;
			while ((line = br.readLine()) != null) {
				String[] f = line.split(" ");
				if (f.length > 1 && f[1].equals(target)) mountPoint = true;
			}
			br.close();
			if (!mountPoint || "/".equals(target)) return true;
		} catch (Exception e) {
			return false;
		}
		return su("mount -o remount," + mode + " " + quote(target)) != null;
	}

	/** Copies source to destination (a file or a folder) as root. */
	public static boolean copyFile(String source, String destination, boolean remountAsRw,
			boolean preserveFileAttributes) {
		if (remountAsRw) remount(destination, "rw");
		boolean done = su("cp -f" + (preserveFileAttributes ? "p " : " ") + quote(source) + " "
				+ quote(destination)) != null;
		if (remountAsRw) remount(destination, "ro");
		return done;
	}

	public static boolean isBusyboxAvailable() {
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "busybox", "true" });
			return process.waitFor() == 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** True when an su binary is on the PATH. */
	public static boolean isRootAvailable() {
		String path = System.getenv("PATH");
		if (path == null) return false;
		for (String dir : path.split(File.pathSeparator)) {
			if (new File(dir, "su").canExecute()) return true;
		}
		return false;
	}

	/** True when a root shell answers with uid 0. */
	public static boolean isAccessGiven() {
		String out = su("id");
		return out != null && out.contains("uid=0");
	}

	/** The stand-in device cannot restart: the request is logged. */
	public static void restartAndroid() {
		Log.i("RootTools", "restartAndroid: restart requested");
	}
}
