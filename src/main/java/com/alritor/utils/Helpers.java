package com.alritor.utils;

import com.alritor.filebrowserlite.CMDProcessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class Helpers implements Constants {

    /** The first line of the file at path, or null when it cannot be read. */
    public static String readOneLine(String path) {
        try {
            BufferedReader br = new BufferedReader(new FileReader(path), 512);
            try {
                return br.readLine();
            } finally {
                br.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** The active scheduler (the bracketed word) of the first scheduler node present, else null. */
    public static String getIOScheduler() {
        for (String path : IO_SCHEDULER_PATH) {
            if (!new File(path).exists()) continue;
            String line = readOneLine(path);
            if (line == null) return null;
            int start = line.indexOf('[');
            int end = line.indexOf(']');
            return (start >= 0 && end > start) ? line.substring(start + 1, end) : null;
        }
        return null;
    }

    /** The number of cpuN folders under /sys/devices/system/cpu. */
    public static int getNumOfCpus() {
        String[] names = new File("/sys/devices/system/cpu").list();
        int count = 0;
        if (names != null) {
            for (String name : names) {
                if (name.matches("cpu[0-9]+")) count++;
            }
        }
        return count;
    }

    public static String fastcharge_path() {
        String path = "/sys/kernel/fast_charge/force_fast_charge";
        return new File(path).exists() ? path : null;
    }

    public static String bln_path() {
        String[] paths = {"/sys/class/misc/backlightnotification/enabled",
                "/sys/class/misc/notification/notification_enabled"};
        for (String path : paths) {
            if (new File(path).exists()) return path;
        }
        return null;
    }

    /** Runs the script in one root shell and waits for it; true when it exits with 0. */
    public static boolean shExec(StringBuilder s) {
        return new CMDProcessor().su.runWaitFor(s.toString());
    }
}
