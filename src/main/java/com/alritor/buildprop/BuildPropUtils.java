/*
 * Edits the device's /system/build.prop through a root shell and RootTools. An edit first copies
 * the live file to a temp file on external storage that the app can write to. It loads that file
 * with java.util.Properties, changes or adds one key and stores it back. It then strips
 * backslashes into a second file and copies that file into /system with mode 644, after moving the
 * old one aside. The class also backs up and restores build.prop and lists known tweak keys with
 * titles and help text. Failures are printed rather than thrown, except from replaceInFile.
 */
package com.alritor.buildprop;

import android.os.Environment;

import com.stericson.RootTools.RootTools;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * All members are static; the only shared state is the four path fields, which every method reads.
 */
public class BuildPropUtils {

	/**
	 * Output of replaceInFile and the source that transferFileToSystem copies into /system. The
	 * path is built once, when the class loads, from the external storage root at that moment.
	 */
	private static String propReplaceFile = android.os.Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/propreplace.txt";
	/**
	 * Destination for every write and restore of the live property file.
	 */
	private static String BuildpropLocation = "/system/build.prop";

	/**
	 * Only changes a key that already exists. For an absent key nothing is changed, but the store,
	 * strip and transfer cycle still runs and rewrites /system/build.prop. If the temp file cannot
	 * be loaded, it returns before /system is touched.
	 */
	public static void setProp(String prop, String value) {
		Properties build_prop = new Properties();
		// Must run first: it refreshes the temp copy from the live file, so the edit starts from
		// current contents rather than from a previous call's leftovers.
		createTempFile();
		try {
			FileInputStream fs = new FileInputStream(
					new File(tempFile));
			build_prop.load(fs);
			fs.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// Keys are compared as exact strings, so "ro.foo" and "ro.foo " are different keys.
		if (build_prop.containsKey(prop)) {
			build_prop.setProperty(prop, value);
		}
		try {
			FileOutputStream out = new FileOutputStream(
					new File(tempFile));
			// store escapes characters such as ':' and '=' with backslashes, writes a timestamp
			// comment line and emits keys in the Properties table's own order. Comment lines
			// skipped by load are not written back, so the rewritten build.prop loses its original
			// comments and line order.
			build_prop.store(out, null);
			out.close();
			// replaceInFile writes the cleaned text to propReplaceFile, and transferFileToSystem
			// copies that file rather than the temp file, so the two calls must stay in this
			// order.
			replaceInFile(new File(
					tempFile));
			transferFileToSystem();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns -1 and leaves /system untouched when the temp file cannot be loaded or the key is
	 * already present; otherwise returns 0. Example: adding "debug.sf.hw"="1" to a file without it
	 * returns 0, and a second identical call returns -1. A write failure after the key was added
	 * still yields 0, because the catch only prints.
	 */
	public static int addProp(String prop, String value) {
		Properties build_prop = new Properties();
		int result = 0;
		createTempFile();
		try {
			FileInputStream fs = new FileInputStream(
					new File(tempFile));
			build_prop.load(fs);
			fs.close();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		if (build_prop.containsKey(prop)) {
			result = -1;
		} else {
			build_prop.setProperty(prop, value);
			result = 0;
			try {
				FileOutputStream out = new FileOutputStream(
						new File(tempFile));
				build_prop.store(out, null);
				out.close();
				replaceInFile(new File(
						tempFile));
				transferFileToSystem();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Keeps one su shell open and interleaves RootTools calls with commands written to it. Reading
	 * one byte of the shell's output blocks until an echo's newline arrives, which serves as a
	 * barrier between steps. The previous build.prop ends up as build.prop.bak on external
	 * storage, replaced by mv -f on each call.
	 */
	public static void transferFileToSystem() {
		Process process = null;
		DataOutputStream os = null;
		try {
			String command = "mv -f /system/build.prop "
					+ Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/build.prop.bak\n";
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			// /system must be writable before the mv, which removes the file from it.
			RootTools.remount("/system/", "rw");
			os.writeBytes(command + "echo\n");
			os.flush();
			process.getInputStream().read(); // the echo's line: the mv has run
			// Runs only after the first barrier, so the old file has already been moved away and
			// the target name is free.
			RootTools.copyFile(propReplaceFile, BuildpropLocation, false, false);
			os.writeBytes("chmod 644 " + BuildpropLocation + "\necho\n");
			os.flush();
			process.getInputStream().read(); // the chmod has run before /system goes read-only
			RootTools.remount("/system/", "ro");
			os.writeBytes("exit\n");
			os.flush();
			// Blocks until the shell has read "exit" and ended, so the method returns only after
			// every queued command has run.
			process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				process.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// Removes the backslashes that Properties.store adds when escaping
	public static void replaceInFile(File file) throws IOException {

		String newLine = "";

		// Output always goes to propReplaceFile, whatever file is passed in, and FileWriter
		// truncates any earlier contents.
		File tmpFile = new File(propReplaceFile);
		FileWriter fw = new FileWriter(tmpFile);
		FileReader fr = new FileReader(file);
		BufferedReader br = new BufferedReader(fr);

		// ready() stays true while unread characters remain, so an empty input yields an empty
		// output file.
		while (br.ready()) {

			// The Java literal "\\\\" is the regex \\, which matches one backslash; every
			// backslash on the line is removed. For example, "ro.x=a\:b" becomes "ro.x=a:b". Each
			// line is written with "\n", whatever separator the input used.
			newLine = br.readLine().replaceAll("\\\\", "");

			fw.write(newLine + "\n");
		}

		fw.close();
		br.close();
		fr.close();

	}

	/**
	 * Temp copy that createTempFile fills and that setProp and addProp load and store. Although it
	 * is declared after the methods, static initializers run in textual order at class load,
	 * before any method can run.
	 */
	private static String tempFile = android.os.Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/buildprop.tmp";

	/**
	 * Copies the live build.prop to the temp path, then runs chmod 777 on the copy through su, so
	 * the app's own process can read and overwrite it. Failures are only printed; callers then
	 * load whatever temp file exists, or get an IOException if there is none.
	 */
	private static void createTempFile() {

		Process process = null;
		DataOutputStream os = null;
		try {
			RootTools.remount("/system/", "rw");
			RootTools.copyFile("/system/build.prop", Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/buildprop.tmp", false, true);
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes("chmod 777 "
					+ Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/buildprop.tmp\n");
			// The chmod command is only written to the stream here; the flush two lines below
			// sends it, and waitFor makes sure it has run before the method returns.
			RootTools.remount("/system/", "ro");
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				process.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Reassigns the same path the field initializer already set.
		tempFile = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/buildprop.tmp";
	}

	/**
	 * Directory for BackupPropFile; it is hidden because its name starts with a dot.
	 */
	private static String BackupLocation = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/.UltraExplorer/Buildprop/";

	/**
	 * Creates the backup directory tree when it is missing, then copies the live file to a fixed
	 * name, so each call replaces the previous backup.
	 */
	public static void BackupPropFile() {
		if (!new File(BackupLocation).exists()) {
			new File(BackupLocation).mkdirs();
		}
		File Data = new File(BackupLocation + "buildprop" + ".bak");

		Process process = null;
		DataOutputStream os = null;
		try {
			RootTools.remount("/system/", "rw");
			RootTools.copyFile("/system/build.prop",
					Data.getAbsolutePath(), false, true);
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			// The path is quoted so that spaces in it stay within one chmod argument.
			os.writeBytes("chmod 777 '" + Data.getAbsolutePath() + "'\n");
			RootTools.remount("/system/", "ro");

			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				process.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Writes every command to the shell before flushing; the shell runs them in order, and waitFor
	 * returns once "exit" is reached. The remount uses the mount command with a fixed block device
	 * and filesystem type rather than RootTools. The live file is renamed to build.prop.bak inside
	 * /system itself. A null path becomes the literal text "null".
	 */
	public static void RestoreBackupFile(String file) {
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes("mount -o remount,rw -t yaffs2 /dev/block/mtdblock4 /system\n");
			os.writeBytes("mv -f /system/build.prop /system/build.prop.bak\n");
			// Escape single quotes so the path stays one shell argument
			os.writeBytes("busybox cp -f '"
					+ String.valueOf(file).replace("'", "'\\''") + "' "
					+ BuildpropLocation + "\n");
			// Mode 644 gives the owner read and write access and everyone else read access.
			os.writeBytes("chmod 644 " + BuildpropLocation + "\n");
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				process.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Builds a new list on every call, so callers may change the returned list without affecting
	 * later calls. Entries keep their insertion order and none are filtered out, so a key added
	 * twice, such as ro.config.ringtone, appears twice in the result.
	 */
	public static ArrayList<Tweaks> getTweaksList() {
		ArrayList<Tweaks> list = new ArrayList<Tweaks>();
		ArrayList<Tweaks> ultradefault = new ArrayList<Tweaks>();

		// Ultra Explorer tweaks
		ultradefault.add(new Tweaks("dalvik.vm.heapstartsize",
				"Minimum heap Size",
				"This controls the smallest amount of memory given to a single application"));
		ultradefault
				.add(new Tweaks ("dalvik.vm.heapgrowthlimit",
						"heap Size of an App",
						"It limits how large an Android application's heap can get."));
		ultradefault
				.add(new Tweaks ("dalvik.vm.heapsize",
						"Maximum heap Size",
						"It defines an absolute maximum for the heap size for an application. Increasing it might improve game performance in some devices."));
		ultradefault
				.add(new Tweaks ("debug.sf.hw",
						"Debug SurfaceFlinger Hardware",
						"Set it to 1 to enable GPU Hardware Acceleration"));
		ultradefault
				.add(new Tweaks (
						 "ro.build.version.release",
						"Android Version on Phone",
						"Change this value to change the Version which is displayed in Android Settings"));
		ultradefault.add(new Tweaks ("ro.product.device",
				"Device Name", "Your Device Name for eg HTC One"));
		ultradefault
				.add(new Tweaks ("ro.sf.lcd_density",
						"Pixels per inch on your Android Device",
						" The smaller you set it the smaller apps, icons and fonts will be. But be careful if you set it to low apps can crash! Also you can\ufffdt set it higher than the default value!"));
		ultradefault
				.add(new Tweaks ("ro.lcd_min_brightness",
						"Minimum Brightness level",
						"Increse or decrease to set the minimum brightness level for your screen"));
		ultradefault
				.add(new Tweaks ("ro.config.ringtone",
						"Default Ringtone", "Default Ringtone for your device"));
		ultradefault
				.add(new Tweaks ("ro.config.notification_sound",
						"Default Notification Sound",
						"Default notification sound for your device"));
		ultradefault.add(new Tweaks (
				"ro.config.alarm_alert", "Default alarm ",
				"Default alarm alert for your device"));
		ultradefault.add(new Tweaks (
				"ro.config.media_sound", "DefaultMedia Sound",
				"Default Media Sound for your device"));
		ultradefault.add(new Tweaks ("video.accelerate.hw",
				"Video Acceleration",
				"Set it to 1 to enable Video Hardware Acceleration"));
		ultradefault
				.add(new Tweaks ("ro.max.fling_velocity",
						"Maximum Scrolling Speed",
						"Increase it to improve Scrolling Performance. Suggested value is 12000"));
		ultradefault
				.add(new Tweaks ("ro.min.fling_velocity",
						"Minimum Scrolling Speed",
						"Minimum Scrolling speed. Suggested value is 8000"));
		ultradefault
				.add(new Tweaks ("ro.ril.disable.power.collapse",
						"Enable power Saver",
						"Setting it to 1 might improve battery performance"));
		ultradefault
				.add(new Tweaks ("pm.sleep_mode",
						"Enable sleep mode",
						"Setting it to 1 might improve battery performance"));
		ultradefault
				.add(new Tweaks ("windowsmgr.max_events_per_sec",
						"Frames per Second",
						"Suggested value is 60. Can be increased to higher values"));
		ultradefault
				.add(new Tweaks ("wifi.supplicant_scan_interval",
						"Wifi Check Interval",
						"Time Interval between every Wifi Check. Suggested value is 180 for improving battery performance"));
		ultradefault.add(new Tweaks (
				"debug.sf.nobootanimation", "Bootanimation",
				"Set it to 1 to Disable boot animation"));
		ultradefault
				.add(new Tweaks ("persist.adb.notify",
						"USB Debugging notification",
						"Set it to 0 to disable USB Debugging icon from Status Bar."));
		ultradefault
				.add(new Tweaks ("ro.telephony.call_ring.delay",
						"Ring Delay",
						"Set to 0 to make the phone ring faster when dialing out"));
		ultradefault.add(new Tweaks (
				"ro.media.enc.jpeg.quality", "Image Quality",
				"Settting to 100 improves the quality of jpg images"));
		ultradefault.add(new Tweaks (
				"ro.media.enc.hprof.vid.bps", "Video Quality",
				"Settting to 8000000 improves the recording quality of pics and videos"));
		ultradefault.add(new Tweaks (
				"persist.sys.purgeable_assets", "Android assets",
				"Set 1 for Fast Reboot"));
		ultradefault
				.add(new Tweaks ("windowsmgr.support_rotation_270",
						"Screen Rotattion",
						"Set it 'true' to allow Screen rotation in 270 degree"));
		ultradefault
				.add(new Tweaks ("ro.HOME_APP_ADJ",
						"Launcher Tweak",
						"Set 1 to so that launcher remains in memory"));
		ultradefault
				.add(new Tweaks ("persist.sys.usb.config",
						"MTP Mode", "Enable MTP mode in device, set it to mtp"));
		ultradefault
				.add(new Tweaks ("persist.service.lgospd.enable",
						"Liquid Smooth UI 1",
						"Improve UI performance, set to 0"));
		ultradefault
				.add(new Tweaks ("persist.service.pcsync.enable",
						"Liquid Smooth UI 2",
						"Improve UI performance, set to 0"));
		ultradefault
				.add(new Tweaks ("ro.config.vc_call_steps",
						"Volume steps in call",
						"Increase Volume steps in call, use 20"));
		ultradefault
				.add(new Tweaks ("ro.config.ringtone",
						"Default Ringtone", "Default Ringtone for your device"));
		ultradefault
				.add(new Tweaks ("ro.config.notification_sound",
						"Default Notification Sound",
						"Default notification sound for your device"));
		ultradefault.add(new Tweaks (
				"ro.config.alarm_alert", "Default alarm ",
				"Default alarm alert for your device"));
		ultradefault.add(new Tweaks (
				"ro.config.media_sound", "DefaultMedia Sound",
				"Default Media Sound for your device"));
		ultradefault.add(new Tweaks ("video.accelerate.hw",
				"Video Acceleration",
				"Set it to 1 to enable Video Hardware Acceleration"));
		ultradefault
				.add(new Tweaks ("ro.ril.disable.power.collapse",
						"Enable power Saver",
						"Setting it to 1 might improve battery performance"));
		ultradefault
				.add(new Tweaks ("pm.sleep_mode",
						"Enable sleep mode",
						"Setting it to 1 might improve battery performance"));
		// This second entry for the same key carries different help text from the first one above,
		// and both are returned.
		ultradefault
				.add(new Tweaks ("windowsmgr.max_events_per_sec",
						"Frames per Second",
						"Suggested value is 90 for UI performance"));
		ultradefault
				.add(new Tweaks ("wifi.supplicant_scan_interval",
						"Wifi Check Interval",
						"Time Interval between every Wifi Check. Suggested value is 180 for improving battery performance"));
		ultradefault.add(new Tweaks (
				"debug.sf.nobootanimation", "Bootanimation",
				"Set it to 1 to Disable boot animation"));
		ultradefault
				.add(new Tweaks ("persist.adb.notify",
						"USB Debugging notification",
						"Set it to 0 to disable USB Debugging icon from Status Bar."));
		ultradefault
				.add(new Tweaks ("ro.telephony.call_ring.delay",
						"Ring Delay 1",
						"Set to 0 to make the phone ring faster when dialing out"));
		ultradefault.add(new Tweaks ("ring.delay",
				"Ring Delay 2",
				"Set to 0 to make the phone ring faster when dialing out"));
		ultradefault.add(new Tweaks (
				"lockscreen.rot_override", "Lockscreen rotate",
				"Enable lockscreen rotate"));
		ultradefault.add(new Tweaks (
				"log.tag.launcher_force_rotate", "Launcher screen rotate",
				"Enable launcher screen rotate"));
		ultradefault.add(new Tweaks (
				"ro.media.enc.jpeg.quality", "Image Quality",
				"Settting to 100 improves the quality of jpg images"));
		ultradefault.add(new Tweaks (
				"ro.media.enc.hprof.vid.bps", "Video Quality",
				"Settting to 8000000 improves the recording quality of pics and videos"));
		ultradefault
				.add(new Tweaks ("windowsmgr.support_rotation_270",
						"Screen Rotattion",
						"Set it 'true' to allow Screen rotation in 270 degree"));
		ultradefault
				.add(new Tweaks ("ro.HOME_APP_ADJ",
						"Launcher Tweak",
						"Set 1 to so that launcher remains in memory"));
		ultradefault
				.add(new Tweaks ("ro.config.hw_menu_unlockscreen",
						"Enable Unlock by Menu",
						"Set to true to enable the menu button to unlock the device"));
		ultradefault
				.add(new Tweaks ("ro.ril.gprsclass",
						"Data Tweak",
						"Setting it to 12 might improve 3G Speeds"));
		ultradefault
				.add(new Tweaks ("ro.ril.hep",
						"Data Tweak 1",
						"Set it to 0 to improve 3G Speeds"));
		ultradefault
				.add(new Tweaks ("ro.ril.hsxpa",
						"Data Tweak 2",
						"Set it to 2 to improve 3G Speeds"));
		ultradefault.add(new Tweaks ("ro.ril.enable.dtm",
				"Data Tweak 3 ", "Set it to 1 to improve 3G Speeds"));
		ultradefault
				.add(new Tweaks ("ro.ril.hsdpa.category",
						"Data Tweak 4", "Set it to 8 to improve 3G Speeds"));
		ultradefault
				.add(new Tweaks ("ro.ril.enable.3g.prefix",
						"Data Tweak 5", "Set it to 1 to improve 3G Speeds"));
		ultradefault
				.add(new Tweaks ("ro.ril.htcmaskw1.bitmask",
						"Data Tweak 6", "Set it to 4294967295 to improve 3G Speeds"));
		ultradefault
				.add(new Tweaks ("ro.ril.htcmaskw1",
						"Data Tweak 7", "Set it to 14449 to improve 3G Speeds"));
		ultradefault
				.add(new Tweaks ("ro.ril.hsupa.category",
						"Data Tweak 8", "Set it to 6 to improve 3G Speeds"));
		ultradefault
				.add(new Tweaks ("ro.ril.enable.a53",
						"Data Tweak 9", "Set it to 1 to improve 3G Speeds"));
		ultradefault
				.add(new Tweaks ("ro.config.hw_fast_dormancy",
						"Fast Dormancy", "Set it to 1 to enable Fast Dormancy"));
		ultradefault.add(new Tweaks (
				"ro.ril.enable.amr.wideband", "Improve Speech Quality",
				"Set it to 1 to improve speech quality"));
		ultradefault
				.add(new Tweaks ("ro.kernel.checkjni",
						"Kernel Tweak 1",
						"Set it to 0 for performance improvements"));
		ultradefault
				.add(new Tweaks ("ro.kernel.android.checkjni",
						"Kernel Tweak 2",
						"Set it to 0 for performance improvements"));
		ultradefault
				.add(new Tweaks ("ro.vold.umsdirtyratio",
						"Performance Tweak 2",
						"Might improve Performance"));
		ultradefault
				.add(new Tweaks ("dalvik.vm.verify-bytecode",
						"RAM Optimization",
						"Setting false might improve RAM Performance by disabling verify bytecode "));
		ultradefault
				.add(new Tweaks ("ro.com.android.dataroaming",
						"Data Roaming", "Disable Data roaming by setting false"));
		ultradefault.add(new Tweaks (
				"media.stagefright.enable-player", "Streaming Tweak 1",
				"Setting true might improve Video Streaming"));
		ultradefault.add(new Tweaks (
				"media.stagefright.enable-meta", "Streaming Tweak 2",
				"Setting true might improve Video Streaming"));
		ultradefault.add(new Tweaks (
				"media.stagefright.enable-scan", "Streaming Tweak 3",
				"Setting true might improve Video Streaming"));
		ultradefault.add(new Tweaks (
				"media.stagefright.enable-http", "Streaming Tweak 4",
				"Setting true might improve Video Streaming"));
		ultradefault.add(new Tweaks (
				"media.stagefright.enable-aac", "Streaming Tweak 5",
				"Setting true might improve Video Streaming"));
		ultradefault.add(new Tweaks (
				"media.stagefright.enable-qcp", "Streaming Tweak 6",
				"Setting true might improve Video Streaming"));
		ultradefault.add(new Tweaks (
				"media.stagefright.enable-record", "Streaming Tweak 7",
				"Setting true Might improve Video Streaming"));
		ultradefault.add(new Tweaks ("hw3d.force",
				"Force 3D Rendering", "Set 1 to force 3d Rendering"));

		// Only ultradefault is copied into list, so the result holds exactly the entries added
		// above.
		list.addAll(ultradefault);
		return list;
	}

	/**
	 * Holds a property key, a display title and help text. The fields are assigned only in the
	 * constructor and have no setters, so they do not change after construction.
	 */
	public final static class Tweaks {
		private String tweakname;
		private String tweaktitle;
		private String tweakcomment;

		public Tweaks(String name, String title, String cmt) {
			tweakname = name;
			tweaktitle = title;
			tweakcomment = cmt;
		}

		public final String tweak() {
			return tweakname;
		}

		public final String title() {
			return tweaktitle;
		}

		public final String comment() {
			return tweakcomment;
		}
	}
}
