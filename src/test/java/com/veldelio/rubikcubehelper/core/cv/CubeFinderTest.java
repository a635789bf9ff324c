package com.veldelio.rubikcubehelper.core.cv;

import android.graphics.Bitmap;

import com.veldelio.rubikcubehelper.Config;
import com.veldelio.rubikcubehelper.CubePhotos;
import com.veldelio.rubikcubehelper.OpenCvRobolectricTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(OpenCvRobolectricTestRunner.class)
public class CubeFinderTest {

    /** Pixels of an RGBA frame with exactly this colour. */
    static int count(Mat rgba, int r, int g, int b) {
        Mat mask = new Mat();
        Core.inRange(rgba, new Scalar(r, g, b, 0), new Scalar(r, g, b, 255), mask);
        return Core.countNonZero(mask);
    }

    /** The crop holds the face upright: each cell centre has its sticker's colour. */
    static void assertCrop(String face, Bitmap crop) {
        int n = (int) Math.sqrt(face.length());
        assertEquals(crop.getWidth(), crop.getHeight());
        for (int i = 0; i < face.length(); i++) {
            int p = crop.getPixel((2 * (i % n) + 1) * crop.getWidth() / (2 * n), (2 * (i / n) + 1) * crop.getHeight() / (2 * n));
            int c = CubePhotos.RGB[CubePhotos.FACES.indexOf(face.charAt(i))];
            for (int s = 0; s < 24; s += 8) assertEquals("cell " + i, c >> s & 0xFF, p >> s & 0xFF, 30);
        }
    }

    /** A tilted face is found, cropped upright and outlined; the next frame, empty, is not found and gets no marks. */
    @Test
    public void findsCropsAndDrawsThenResetsOnEmptyFrame() {
        Config.setAppRootPath(System.getProperty("java.io.tmpdir"));
        Mat frame = CubePhotos.faceInFrame("URFDLBUFR", 300, 20, 640, 480);
        CubeFinder finder = new CubeFinder(3);
        finder.setRawImage(frame);
        assertTrue(finder.find());
        assertCrop("URFDLBUFR", finder.getCropFaceBitmap());
        finder.draw(true, true, true);
        assertTrue(count(frame, 0, 255, 0) > 0);      // cubelets
        assertTrue(count(frame, 255, 255, 0) > 0);    // minimal face rectangle

        Mat empty = new Mat(480, 640, CvType.CV_8UC4, new Scalar(128, 128, 128, 255));
        finder.setRawImage(empty);
        assertFalse(finder.find());
        finder.draw(true, true, true);
        assertEquals(640 * 480, count(empty, 128, 128, 128));
    }

    /** Even order: grid cells sit half a cell off the face centre. */
    @Test
    public void findsTwoByTwoFace() {
        Config.setAppRootPath(System.getProperty("java.io.tmpdir"));
        CubeFinder finder = new CubeFinder(2);
        finder.setRawImage(CubePhotos.faceInFrame("FRBU", 260, -15, 640, 480));
        assertTrue(finder.find());
        assertCrop("FRBU", finder.getCropFaceBitmap());
    }
}
