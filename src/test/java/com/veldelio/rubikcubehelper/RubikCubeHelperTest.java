/*
 * Drives the main screen with its permissions granted. The sample menu item starts a solve on
 * another thread, and only after those threads are joined and the main looper is idled do three
 * cubelets show the sample's colours. The demo dialog must then hold a sequence that solves the
 * sample. After the activity is destroyed, a new instance must show the same colours and the very
 * same move text. awaitSolve is also used by InputActivityTest.
 */
package com.veldelio.rubikcubehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

/** The sample is recognised, solved and coloured on the cubelets, also after a pause,
 * when the demo dialog shows the same solution. */
@RunWith(OpenCvRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RubikCubeHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sampleIsSolvedAndColouredFromTheCentres() throws InterruptedException {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<RubikCubeHelper> controller = Robolectric.buildActivity(RubikCubeHelper.class).setup();
        RubikCubeHelper activity = controller.get();
        // Volume up is not consumed by this screen.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        Shadows.shadowOf(activity).clickMenuItem(R.id.sample);
        // the solve runs off the UI thread, which takes its results only when it next idles
        assertNotEquals(app.getColor(R.color.front), ((ColorDrawable) activity.findViewById(R.id.iv_u1).getBackground()).getColor());
        awaitSolve(before);
        assertColours(activity);
        activity.findViewById(R.id.demoButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String solution = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertEquals(CubePhotos.solved(3), CubePhotos.apply(InputActivityTest.SAMPLE, solution));

        // The first instance is fully destroyed before the second is built, so the colours and
        // solution the new one shows cannot come from that instance's fields.
        controller.pause().stop().destroy();
        RubikCubeHelper recreated = Robolectric.buildActivity(RubikCubeHelper.class).setup().get();
        assertColours(recreated);
        recreated.findViewById(R.id.demoButton).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The text must match exactly, not merely be another valid solution.
        assertEquals(solution, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** Waits for the threads started since before (the solve), then runs what they posted to the UI thread. */
    static void awaitSolve(Set<Thread> before) throws InterruptedException {
        // Only threads missing from before are joined, each for at most 60000 ms; join returns
        // after that even if the thread still runs.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t)) t.join(60000);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** U1 shows F (green), D9 B (blue), B4 U (white). */
    private void assertColours(Activity activity) {
        // Each pair is a cubelet view and the colour resource it must show. D9 is sample index 3*9
        // + 8 = 35, a 'B', so it must be the back colour. B4 is index 45 + 3 = 48, a 'U'.
        int[][] cubelets = {{R.id.iv_u1, R.color.front}, {R.id.iv_d9, R.color.back}, {R.id.iv_b4, R.color.up}};
        for (int[] c : cubelets) {
            assertEquals(app.getColor(c[1]), ((ColorDrawable) activity.findViewById(c[0]).getBackground()).getColor());
        }
    }
}
