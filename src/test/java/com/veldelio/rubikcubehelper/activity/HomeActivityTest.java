/*
 * Robolectric tests of HomeActivity start-up. One test grants the camera, storage and internet
 * permissions, then walks the three pager tabs, checking each fragment's class, visibility and
 * list size. It also checks the Config values and the DataService start, then prints the visible
 * view tree. The other denies the permissions and shows that setup completes and a request is made
 * while no answer has come.
 */
package com.veldelio.rubikcubehelper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldelio.rubikcubehelper.OpenCvRobolectricTestRunner;
import com.veldelio.rubikcubehelper.R;
import com.veldelio.rubikcubehelper.service.DataService;
import com.veldelio.rubikcubehelper.ui.GuideFragment;
import com.veldelio.rubikcubehelper.ui.NewsFragment;
import com.veldelio.rubikcubehelper.ui.TypeDefineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/** The launcher starts, with the permissions granted or still asked for, and shows its three tabs. */
@RunWith(OpenCvRobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void showsThreeTabsWithTheirFragments() {
        Application app = RuntimeEnvironment.getApplication();
        // All three are granted before setup.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(3, tabs.getTabCount());
        Class<?>[] pages = {GuideFragment.class, TypeDefineFragment.class, NewsFragment.class};
        int[] rows = {3, 0, 6};  // tutorial videos, none, help steps
        System.out.println("HomeActivity shows " + tabs.getTabCount() + " tabs:");
        for (int i = 0; i < 3; i++) {
            assertTrue(tabs.getTabAt(i).getIcon() != null);
            pager.setCurrentItem(i);
            Fragment shown = activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
            assertEquals(pages[i], shown.getClass());
            assertTrue(shown.getView().isShown());
            ListView list = shown.getView().findViewById(R.id.listView);
            // A tab with no ListView counts as zero rows, which is what the middle tab expects.
            assertEquals(rows[i], list == null ? 0 : list.getAdapter().getCount());
            System.out.println("  tab " + i + ": " + pages[i].getSimpleName());
        }
        // Start-up points the app root at the app's external files folder and records the version
        // string.
        assertEquals(activity.getExternalFilesDir(null), com.veldelio.rubikcubehelper.Config.getAppRoot());
        assertEquals("1.0", com.veldelio.rubikcubehelper.Config.appVersion);
        // DataService is the next service started after setup.
        assertEquals(DataService.class.getName(),
                Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());

        System.out.println("and the screen holds:");
        // Walks the window's views from the decor view down.
        print(activity.getWindow().getDecorView(), "  ");
    }

    @Test
    public void startsWhileThePermissionRequestIsUnanswered() {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET};
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // Denied first, so the activity has to ask for them.
        app.denyPermissions(asked);
        AtomicBoolean answered = new AtomicBoolean();
        // A daemon timer that grants after 120 seconds; as a daemon it cannot keep the JVM alive.
        Timer user = new Timer(true);  // answers the request long after any start
        user.schedule(new TimerTask() {
            @Override public void run() {
                answered.set(true);
                app.grantPermissions(asked);
            }
        }, 120000);

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Cancelled at once, so the grant never runs and no later test sees it.
        user.cancel();

        // Setup finished without waiting for an answer, and a permission request was still made.
        assertFalse(answered.get());
        assertNotNull(Shadows.shadowOf(activity).getLastRequestedPermission());
    }

    /** Prints the shown views, with their texts, as the start command's output. */
    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Text views print their text in quotes; other views print only their class name.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
