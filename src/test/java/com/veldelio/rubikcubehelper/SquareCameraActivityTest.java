/*
 * Tests the older square camera screen under Robolectric's camera shadow. The helpers read private
 * fields by name and hand the activity a valid preview surface, so its surface callback runs and
 * starts the preview. The tests cover a picture saved as a 150x150 PNG and returned, the preview
 * restarting after pause and resume, a camera offering only an 800x600 picture size, and a failed
 * write ending with RESULT_CANCELED. field and surfaceUp are also used by the CaptureActivity
 * tests.
 */
package com.veldelio.rubikcubehelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Bitmap compression and decoding work on real pixels, which the PNG
 * size checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareCameraActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * getDeclaredField on the runtime class finds private fields declared there, but not fields
     * inherited from a superclass.
     */
    public static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Hands the activity a holder with a valid Surface (Robolectric's has none) and reports the surface. */
    public static void surfaceUp(Object activity) throws Exception {
        // isValid is forced to true so that the activity treats this surface as usable.
        final Surface surface = new Surface(new SurfaceTexture(0)) {
            @Override public boolean isValid() { return true; }
        };
        Field holder = activity.getClass().getDeclaredField("previewHolder");
        holder.setAccessible(true);
        // The proxy answers getSurface with that surface and every other call with null. The
        // holder is set before surfaceChanged is called with a 1080 x 1920 portrait size.
        holder.set(activity, Proxy.newProxyInstance(SquareCameraActivityTest.class.getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (p, m, a) -> m.getName().equals("getSurface") ? surface : null));
        ((SurfaceHolder.Callback) field(activity, "surfaceCallback")).surfaceChanged(null, 0, 1080, 1920);
    }

    /** The surface comes up, the preview starts, a picture is taken: a 150x150 PNG under the app root and RESULT_OK with it as "data". */
    @Test
    public void previewPictureSavedAndReturned() throws Exception {
        // The root is pointed at the temporary folder so the saved picture can be read back from
        // it.
        Config.setAppRootPath(tmp.getRoot().getAbsolutePath());
        SquareCameraActivity activity = Robolectric.buildActivity(SquareCameraActivity.class,
                new Intent().putExtra("filename", "Up.png")).setup().get();
        surfaceUp(activity);
        Camera camera = (Camera) field(activity, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPictureSize();

        Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        // 0xFF0046AD is an opaque colour, the blue of CubePhotos.RGB.
        picture.eraseColor(0xFF0046AD);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ((Camera.PictureCallback) field(activity, "mPicture")).onPictureTaken(jpeg.toByteArray(), camera);

        byte[] png = Files.readAllBytes(new File(tmp.getRoot(), "Up.png").toPath());
        // After the first signature byte, every PNG file spells "PNG" in bytes 1 to 3, so this
        // shows a PNG was written rather than the JPEG.
        assertEquals("PNG", new String(png, 1, 3));
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(150, saved.getWidth());
        assertEquals(150, saved.getHeight());
        ShadowActivity shadow = shadowOf(activity);
        // Finishing with RESULT_OK and a 150-wide "data" bitmap shows the picture is returned to
        // the caller as well as saved.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Bitmap data = shadow.getResultIntent().getParcelableExtra("data");
        assertEquals(150, data.getWidth());
    }

    /** Paused and resumed while the surface stays: the camera opened on resume previews again. */
    @Test
    public void resumeWithTheSurfaceKeptRestartsThePreview() throws Exception {
        ActivityController<SquareCameraActivity> controller = Robolectric.buildActivity(SquareCameraActivity.class,
                new Intent().putExtra("filename", "Up.png")).setup();
        surfaceUp(controller.get());
        // The holder set by surfaceUp stays in place, so after pause and resume the preview must
        // start again without another surfaceChanged.
        controller.pause().resume();
        assertTrue(shadowOf((Camera) field(controller.get(), "camera")).isPreviewing());
    }

    /** A camera whose pictures are all larger than the preview still previews, at a supported picture size. */
    @Test
    public void noPictureSizeWithinThePreviewKeepsASupportedOne() throws Exception {
        // The parameters of the shadow camera are changed before setup; the check below shows the
        // activity then sees 800x600 as its only picture size.
        Camera.Parameters parameters = Camera.open().getParameters();
        parameters.set("picture-size-values", "800x600");
        SquareCameraActivity activity = Robolectric.buildActivity(SquareCameraActivity.class,
                new Intent().putExtra("filename", "Up.png")).setup().get();
        surfaceUp(activity);
        Camera camera = (Camera) field(activity, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(800, camera.getParameters().getPictureSize().width);
    }

    /** A picture that cannot be written is not reported as taken. */
    @Test
    public void unwrittenPictureIsNotOk() throws Exception {
        Config.setAppRootPath(tmp.getRoot().getAbsolutePath());
        SquareCameraActivity activity = Robolectric.buildActivity(SquareCameraActivity.class,
                new Intent().putExtra("filename", "Up.png")).setup().get();
        // A path under a regular file cannot become a directory, so writing fails. The root moves
        // only after setup, so the activity still starts normally.
        Config.setAppRootPath(new File(tmp.newFile("file"), "root").getAbsolutePath());
        ((Camera.PictureCallback) field(activity, "mPicture")).onPictureTaken(new byte[0], null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
