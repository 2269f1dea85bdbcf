/*
 * Robolectric tests for the app freezer screen, which is opened from the main screen's sidebar.
 * Before each test, installApps adds four packages to the shadow package manager: two enabled user
 * apps, one disabled user app and one enabled system app. The helpers rebuild the freezer activity
 * on every visit, find each tab's list through its fragment type and read the package names from
 * the list adapters. One test checks that taps move apps between the tabs and change the enabled
 * setting. The other queues background tasks by hand so the screen can be stopped while it is
 * still listing apps.
 */
package com.alritor.appfreezer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.alritor.filebrowserlite.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class AppFreezerTest {

    private PackageManager pm;
    private MainActivity main;

    @Before
    public void installApps() {
        pm = RuntimeEnvironment.getApplication().getPackageManager();
        install("org.example.notes", "Notes", 0);
        install("org.example.maps", "Maps", 0);
        install("org.example.games", "Games", 0);
        install("org.example.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
        // Only games starts out disabled, so it alone is expected in the Unfreeze tab at first.
        pm.setApplicationEnabledSetting("org.example.games", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // The permission is granted before MainActivity is set up, so the activity's setup already
        // sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() drives the activity through create, start and resume.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Freeze lists enabled user apps, Unfreeze the disabled; a tap moves an app to the other tab. */
    @Test
    public void tapFreezesAndUnfreezes() throws Exception {
        List<String>[] tabs = visit();
        assertTrue(tabs[0].containsAll(Arrays.asList("org.example.notes", "org.example.maps")));
        assertTrue(!tabs[0].contains("org.example.games") && !tabs[0].contains("org.example.settings"));
        // The Unfreeze tab must hold exactly one entry, games.
        assertEquals(Arrays.asList("org.example.games"), tabs[1]);

        // A tap on a Freeze row disables the package. visit then reopens the screen, so both lists
        // are rebuilt from the package manager.
        tap(0, "org.example.notes");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getApplicationEnabledSetting("org.example.notes"));
        tabs = visit();
        assertTrue(!tabs[0].contains("org.example.notes") && tabs[1].contains("org.example.notes"));

        tap(1, "org.example.games");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getApplicationEnabledSetting("org.example.games"));
        tabs = visit();
        assertTrue(tabs[0].contains("org.example.games") && !tabs[1].contains("org.example.games"));
    }

    /** Leaving the freezer while it lists apps, then coming back, lists every app and not a cut list. */
    @Test
    public void stopWhileListingListsAllOnReturn() throws Exception {
        final List<Runnable> queued = new ArrayList<Runnable>();
        // Every AsyncTask started from here on is stored in queued instead of running, so the test
        // decides when background work runs relative to the lifecycle steps.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable task) { queued.add(task); }
        });
        main.findViewById(R.id.side_app_freezer).performClick();
        ActivityController<AppFreezer> screen = Robolectric.buildActivity(AppFreezer.class,
                shadowOf(main).getNextStartedActivity()).setup();
        freezer = screen.get();
        // Stops the screen while the listing queued during setup has not yet run.
        screen.pause().stop();
        // Runs the stale listing on the stopped screen. The resume on the next line may queue a
        // fresh listing, which the second runAll then runs.
        runAll(queued);
        screen.start().resume();
        runAll(queued);
        List<String> listed = new ArrayList<String>();
        for (int i = 0; i < list(0).getAdapter().getCount(); i++) {
            listed.add(((Application) list(0).getAdapter().getItem(i)).packageName);
        }
        assertTrue(listed.toString(), listed.containsAll(Arrays.asList("org.example.notes", "org.example.maps")));
        // The Unfreeze tab must still hold only games.
        assertEquals(1, list(1).getAdapter().getCount());
    }

    private static void runAll(List<Runnable> queued) {
        while (!queued.isEmpty()) queued.remove(0).run();
        // Idling the main looper delivers what the finished tasks posted back to the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(pm).installPackage(info);
    }

    /**
     * Set by visit and by stopWhileListingListsAllOnReturn; list() reads the fragments from this
     * activity.
     */
    private AppFreezer freezer;

    /** Opens the freezer from the main screen's sidebar and returns the package names each tab lists. */
    @SuppressWarnings("unchecked")
    private List<String>[] visit() throws InterruptedException {
        main.findViewById(R.id.side_app_freezer).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        freezer = Robolectric.buildActivity(AppFreezer.class, intent).setup().get();
        List<String>[] tabs = new List[2];
        for (int tab = 0; tab < 2; tab++) {
            ListView list = list(tab);
            // Polls up to 500 times, 20 ms apart (about 10 seconds), idling the main looper until
            // the tab's adapter is set. An adapter still null after that fails at getCount with a
            // NullPointerException.
            for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            tabs[tab] = new ArrayList<String>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                tabs[tab].add(((Application) list.getAdapter().getItem(i)).packageName);
            }
        }
        return tabs;
    }

    private ListView list(int tab) {
        // Tab 0 is the Freeze tab and tab 1 the Unfreeze tab, each found by its fragment type.
        Class<?> type = tab == 0 ? FreezeAppFragment.class : FrozenAppFragment.class;
        for (Fragment f : freezer.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (ListView) f.getView().findViewById(R.id.mainListView);
        }
        throw new AssertionError("no tab " + tab);
    }

    private void tap(int tab, String packageName) {
        ListView list = list(tab);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Application app = (Application) list.getAdapter().getItem(i);
            if (app.packageName.equals(packageName)) {
                // Clicks a freshly built row view directly rather than going through ListView item
                // clicks, so the row's own click handler does the work.
                list.getAdapter().getView(i, null, list).performClick();
                // getPosition returning -1 means the adapter no longer holds the app.
                assertEquals(-1, ((ApplicationAdapter) list.getAdapter()).getPosition(app)); // left the tab
                return;
            }
        }
        throw new AssertionError(packageName + " not listed");
    }
}
