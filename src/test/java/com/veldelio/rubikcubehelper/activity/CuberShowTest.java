/*
 * Robolectric tests of the cube animation page, shown either by CuberShow or by SolutionFragment.
 * open() starts CuberShow the way its static start method does and replays the captured intent to
 * build it. The tests then read the service intent, the URLs RecordingWebView records and the
 * rating dialog. Colours, cube order and moves reach the page as javascript: URLs once
 * onPageFinished runs.
 */
package com.veldelio.rubikcubehelper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.veldelio.rubikcubehelper.R;
import com.veldelio.rubikcubehelper.RecordingWebView;
import com.veldelio.rubikcubehelper.service.DataService;
import com.veldelio.rubikcubehelper.ui.SolutionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The page gets colours, order and the scramble; askRate asks for a rating unless demo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class CuberShowTest {
    /**
     * The Robolectric application whose shadow records started services and activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheScrambleThenAsksForARating() {
        // A demo run comes first; it checks the DataService command and that askRate stays silent
        // in demo mode.
        WebView demo = open(true);
        // Starting CuberShow sends DataService a RAW_IMAGES command carrying the success flag and
        // the cube order.
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(DataService.Command.RAW_IMAGES, service.getSerializableExtra("Key"));
        assertTrue(service.getBooleanExtra("success", false));
        assertEquals(3, service.getIntExtra("order", 0));
        Shadows.shadowOf(demo).getWebViewClient().shouldOverrideUrlLoading(demo, "js://askRate");
        // In demo mode askRate opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        WebView web = open(false);
        assertEquals("file:///android_asset/cube_animation/index.html",
                RecordingWebView.URLS.get(RecordingWebView.URLS.size() - 1));
        RecordingWebView.URLS.clear();
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/cube_animation/index.html");
        // The ints given in U F D R B L order arrive as hex strings in R L U D F B order: 0xFF0000
        // (R) comes first and 0x0000FF (B) last. Fur is RUf reversed with each letter's case
        // swapped, and it is queued with TWIST_PERIOD 0.
        assertEquals(Arrays.asList(
                "javascript:cube_face_color = ['#FF0000','#FF8000','#FFFFFF','#FFFF00','#00FF00','#0000FF']",
                "javascript:setup(3)", "javascript:TWIST_PERIOD=0", "javascript:twist_queue_add('Fur')"),
                RecordingWebView.URLS);

        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js://askRate");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent store = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.veldelio.rubikcubehelper", store.getDataString());
    }

    /** SolutionFragment shows the same page with the order, colours and solution it is given. */
    @Test
    public void solutionFragmentShowsItsSolution() {
        AppCompatActivity host = Robolectric.buildActivity(Host.class).setup().get();
        // Order is passed as a string and colours as a comma-separated list of names.
        SolutionFragment fragment = SolutionFragment.newInstance("2", "red,blue,white,yellow,green,orange", "RUf");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals("file:///android_asset/cube_animation/index.html",
                RecordingWebView.URLS.get(RecordingWebView.URLS.size() - 1));
        WebView web = fragment.getView().findViewById(R.id.webView);
        RecordingWebView.URLS.clear();
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/cube_animation/index.html");
        // Here the colour list is split on the page, no TWIST_PERIOD line is sent, and the
        // solution is inverted by CubeLib.invert in the page instead of in Java.
        assertEquals(Arrays.asList("javascript:cube_face_color = 'red,blue,white,yellow,green,orange'.split(',')",
                "javascript:setup(2)", "javascript:twist_queue_add(CubeLib.invert('RUf'))"), RecordingWebView.URLS);
    }

    /**
     * A bare host activity that implements the fragment's listener interface with an empty
     * callback.
     */
    public static class Host extends AppCompatActivity implements SolutionFragment.OnFragmentInteractionListener {
        @Override
        public void onFragmentInteraction(Uri uri) {
        }
    }

    /** Starts CuberShow as CameraXActivity does: solution RUf, colours of U F D R B L. */
    private WebView open(boolean demo) {
        // A plain activity serves as sender, so the intent CuberShow.start builds can be taken
        // from its shadow and used to build CuberShow.
        Activity sender = Robolectric.buildActivity(Activity.class).setup().get();
        CuberShow.start(sender, demo, 3, "RUf", new int[]{0xFFFFFF, 0x00FF00, 0xFFFF00, 0xFF0000, 0x0000FF, 0xFF8000});
        Intent intent = Shadows.shadowOf(sender).getNextStartedActivity();
        return Robolectric.buildActivity(CuberShow.class, intent).setup().get().findViewById(R.id.webview);
    }
}
