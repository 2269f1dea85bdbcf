package com.alritor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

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
            int mode = (Integer) Files.getAttribute(file.toPath(), "unix:mode") & 07777;
            assertEquals(c[0], c[1], Integer.toOctalString(mode));
        }
    }
}
