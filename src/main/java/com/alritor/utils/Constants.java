package com.alritor.utils;

import android.os.Environment;

public interface Constants {

    // Block devices' I/O scheduler and read-ahead nodes
    String[] IO_SCHEDULER_PATH = {
            "/sys/block/mmcblk0/queue/scheduler",
            "/sys/block/mmcblk1/queue/scheduler"};
    String[] READ_AHEAD_PATH = {
            "/sys/block/mmcblk0/queue/read_ahead_kb",
            "/sys/block/mmcblk1/queue/read_ahead_kb"};

    // Licence markers on external storage. The pro file is none of the files trialInitialize creates.
    String APP_PRO_VERSION_NONROOT_FILE = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/.UltraExplorer/.pro_version";
    String APP_TRIAL_VERSION_NONROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/.UltraExplorer/.trial";
    String APP_TRIAL_VERSION_NONROOT_FILE = APP_TRIAL_VERSION_NONROOT + "/.trial_activated";
}
