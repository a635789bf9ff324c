package com.veldelio.rubikcubehelper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.TextureView;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.veldelio.rubikcubehelper.CubePhotos;
import com.veldelio.rubikcubehelper.OpenCvRobolectricTestRunner;
import com.veldelio.rubikcubehelper.R;
import com.veldelio.rubikcubehelper.RecordingWebView;
import com.veldelio.rubikcubehelper.core.db.DBInterface;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(OpenCvRobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class CameraXActivityTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so pictures and the picture/
     * folder never carry over between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Six pictures recorded as saveImage records them go through solve() to CuberShow. */
    @Test
    public void sixFacesGoToCuberShow() throws Exception {
        // Set before anything is written, so Config.getInstance().getAppRoot() below resolves
        // inside the temporary folder.
        com.veldelio.rubikcubehelper.Config.setAppRootPath(tmp.getRoot().getAbsolutePath());
        CameraXActivity activity = Robolectric.buildActivity(CameraXActivity.class,
                new Intent().putExtra("cubeOrder", 3)).setup().get();
        // A ten-move scramble applied to the solved 3x3 string, so solve() has real work to do.
        String cube = CubePhotos.apply(CubePhotos.solved(3), "U F' R2 D B' L U2 R' F2 D'");
        File[] files = CubePhotos.writeFaces(new File(com.veldelio.rubikcubehelper.Config.getInstance().getAppRoot(), "picture"), CubePhotos.NAMES, ".jpg", cube);
        for (int f = 0; f < 6; f++) {
            // Each face's path is stored under its name, as saveImage stores it; solve() finds the
            // pictures through these database entries.
            new DBInterface(activity).updateFacePicture(CubePhotos.NAMES[f], files[f].toString());
        }
        // solve is private, so it is reached by reflection; invoke boxes its boolean result, and
        // true means a solution was found.
        Method solve = CameraXActivity.class.getDeclaredMethod("solve");
        solve.setAccessible(true);
        assertEquals(true, solve.invoke(activity));

        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(CuberShow.class.getName(), show.getComponent().getClassName());
        // The sent solution is applied to the scrambled cube rather than compared to a fixed move
        // list, so any correct solution passes.
        assertEquals(CubePhotos.solved(3), CubePhotos.apply(cube, show.getStringExtra("solution")));
        // One colour per face, six in all.
        assertEquals(6, show.getIntArrayExtra("colors").length);
        // The activity also sets its own result, with "found" true, for whoever started it.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("found", false));
    }

    /** Lets the view finder show a face and returns the guide page, its recorded URLs cleared. */
    static WebView pageShowing(CameraXActivity activity, String face) throws Exception {
        // The face string is drawn as a PNG and decoded into the Bitmap the fake view finder will
        // hand out.
        byte[] png = CubePhotos.facePng(face);
        Bitmap shown = BitmapFactory.decodeByteArray(png, 0, png.length);
        Field viewFinder = CameraXActivity.class.getDeclaredField("viewFinder");
        viewFinder.setAccessible(true);
        // The private viewFinder field gets an anonymous TextureView whose getBitmap always
        // returns that bitmap, so a capture sees this face and not a camera frame.
        viewFinder.set(activity, new TextureView(activity) {
            @Override
            public Bitmap getBitmap() {
                return shown;
            }
        });
        Fragment guide = activity.getSupportFragmentManager().findFragmentById(R.id.captureFragment);
        // Setup has already loaded URLs; clearing here leaves only those caused by the calls the
        // test makes next.
        RecordingWebView.URLS.clear();
        return (WebView) guide.getView();
    }

    /** The guide page's js://startCamera saves the shown face as picture/<face>.jpg and shows it. */
    @Test
    public void pageCaptureSavesTheFaceAndShowsItOnThePage() throws Exception {
        com.veldelio.rubikcubehelper.Config.setAppRootPath(tmp.getRoot().getAbsolutePath());
        CameraXActivity activity = Robolectric.buildActivity(CameraXActivity.class).setup().get();
        WebView page = pageShowing(activity, "UUUURRFFD");

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "js://updateCurrentFace?faceid=up"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "js://startCamera?faceid=up"));

        File picture = new File(tmp.getRoot(), "picture/up.jpg");
        Bitmap saved = BitmapFactory.decodeFile(picture.toString());
        // The saved picture is 150 by 150 pixels.
        assertEquals(150, saved.getWidth());
        assertEquals(150, saved.getHeight());
        assertEquals(picture.toString(), new DBInterface(activity).getFacePicture("up"));
        assertTrue(RecordingWebView.URLS.contains("javascript:updateImage('up','" + picture + "')"));
        // next_face is loaded after updateImage, so it must be the last URL recorded.
        assertEquals("javascript:next_face()", RecordingWebView.URLS.get(RecordingWebView.URLS.size() - 1));
        // the page's scripts get no file-URL access, and its loading is still logged
        assertFalse(page.getSettings().getAllowFileAccessFromFileURLs());
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/capture_guide/index.html");
        assertTrue(ShadowLog.getLogsForTag("CaptureFragment").stream().anyMatch(l -> l.msg.contains("onPageFinished")));
    }

    /** A face that cannot be saved (no picture folder) keeps the page on that face. */
    @Test
    public void unsavedFaceDoesNotMoveToTheNextFace() throws Exception {
        com.veldelio.rubikcubehelper.Config.setAppRootPath(tmp.getRoot().getAbsolutePath());
        CameraXActivity activity = Robolectric.buildActivity(CameraXActivity.class).setup().get();
        WebView page = pageShowing(activity, "UUUURRFFD");
        // A plain file named picture takes the place of the folder, so saving picture/up.jpg
        // fails.
        tmp.newFile("picture");
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "js://startCamera?faceid=up"));
        // With the save failing, the page is not moved on, though the call is still reported as
        // handled.
        assertFalse(RecordingWebView.URLS.contains("javascript:next_face()"));
    }

    /** Destroying the activity ends the thread its analyzer ran on. */
    @Test
    public void destroyEndsTheAnalysisThread() throws Exception {
        // A snapshot taken before the build tells this activity's analysis thread apart from
        // same-named threads left by earlier tests.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        ActivityController<CameraXActivity> controller = Robolectric.buildActivity(CameraXActivity.class).setup();
        Thread analysis = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("CubeFaceAnalyze-thread") && !earlier.contains(t)) analysis = t;
        }
        controller.destroy();
        // Waits at most five seconds for the thread to end after destroy.
        analysis.join(5000);
        assertFalse(analysis.isAlive());
    }
}
