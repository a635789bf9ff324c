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

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(OpenCvRobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class CameraXActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Six pictures recorded as saveImage records them go through solve() to CuberShow. */
    @Test
    public void sixFacesGoToCuberShow() throws Exception {
        com.veldelio.rubikcubehelper.Config.setAppRootPath(tmp.getRoot().getAbsolutePath());
        CameraXActivity activity = Robolectric.buildActivity(CameraXActivity.class,
                new Intent().putExtra("cubeOrder", 3)).setup().get();
        String cube = CubePhotos.apply(CubePhotos.solved(3), "U F' R2 D B' L U2 R' F2 D'");
        File[] files = CubePhotos.writeFaces(new File(com.veldelio.rubikcubehelper.Config.getInstance().getAppRoot(), "picture"), CubePhotos.NAMES, ".jpg", cube);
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

    /** The guide page's js://startCamera saves the shown face as picture/<face>.jpg and shows it. */
    @Test
    public void pageCaptureSavesTheFaceAndShowsItOnThePage() throws Exception {
        com.veldelio.rubikcubehelper.Config.setAppRootPath(tmp.getRoot().getAbsolutePath());
        CameraXActivity activity = Robolectric.buildActivity(CameraXActivity.class).setup().get();
        byte[] png = CubePhotos.facePng("UUUURRFFD");
        Bitmap shown = BitmapFactory.decodeByteArray(png, 0, png.length);
        Field viewFinder = CameraXActivity.class.getDeclaredField("viewFinder");
        viewFinder.setAccessible(true);
        viewFinder.set(activity, new TextureView(activity) {
            @Override
            public Bitmap getBitmap() {
                return shown;
            }
        });
        Fragment guide = activity.getSupportFragmentManager().findFragmentById(R.id.captureFragment);
        WebView page = (WebView) guide.getView();
        RecordingWebView.URLS.clear();

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "js://updateCurrentFace?faceid=up"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "js://startCamera?faceid=up"));

        File picture = new File(tmp.getRoot(), "picture/up.jpg");
        Bitmap saved = BitmapFactory.decodeFile(picture.toString());
        assertEquals(150, saved.getWidth());
        assertEquals(150, saved.getHeight());
        assertEquals(picture.toString(), new DBInterface(activity).getFacePicture("up"));
        assertTrue(RecordingWebView.URLS.contains("javascript:updateImage('up','" + picture + "')"));
        assertEquals("javascript:next_face()", RecordingWebView.URLS.get(RecordingWebView.URLS.size() - 1));
    }
}
