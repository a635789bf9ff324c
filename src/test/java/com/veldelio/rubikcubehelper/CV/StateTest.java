package com.veldelio.rubikcubehelper.CV;

import com.veldelio.rubikcubehelper.Config;
import com.veldelio.rubikcubehelper.CubePhotos;
import com.veldelio.rubikcubehelper.OpenCvRobolectricTestRunner;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(OpenCvRobolectricTestRunner.class)
public class StateTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void olderScreensPictures() throws Exception {
        Config.setAppRootPath(tmp.getRoot().getAbsolutePath());
        String cube = CubePhotos.apply(CubePhotos.solved(3), "F L' B2 D R U' L2 D' B F2 U R'");
        CubePhotos.writeFaces(Config.getAppRoot(), CubePhotos.OLD_NAMES, ".png", cube);
        assertEquals(cube, new State(null).getStateString());
        // the edge colour is decided on the mean face averaged with its flips, so its centres are symmetric
        Mat center = Imgcodecs.imread(new File(Config.getAppRoot(), "Processing/gray_sum_flipped_center.png").toString(),
                Imgcodecs.IMREAD_UNCHANGED), mirrored = new Mat();
        Core.flip(center, mirrored, 1);
        Core.absdiff(center, mirrored, mirrored);
        assertTrue(Core.minMaxLoc(mirrored).maxVal <= 1);
        // a red face as imread gives it (BGR) has a red hue
        Face red = new Face("red", 1, 0.8);
        red.rgb = new Mat(30, 30, CvType.CV_8UC3, new Scalar(0, 0, 255));
        red.process();
        assertEquals(0, (int) red.hueFaceletCenter.get(0, 0)[0]);
    }

    /** Facelets after a tie at the white threshold are still tested for white. */
    @Test
    public void whiteAfterTiedThreshold() {
        int[] sg = new int[54], hue = new int[54];
        for (int i = 0; i < 54; i++) {
            sg[i] = i < 46 ? 100 : 200;
            hue[i] = i / 9 * 40;
        }
        Classify classify = new Classify(3, sg, hue);
        for (int i = 46; i < 54; i++) assertEquals(1, classify.colorLabel[i]);
    }
}
