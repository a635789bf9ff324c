package com.veldelio.rubikcubehelper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldelio.rubikcubehelper.Config;
import com.veldelio.rubikcubehelper.CubePhotos;
import com.veldelio.rubikcubehelper.R;
import com.veldelio.rubikcubehelper.RecordingWebView;
import com.veldelio.rubikcubehelper.ui.WVFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The painted state the page sends is solved, toasted and played back on the page. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = RecordingWebView.class)
public class ManualInputActivityTest {
    /**
     * Moves in the page's notation, where lowercase letters also appear.
     */
    private static final String SCRAMBLE = "RUfRRuFrUUf";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void useTempRoot() {
        // Runs before each test, so every test writes under its own temporary folder.
        Config.setAppRootPath(temp.getRoot().getAbsolutePath());
    }

    @Test
    public void solvesThePaintedCubeOfEitherOrder() {
        // Both the 2x2 and the 3x3 are run, and the page URL carries the order as cube_order.
        for (int order = 2; order <= 3; order++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManualInputActivity.class)
                    .putExtra("cubeOrder", order);
            WebView web = Robolectric.buildActivity(ManualInputActivity.class, intent).setup().get()
                    .findViewById(R.id.webview);
            assertEquals("file:///android_asset/manual_input/index.html?cube_order=" + order,
                    RecordingWebView.URLS.get(RecordingWebView.URLS.size() - 1));
            assertNoFileAccess(web);
            String scrambled = CubePhotos.apply(CubePhotos.solved(order), SCRAMBLE);
            // ManualInputActivity's toast starts with this prefix, while WVFragment's starts with
            // "solution is ".
            assertSolvedOnPage(web, order, scrambled, "还原步骤: ");
        }
        // UF edge flipped: the page is told nothing and the user is asked to check the input
        char[] flipped = CubePhotos.solved(3).toCharArray();
        // Swapping the two letters keeps nine facelets of each colour.
        flipped[7] = 'F';
        flipped[19] = 'U';
        WebView web = Robolectric.buildActivity(ManualInputActivity.class).setup().get().findViewById(R.id.webview);
        RecordingWebView.URLS.clear();
        send(web, 3, new String(flipped));
        assertEquals("请确认输入状态", ShadowToast.getTextOfLatestToast());
        // A rejected state loads nothing into the page.
        assertTrue(RecordingWebView.URLS.isEmpty());
        // a state the page sends without an entry gets the same answer
        assertToasted(web, "js://solve?cube_order=3&state=0,,1", "请确认输入状态");

        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/manual_input/index.html");
        assertTrue(ShadowLog.getLogsForTag("ManualInputActivity").stream().anyMatch(l -> l.msg.contains("onPageFinished")));
    }

    @Test
    public void wvFragmentSolvesTheStateItsPageSends() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        String page = "file:///android_asset/manual_input/index.html?cube_order=3";
        WVFragment fragment = new WVFragment(page, false);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The fragment's public webview field is checked directly.
        assertNoFileAccess(fragment.webview);
        assertSolvedOnPage(fragment.webview, 3, CubePhotos.apply(CubePhotos.solved(3), SCRAMBLE), "solution is ");
        assertToasted(fragment.webview, "js://solve?cube_order=3&state=0,,1", "no solution");

        // rotated: the system makes the fragment anew, and it loads the same page
        RecordingWebView.URLS.clear();
        // recreate destroys and rebuilds the activity, and the fragment comes back from saved
        // state. It must load only its page URL once.
        host.recreate();
        assertEquals(Arrays.asList(page), RecordingWebView.URLS);
    }

    private static void assertNoFileAccess(WebView web) {
        // Both file-URL access settings must be off.
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs() || web.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    private static void assertToasted(WebView web, String call, String toast) {
        // Counting toasts, not just reading the latest text, stops a toast with the same text from
        // an earlier call from passing the check.
        int shown = ShadowToast.shownToastCount();
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, call);
        // Runs work posted to the main looper, such as the toast, before the checks.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void assertSolvedOnPage(WebView web, int order, String scrambled, String toastPrefix) {
        RecordingWebView.URLS.clear();
        send(web, order, scrambled);
        // Exactly two loads: the queued solution, then auto rotation.
        assertEquals(2, RecordingWebView.URLS.size());
        assertTrue(RecordingWebView.URLS.get(0).matches("javascript:twist_queue_add\\('[URFDLBurfdlb]+'\\)"));
        assertEquals("javascript:window.auto_rotate = true", RecordingWebView.URLS.get(1));
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(toastPrefix));
        // substring(28) drops "javascript:twist_queue_add('", which is 11 + 16 + 1 characters, and
        // replace drops the closing "')". Both the page's moves and the toast's moves must take
        // the scramble to the solved cube.
        for (String solution : new String[]{RecordingWebView.URLS.get(0).substring(28).replace("')", ""),
                toast.substring(toastPrefix.length())}) {
            assertEquals(solution, CubePhotos.solved(order), CubePhotos.apply(scrambled, solution));
        }
    }

    /** What the page sends: labels 0-5 (faces U F D R B L), face by face in U F D R B L order. */
    private static void send(WebView web, int order, String state) {
        StringBuilder labels = new StringBuilder();
        for (char face : "UFDRBL".toCharArray()) {
            // The face's place in CubePhotos.FACES, times order², gives its first facelet in the
            // state string; a face at index 2 of a 3x3 starts at 18.
            int at = CubePhotos.FACES.indexOf(face) * order * order;
            for (int k = at; k < at + order * order; k++) {
                // Each facelet's letter becomes its index in "UFDRBL", so 'R' sends 3, with commas
                // between entries.
                labels.append(labels.length() > 0 ? "," : "").append("UFDRBL".indexOf(state.charAt(k)));
            }
        }
        Shadows.shadowOf(web).getWebViewClient()
                .shouldOverrideUrlLoading(web, "js://solve?cube_order=" + order + "&state=" + labels);
        // Idles the main looper so the solve's posted results reach the page and the toast before
        // the caller checks them.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
