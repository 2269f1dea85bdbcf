/*
 * Reapplies saved kernel tuning settings each time the service gets a start command.
 * onStartCommand launches a BootWorker. Its doInBackground reads the default SharedPreferences,
 * appends one busybox echo line per setting to a StringBuilder, and hands the whole script to
 * Helpers.shExec in one call. Most blocks first check that their sysfs node exists. Value settings
 * are gated by a boolean preference, while the dynamic fsync, touch light and backlight
 * notification toggles write 1 or 0 whenever their node is present. After the script call returns,
 * onPostExecute sets the static servicesStarted flag and stops the service.
 */
package com.alritor.performance.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.alritor.utils.Constants;
import com.alritor.utils.Helpers;

import java.io.File;

public class BootService extends Service implements Constants {

    /**
     * Static, so other code can read it without a reference to the service; it is set only in
     * onPostExecute, after the script call has returned, and nothing here resets it.
     */
    public static boolean servicesStarted=false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // commands.
        return null;
    }

    /**
     * Builds and runs the settings script off the main thread, then calls the enclosing service's
     * stopSelf, so it must be created by a running BootService.
     */
    class BootWorker extends AsyncTask<Void, Void, Void> {

        /**
         * Used only to open the default SharedPreferences; onStartCommand passes the service
         * itself.
         */
        Context context;

        public BootWorker(Context ctx) {
            context = ctx;

        }

        protected Void doInBackground(Void... params) {

            // Build a root shell script from the saved preferences and run it
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);


            StringBuilder sb = new StringBuilder();


            Helpers.fastcharge_path();
            // A null result makes the backlight notification block below write nothing.
            String BLN_PATH = Helpers.bln_path();

            // pref_cpu CPU
            if (preferences.getBoolean("cpu_sob", false)) {
                // Each saved value falls back to the current cpu0 node contents, so a missing
                // preference copies what cpu0 already has onto every core.
                String maxfreq = preferences.getString(
                        "pref_max_cpu", Helpers.readOneLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq"));
                String minfreq = preferences.getString(
                        "pref_min_cpu", Helpers.readOneLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq"));
                String gov = preferences.getString("pref_gov",
                        Helpers.readOneLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor"));
                String io = preferences.getString("pref_io", Helpers.getIOScheduler());
                // When this node exists, the max frequency is also written to it after the
                // per-core loop.
                boolean mIsTegra3 = new File("/sys/module/cpu_tegra/parameters/cpu_user_cap").exists();

                // The cpu0 path is rewritten per core index, so for i = 2 it becomes
                // /sys/devices/system/cpu/cpu2/cpufreq/scaling_max_freq; each core gets max, then
                // min, then governor, in that order.
                for (int i = 0; i < Helpers.getNumOfCpus(); i++) {
                    sb.append("busybox echo " + maxfreq + " > "
                            + "/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq".replace("cpu0", "cpu" + i) + " \n");
                    sb.append("busybox echo " + minfreq + " > "
                            + "/sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq".replace("cpu0", "cpu" + i) + " \n");
                    sb.append("busybox echo " + gov + " > "
                            + "/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor".replace("cpu0", "cpu" + i)
                            + " \n");
                }

                if (mIsTegra3) {
                    sb.append("busybox echo " + maxfreq + " > /sys/module/cpu_tegra/parameters/cpu_user_cap"
                            + " \n");

                }

                // The same scheduler name goes to every path in IO_SCHEDULER_PATH that exists, and
                // missing paths are skipped rather than getting an echo.
                for (int i = 0; i < IO_SCHEDULER_PATH.length; i++) {
                    if (new File(IO_SCHEDULER_PATH[i]).exists())
                        sb.append("busybox echo " + io + " > " + IO_SCHEDULER_PATH[i] + "\n");
                }
            }

            // pref_read_ahead_boot READ AHEAD
            if (preferences.getBoolean("pref_read_ahead_boot", false)) {
                // The default is the first read-ahead node's current value, which is then copied
                // to every existing node in READ_AHEAD_PATH.
                String valueread_ahead = preferences.getString(
                        "pref_read_ahead", Helpers.readOneLine(READ_AHEAD_PATH[0]));
                for (int i = 0; i < READ_AHEAD_PATH.length; i++) {
                    if (new File(READ_AHEAD_PATH[i]).exists())
                        sb.append("busybox echo " + valueread_ahead + " > "
                                + READ_AHEAD_PATH[i] + "\n");
                }
            }

            // BLX - Battery_Charging_Limit
            if (new File("/sys/class/misc/batterylifeextender/charging_limit").exists())
                if (preferences.getBoolean("blx_sob", false)) {
                    // The node is read only when pref_blx is not saved, and its value is written back
                    // as read.
                    sb.append("busybox echo "
                            + (preferences.contains("pref_blx") ? preferences.getInt("pref_blx", 0)
                            : Helpers
                                    .readOneLine("/sys/class/misc/batterylifeextender/charging_limit"))
                            + " > /sys/class/misc/batterylifeextender/charging_limit \n");
                }

            // DYN_FSYNC
            if (new File("/sys/kernel/dyn_fsync/Dyn_fsync_active").exists()) {
                // This toggle has no separate boot flag: whenever the node exists it is written, 1
                // if pref_dsync is set and 0 otherwise, including when the preference was never
                // saved.
                if (preferences.getBoolean("pref_dsync", false)) {
                    sb.append("busybox echo 1" + " > /sys/kernel/dyn_fsync/Dyn_fsync_active \n");
                } else {
                    sb.append("busybox echo 0" + " > /sys/kernel/dyn_fsync/Dyn_fsync_active \n");
                }
            }

            // BLN_TOUCH_TIMOUT
            if (new File("/sys/class/misc/notification/bl_timeout").exists())
                if (preferences.getBoolean("bltimeout_sob", false)) {
                    // The saved int wins; only when pref_bltimeout is absent is the node read and
                    // parsed as the default, so the node must then hold a plain integer.
                    sb.append("busybox echo "
                            + preferences.getInt(
                            "pref_bltimeout",
                            Integer.parseInt(Helpers
                                    .readOneLine("/sys/class/misc/notification/bl_timeout"))) + " > /sys/class/misc/notification/bl_timeout \n");
                }

            // BL_TOUCH
            if (new File("/sys/class/misc/notification/touchlight_enabled").exists()) {
                // Same rule as the fsync toggle: an existing node always gets 1 or 0.
                if (preferences.getBoolean("pref_bltouch", false)) {
                    sb.append("busybox echo 1" + " > /sys/class/misc/notification/touchlight_enabled \n");
                } else {
                    sb.append("busybox echo 0" + " > /sys/class/misc/notification/touchlight_enabled \n");
                }
            }

            // BACKLIGHT_NOTIFICATION
            if (BLN_PATH != null) {
                if (preferences.getBoolean("pref_bln", false)) {
                    sb.append("busybox echo 1 > " + BLN_PATH + " \n");
                } else {
                    sb.append("busybox echo 0 > " + BLN_PATH + " \n");
                }
            }

            // PHANTOM_KP_FILTER
            if (new File("/sys/class/misc/phantom_kp_filter/home_enabled").exists()
                    && new File("/sys/class/misc/phantom_kp_filter/menuback_enabled").exists()
                    && preferences.getBoolean("pfk_sob", false)) {
                // Runs only when both enable nodes exist and pfk_sob is set. The five numeric
                // nodes are written first, each with its saved int or, failing that, its own
                // current value parsed as an integer; the home and menu/back switches come last.
                sb.append("busybox echo "
                        + preferences.getInt("pref_home_allowed_irq",
                        Integer.parseInt(Helpers
                                .readOneLine("/sys/class/misc/phantom_kp_filter/home_allowed_irqs")))
                        + " > /sys/class/misc/phantom_kp_filter/home_allowed_irqs \n");
                sb.append("busybox echo "
                        + preferences.getInt("pref_home_report_wait",
                        Integer.parseInt(Helpers
                                .readOneLine("/sys/class/misc/phantom_kp_filter/home_report_wait")))
                        + " > /sys/class/misc/phantom_kp_filter/home_report_wait \n");
                sb.append("busybox echo "
                        + preferences.getInt("pref_menuback_interrupt_checks",
                        Integer.parseInt(Helpers
                                .readOneLine("/sys/class/misc/phantom_kp_filter/menuback_interrupt_checks")))
                        + " > /sys/class/misc/phantom_kp_filter/menuback_interrupt_checks \n");
                sb.append("busybox echo "
                        + preferences.getInt("pref_menuback_first_err_wait",
                        Integer.parseInt(Helpers
                                .readOneLine("/sys/class/misc/phantom_kp_filter/menuback_first_err_wait")))
                        + " > /sys/class/misc/phantom_kp_filter/menuback_first_err_wait \n");
                sb.append("busybox echo "
                        + preferences.getInt("pref_menuback_last_err_wait",
                        Integer.parseInt(Helpers
                                .readOneLine("/sys/class/misc/phantom_kp_filter/menuback_last_err_wait")))
                        + " > /sys/class/misc/phantom_kp_filter/menuback_last_err_wait \n");

                if (preferences.getBoolean("pfk_home_on", false)) {
                    sb.append("busybox echo 1 > /sys/class/misc/phantom_kp_filter/home_enabled \n");
                } else {
                    sb.append("busybox echo 0 > /sys/class/misc/phantom_kp_filter/home_enabled \n");
                }
                if (preferences.getBoolean("pfk_menuback_on", false)) {
                    sb.append("busybox echo 1 > /sys/class/misc/phantom_kp_filter/menuback_enabled \n");
                } else {
                    sb.append("busybox echo 0 > /sys/class/misc/phantom_kp_filter/menuback_enabled \n");
                }
            }

            // ROOT_SHELL SCRIPT
            sb.append(preferences.getString("pref_sh", "# no custom shell command") + "\n");


            // The pref_sh text was appended last, so it runs after every setting above; by default
            // it is only a shell comment line.
            Helpers.shExec(sb);
            return null;
        }

        /**
         * Runs on the main thread after doInBackground returns, so servicesStarted becomes true
         * only once Helpers.shExec has returned.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            servicesStarted=true;
            // The service stops itself once the work is done, even though onStartCommand returned
            // START_STICKY.
            stopSelf();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system passes a null intent when it restarts a sticky service, and in that case the
        // service stops at once instead of running the script again.
        if (intent == null) {
            stopSelf();
            return START_STICKY;
        }

        // Each non-null start command launches a new worker, so two starts build and run the
        // script twice.
        new BootWorker(this).execute();

        return START_STICKY;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
