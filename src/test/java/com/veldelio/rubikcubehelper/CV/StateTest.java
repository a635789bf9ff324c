package com.veldelio.rubikcubehelper.CV;

import com.veldelio.rubikcubehelper.Config;
import com.veldelio.rubikcubehelper.CubePhotos;
import com.veldelio.rubikcubehelper.OpenCvRobolectricTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

@RunWith(OpenCvRobolectricTestRunner.class)
public class StateTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void olderScreensPictures() throws Exception {
        Config.setAppRootPath(tmp.getRoot().getAbsolutePath());
        String cube = CubePhotos.apply(CubePhotos.solved(3), "F L' B2 D R U' L2 D' B F2 U R'");
        CubePhotos.writeFaces(Config.getAppRoot(), CubePhotos.OLD_NAMES, ".png", cube);
        assertEquals(cube, new State(null).getStateString());
    }
}
