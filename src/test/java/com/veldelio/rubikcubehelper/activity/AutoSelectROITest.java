/*
 * Tests the auto-ROI camera screen and CaptureActivity. Synthetic RGBA frames with a 3x3 face from
 * CubePhotos are fed straight to onCameraFrame. The returned Mat must hold only black, white,
 * green and red pixels. A snapshot dialog cancelled with back must let frames through again, and
 * stopping the view must release its Mat. The CaptureActivity tests use the camera shadow with
 * field and surfaceUp to check release on pause, re-registration on resume, previewing with only
 * large picture sizes and RESULT_CANCELED when a face cannot be written.
 */
package com.veldelio.rubikcubehelper.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AlertDialog;

import com.veldelio.rubikcubehelper.Config;
import com.veldelio.rubikcubehelper.CubePhotos;
import com.veldelio.rubikcubehelper.OpenCvRobolectricTestRunner;
import com.veldelio.rubikcubehelper.R;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.veldelio.rubikcubehelper.SquareCameraActivityTest.field;
import static com.veldelio.rubikcubehelper.SquareCameraActivityTest.surfaceUp;
import static com.veldelio.rubikcubehelper.core.cv.CubeFinderTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(OpenCvRobolectricTestRunner.class)
public class AutoSelectROITest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The frame is 640 x 480 with an unrotated face 300 pixels wide in its middle, matching the
     * size passed to onCameraViewStarted.
     */
    static Mat frame(AutoSelectROI activity) {
        final Mat frame = CubePhotos.faceInFrame("URFDLBUFR", 300, 0, 640, 480);
        // Only rgba is served; gray throws, so a request for a grey frame would end the test with
        // an exception.
        return activity.onCameraFrame(new CvCameraViewFrame() {
            public Mat rgba() { return frame; }
            public Mat gray() { throw new UnsupportedOperationException(); }
        });
    }

    static void assertBinaryWithCubelets(Mat shown) {
        // count, from CubeFinderTest, counts pixels of one exact colour. The four counts must add
        // up to 640*480 = 307200, so no pixel has any other colour.
        int black = count(shown, 0, 0, 0), white = count(shown, 255, 255, 255);
        int green = count(shown, 0, 255, 0), red = count(shown, 255, 0, 0);
        assertTrue(black > 0 && white > 0 && green > 0 && red > 0);
        assertEquals(640 * 480, black + white + green + red);
    }

    /** A camera frame with a face comes back as the binary gradient image with the cubelets outlined. */
    @Test
    public void frameWithFaceShowsBinaryImageAndCubelets() {
        AutoSelectROI activity = Robolectric.buildActivity(AutoSelectROI.class).setup().get();
        // Called by hand with the frame size before any frame is fed in.
        activity.onCameraViewStarted(640, 480);
        assertBinaryWithCubelets(frame(activity));
    }

    /** A snapshot dialog closed with back lets frames be processed again; the view's Mat is released when it stops. */
    @Test
    public void cancelledSnapshotResumesFramesAndStopReleasesTheMat() throws Exception {
        AutoSelectROI activity = Robolectric.buildActivity(AutoSelectROI.class).setup().get();
        activity.onCameraViewStarted(640, 480);
        // The Mat created on start is kept so its release can be seen after onCameraViewStopped.
        Mat started = (Mat) field(activity, "rgba");
        frame(activity);
        activity.popDialog();
        // cancel stands in for the back key, and idling the looper delivers it before the next
        // frame is fed.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertBinaryWithCubelets(frame(activity));
        activity.onCameraViewStopped();
        // A released Mat reports empty.
        assertTrue(started.empty());
    }

    /** CaptureActivity: leaving releases the camera even before any preview; on return the surface callback is registered again. */
    @Test
    public void captureLeavingReleasesTheCameraAndReturningListensToTheSurface() throws Exception {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class,
                new Intent().putExtra("isFirstFace", false).putExtra("cubeOrder", 3)).setup();
        // The camera is taken right after setup, before any surface or preview exists, so pause
        // must release it even then.
        Camera camera = (Camera) field(controller.get(), "camera");
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        SurfaceView preview = controller.get().findViewById(R.id.camera_preview);
        SurfaceHolder.Callback callback = (SurfaceHolder.Callback) field(controller.get(), "surfaceCallback");
        // The surface is destroyed before resume, so the resumed activity must add its callback to
        // the preview's holder again.
        callback.surfaceDestroyed(preview.getHolder());
        controller.resume();
        assertTrue(shadowOf(preview).getFakeSurfaceHolder().getCallbacks().contains(callback));
    }

    /** CaptureActivity previews with a camera whose pictures are all larger than half the preview. */
    @Test
    public void captureWithoutSmallPictureSizesStillPreviews() throws Exception {
        // The shadow camera's parameters are changed before setup, so CaptureActivity sees 800x600
        // as its only picture size.
        Camera.open().getParameters().set("picture-size-values", "800x600");
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class,
                new Intent().putExtra("isFirstFace", false).putExtra("cubeOrder", 3)).setup().get();
        surfaceUp(activity);
        assertTrue(shadowOf((Camera) field(activity, "camera")).isPreviewing());
    }

    /** CaptureActivity: a confirmed face that cannot be written is not returned as RESULT_OK. */
    @Test
    public void captureUnwrittenFaceIsNotOk() throws Exception {
        Config.setAppRootPath(tmp.getRoot().getAbsolutePath());
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class,
                new Intent().putExtra("isFirstFace", false).putExtra("cubeOrder", 3).putExtra("filename", "up.jpg")).setup().get();
        // returnBitmap is set directly to a blank 150x150 bitmap, so autoDetectedFaceShow needs no
        // frame or detection first.
        Field face = CaptureActivity.class.getDeclaredField("returnBitmap");
        face.setAccessible(true);
        face.set(activity, Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
        // The root is moved under a regular file only after setup, so only the write on confirm
        // fails.
        Config.setAppRootPath(new File(tmp.newFile("file"), "root").getAbsolutePath());
        activity.autoDetectedFaceShow();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work queued by the positive button's click before the result code is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
