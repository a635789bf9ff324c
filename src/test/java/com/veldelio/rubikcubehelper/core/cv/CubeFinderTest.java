/*
 * OpenCV tests of CubeFinder on synthetic RGBA frames built by CubePhotos. A frame is set with
 * setRawImage and find() is called; the crop is read back with getCropFaceBitmap and the marks are
 * painted onto the same frame with draw. count() measures those marks by exact colour. One test
 * checks cell colours and reset on an empty frame; the other checks that the minimal face
 * rectangle of a wide face is wider than it is high.
 */
package com.veldelio.rubikcubehelper.core.cv;

import android.graphics.Bitmap;

import com.veldelio.rubikcubehelper.CubePhotos;
import com.veldelio.rubikcubehelper.OpenCvRobolectricTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(OpenCvRobolectricTestRunner.class)
public class CubeFinderTest {

    /** Pixels of an RGBA frame with exactly this colour. */
    public static int count(Mat rgba, int r, int g, int b) {
        Mat mask = new Mat();
        // The alpha range 0 to 255 accepts any alpha, so only an exact red, green and blue match
        // is counted.
        Core.inRange(rgba, new Scalar(r, g, b, 0), new Scalar(r, g, b, 255), mask);
        return Core.countNonZero(mask);
    }

    /** A tilted face is found, cropped upright and outlined; the next frame, empty, is not found and gets no marks. */
    @Test
    public void findsCropsAndDrawsThenResetsOnEmptyFrame() {
        String face = "URFDLBUFR";
        Mat frame = CubePhotos.faceInFrame(face, 300, 20, 640, 480);
        CubeFinder finder = new CubeFinder(3);
        finder.setRawImage(frame);
        assertTrue(finder.find());
        Bitmap crop = finder.getCropFaceBitmap();
        int side = crop.getWidth();
        assertEquals(side, crop.getHeight());
        for (int i = 0; i < 9; i++) {  // each cell centre has its sticker's colour
            // Cell i sits at column i % 3 and row i / 3, and its centre is (2c+1)/6 of the side;
            // for i = 5 that gives x = 5·side/6 and y = 3·side/6.
            int p = crop.getPixel((2 * (i % 3) + 1) * side / 6, (2 * (i / 3) + 1) * side / 6);
            int c = CubePhotos.RGB[CubePhotos.FACES.indexOf(face.charAt(i))];
            // Compares the three low bytes of the ARGB ints, blue, green and red, each within 30.
            for (int s = 0; s < 24; s += 8) assertEquals("cell " + i, c >> s & 0xFF, p >> s & 0xFF, 30);
        }
        finder.draw(true, true, true);
        // Green marks the cubelets and yellow the minimal face rectangle.
        assertTrue(count(frame, 0, 255, 0) > 0);      // cubelets
        assertTrue(count(frame, 255, 255, 0) > 0);    // minimal face rectangle

        Mat empty = new Mat(480, 640, CvType.CV_8UC4, new Scalar(128, 128, 128, 255));
        finder.setRawImage(empty);
        assertFalse(finder.find());
        assertNull(finder.getCropFaceBitmap());
        finder.draw(true, true, true);
        // Every pixel is still grey, so nothing was drawn for the empty frame.
        assertEquals(640 * 480, count(empty, 128, 128, 128));
    }

    /** An upright face wider than high gets a minimal face rectangle as wide as the face, not as high. */
    @Test
    public void minFaceBorderOfWideFace() {
        Mat png = Imgcodecs.imdecode(new MatOfByte(CubePhotos.facePng("URFDLBUFR")), Imgcodecs.IMREAD_COLOR);
        Mat frame = new Mat(480, 640, CvType.CV_8UC3, new Scalar(128, 128, 128));
        // The PNG is stretched into a 300x240 region at rows 120-360 and columns 170-470;
        // nearest-neighbour scaling keeps sticker edges sharp.
        Imgproc.resize(png, frame.submat(120, 360, 170, 470), new Size(300, 240), 0, 0, Imgproc.INTER_NEAREST);
        // imdecode gives BGR, so the frame is turned into RGBA like the frames in the other test.
        Imgproc.cvtColor(frame, frame, Imgproc.COLOR_BGR2RGBA);
        CubeFinder finder = new CubeFinder(3);
        finder.setRawImage(frame);
        assertTrue(finder.find());
        finder.draw(false, false, true);
        Mat yellow = new Mat();
        Core.inRange(frame, new Scalar(255, 255, 0, 0), new Scalar(255, 255, 0, 255), yellow);
        // The bounding box of all yellow pixels, which gives the drawn rectangle's extent.
        Rect box = Imgproc.boundingRect(yellow);
        assertTrue(box.toString(), box.width > box.height);
    }
}
