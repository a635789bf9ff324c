package com.veldelio.rubikcubehelper.activity;

import android.content.Intent;

import com.veldelio.rubikcubehelper.Config;
import com.veldelio.rubikcubehelper.CubePhotos;
import com.veldelio.rubikcubehelper.OpenCvRobolectricTestRunner;
import com.veldelio.rubikcubehelper.core.db.DBInterface;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(OpenCvRobolectricTestRunner.class)
public class CameraXActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Six pictures recorded as saveImage records them go through solve() to CuberShow. */
    @Test
    public void sixFacesGoToCuberShow() throws Exception {
        Config.setAppRootPath(tmp.getRoot().getAbsolutePath());
        CameraXActivity activity = Robolectric.buildActivity(CameraXActivity.class,
                new Intent().putExtra("cubeOrder", 3)).setup().get();
        String cube = CubePhotos.apply(CubePhotos.solved(3), "U F' R2 D B' L U2 R' F2 D'");
        File[] files = CubePhotos.writeFaces(new File(Config.getInstance().getAppRoot(), "picture"), CubePhotos.NAMES, ".jpg", cube);
        for (int f = 0; f < 6; f++) {
            new DBInterface(activity).updateFacePicture(CubePhotos.NAMES[f], files[f].toString());
        }
        Method solve = CameraXActivity.class.getDeclaredMethod("solve");
        solve.setAccessible(true);
        assertEquals(true, solve.invoke(activity));

        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(CuberShow.class.getName(), show.getComponent().getClassName());
        assertEquals(CubePhotos.solved(3), CubePhotos.apply(cube, show.getStringExtra("solution")));
        assertEquals(6, show.getIntArrayExtra("colors").length);
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("found", false));
    }
}
