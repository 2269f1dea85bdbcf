/*
 * Follows a boot broadcast the way the system would deliver it. A shell command is saved under
 * pref_sh, the receiver the manifest names is made and handed BOOT_COMPLETED, and the service
 * intent it starts is run through a built BootService. The command creates a marker file, so the
 * file's existence shows the script ran.
 */
package com.alritor.performance.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** BOOT_COMPLETED -> BootReceiver -> BootService runs the saved script. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void bootStartsTheServiceWhichRunsTheScriptAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File ran = new File(tmp.getRoot(), "ran");
        // CPU, I/O and battery preferences stay off; only the harmless command runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_sh", "touch '" + ran.getAbsolutePath() + "'").commit();

        // The receiver the manifest declares for BOOT_COMPLETED gets it.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Exactly one receiver answers the action; it is made from its class name, so its
        // no-argument constructor must be accessible.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(boot, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, boot);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BootService.class.getName(), started.getComponent().getClassName());

        // Robolectric does not run started services itself, so the recorded intent goes through
        // create and one start command, flags 0 and start id 1.
        BootService service = Robolectric.buildService(BootService.class, started).create().startCommand(0, 1).get();
        // The static servicesStarted flag turns true only later, so the loop polls up to 400 tries
        // of 50 ms, idling the main looper each time.
        for (int tries = 0; !BootService.servicesStarted && tries < 400; tries++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(BootService.servicesStarted);
        assertTrue(ran.exists());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
