package com.veldelio.rubikcubehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.Set;

/** A tapped page face opens the camera for it; the sample photos end in a solved cube. */
@RunWith(OpenCvRobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = RecordingWebView.class)
public class InputActivityTest {
    /** The cube in assets/sample (made with twophase.CubieCube). */
    static final String SAMPLE = "FDRFUFLLDBRDDRLLBRFFLLFBLDUUFBUDUUBBRUDDLBFRFBLDUBRURR";

    /**
     * Each run gets a fresh folder, which the expected updateImage script below names in full.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void pageFacesOpenTheCameraAndTheSampleIsSolved() throws InterruptedException {
        Config.setAppRootPath(temp.getRoot().getAbsolutePath());
        InputActivity activity = Robolectric.buildActivity(InputActivity.class).setup().get();
        // Only the last entry is compared, since RecordingWebView's list is static and still holds
        // what earlier tests loaded.
        assertEquals("file:///android_asset/InputCube/cube.html",
                RecordingWebView.URLS.get(RecordingWebView.URLS.size() - 1));
        WebView web = activity.findViewById(R.id.inputWebView);
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs() || web.getSettings().getAllowUniversalAccessFromFileURLs());
        // onKeyDown returns false for volume up, so the screen does not consume that key.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/InputCube/cube.html");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("inputWebView onPageFinished")));
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // The page numbers its meshes in this order, not U R F D L B: face id 0 asks for Right.png
        // and face id 2 for Up.png.
        String[] meshFaces = {"Right", "Left", "Up", "Down", "Front", "Back"};
        for (int mesh = 0; mesh < 6; mesh++) {
            Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js://webview?faceid=" + mesh);
            Intent camera = shadow.getNextStartedActivity();
            assertEquals(SquareCameraActivity.class.getName(), camera.getComponent().getClassName());
            assertEquals(meshFaces[mesh] + ".png", camera.getStringExtra("filename"));
        }

        // Threads alive now are recorded so that awaitSolve joins only those started by the menu
        // click.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        shadow.clickMenuItem(R.id.sample);
        // No dialog right after the click means the solution is not produced synchronously on the
        // UI thread.
        assertNull("solved off the UI thread", ShadowDialog.getLatestDialog());
        RubikCubeHelperTest.awaitSolve(before);
        assertEquals("javascript:updateImage(1,'" + temp.getRoot() + "/Left.png')",
                Shadows.shadowOf(web).getLastEvaluatedJavascript());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String solution = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Replaying the dialog's moves on the sample with CubePhotos must give the solved string,
        // which checks the solution without fixing its exact moves.
        assertEquals(CubePhotos.solved(3), CubePhotos.apply(SAMPLE, solution));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled after the click so that the work it queued has run before the
        // started activity is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent show3d = shadow.getNextStartedActivity();
        assertEquals(CubeSimulatorAcitivity.class.getName(), show3d.getComponent().getClassName());
        assertEquals(SAMPLE, show3d.getStringExtra("CubeState"));
        assertEquals(CubePhotos.solved(3), CubePhotos.apply(SAMPLE, show3d.getStringExtra("Solution")));
    }
}
