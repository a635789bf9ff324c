/*
 * Checks how Config resolves the app root: an absolute path is used as given, and a bare name is
 * placed under external storage. In both cases the directory exists afterwards. The root is static
 * state shared by every test in the JVM.
 */
package com.veldelio.rubikcubehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @After
    public void restore() {
        // Puts back the bare name used below, so tests that run later in the same JVM do not
        // inherit this test's root.
        Config.setAppRootPath("RubikCubeHelper");
    }

    @Test
    public void appRootIsAnAbsolutePathAsIsOrANameUnderExternalStorage() {
        File absolute = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "root");
        Config.getInstance().setAppRootPath(absolute.toString());
        assertEquals(absolute, Config.getInstance().getAppRoot());
        assertTrue(absolute.isDirectory());

        Config.setAppRootPath("RubikCubeHelper");
        File relative = Config.getAppRoot();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "RubikCubeHelper"), relative);
        assertTrue(relative.isDirectory());
    }
}
