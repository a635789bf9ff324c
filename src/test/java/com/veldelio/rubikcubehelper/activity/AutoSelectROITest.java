package com.veldelio.rubikcubehelper.activity;

import com.veldelio.rubikcubehelper.CubePhotos;
import com.veldelio.rubikcubehelper.OpenCvRobolectricTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;

import static com.veldelio.rubikcubehelper.core.cv.CubeFinderTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(OpenCvRobolectricTestRunner.class)
public class AutoSelectROITest {

    /** A camera frame with a face comes back as the binary gradient image with the cubelets outlined. */
    @Test
    public void frameWithFaceShowsBinaryImageAndCubelets() {
        AutoSelectROI activity = Robolectric.buildActivity(AutoSelectROI.class).setup().get();
        activity.onCameraViewStarted(640, 480);
        final Mat frame = CubePhotos.faceInFrame("URFDLBUFR", 300, 0, 640, 480);
        Mat shown = activity.onCameraFrame(new CvCameraViewFrame() {
            public Mat rgba() { return frame; }
            public Mat gray() { throw new UnsupportedOperationException(); }
        });
        int black = count(shown, 0, 0, 0), white = count(shown, 255, 255, 255);
        int green = count(shown, 0, 255, 0), red = count(shown, 255, 0, 0);
        assertTrue(black > 0 && white > 0 && green > 0 && red > 0);
        assertEquals(640 * 480, black + white + green + red);
    }
}
