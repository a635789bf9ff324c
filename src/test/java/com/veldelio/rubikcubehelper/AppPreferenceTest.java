/*
 * Drives the real preference screen and then the simulator under Robolectric, and checks the URLs
 * that the recording WebView shadow captures.
 */
package com.veldelio.rubikcubehelper;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A twist time set on the preference screen is the one the simulator's Start sends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class AppPreferenceTest {

    @Test
    public void twistTimeSetOnTheScreenReachesTheSimulatorsStartButton() {
        ActivityController<AppPreference> screen = Robolectric.buildActivity(AppPreference.class).setup();
        // Runs the tasks posted to the main thread, so the fragment's list exists before it is
        // queried.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) screen.get().getFragmentManager()
                .findFragmentById(android.R.id.content);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Builds the first preference's row straight from the adapter, without waiting for layout.
        SeekBar bar = findSeekBar(list.getAdapter().getView(0, null, list));
        // A right-arrow press moves the seek bar up by one step, and the test expects this to
        // produce a duration of 2250.
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // The screen is paused and stopped before the simulator starts, so the new value must
        // already be stored by then.
        screen.pause().stop();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CubeSimulatorAcitivity.class)
                .putExtra("Solution", "RUf");
        CubeSimulatorAcitivity simulator = Robolectric.buildActivity(CubeSimulatorAcitivity.class, intent).setup().get();
        // Drops the URLs loaded during setup, so that index 0 is the first URL that Start sends.
        RecordingWebView.URLS.clear();
        simulator.findViewById(R.id.startImageButton).performClick();

        assertEquals("javascript:cube.setDuration(2250)", RecordingWebView.URLS.get(0));
        // The duration call has to come before the queued twists.
        assertEquals("javascript:cube.twistQueue.add('RUf')", RecordingWebView.URLS.get(1));
    }

    /**
     * Depth-first search that returns the first SeekBar under view, or null if there is none.
     */
    private static SeekBar findSeekBar(View view) {
        if (view instanceof SeekBar) return (SeekBar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SeekBar found = findSeekBar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
