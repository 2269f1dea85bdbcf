/*
 * Runs two root helpers against the real machine under Robolectric. RootUtils.setPermissions must
 * turn a symbolic permission string into the matching octal mode of a temporary file.
 * LinuxShell.executeRoot must return every line of an output larger than one pipe buffer.
 */
package com.alritor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alritor.filebrowserlite.LinuxShell;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RootUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The permission string becomes the file's mode through the device's chmod. */
    @Test
    public void setPermissionsTurnsThePermissionStringIntoTheMode() throws Exception {
        File file = tmp.newFile("f");
        String[][] cases = {
                {"rwxr-x---", "750"}, {"rw-r--r--", "644"},
                {"rwsr-sr-t", "7755"}, {"rwSr-Sr-T", "7644"}, {"rwxr-xr-t", "1755"}};
        for (String[] c : cases) {
            assertTrue(RootUtils.setPermissions(c[0], file.getAbsolutePath()));
            // Masking with 07777 drops the file-type bits and keeps the permission and special
            // bits. In rwsr-sr-t each lowercase s or t adds its special bit on top of x:
            // 4000+2000+1000 plus 755 gives 7755. A capital S or T adds the bit without x, so
            // rwSr-Sr-T gives 7644.
            int mode = (Integer) Files.getAttribute(file.toPath(), "unix:mode") & 07777;
            assertEquals(c[0], c[1], Integer.toOctalString(mode));
        }
    }

    /** Output larger than the pipe buffer comes back whole instead of hanging the shell call. */
    @Test
    public void rootShellReturnsOutputLargerThanThePipe() throws Exception {
        // The call runs on its own thread, so a shell that blocks on a full pipe fails the test by
        // timeout at get instead of hanging it.
        FutureTask<BufferedReader> call = new FutureTask<>(() -> LinuxShell.executeRoot("seq 50000"));
        new Thread(call).start();
        BufferedReader out = call.get(60, TimeUnit.SECONDS);
        int lines = 0;
        while (out.readLine() != null) lines++;
        assertEquals(50000, lines);
    }
}
