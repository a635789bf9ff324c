/*
 * Starts the older start screen with its permissions granted and checks what setup leaves behind.
 * The app root must be the path from resources and the twophase folder must hold ten files. An
 * Installation record must have been saved, and InputActivity must have been started for result
 * with request code 1. A cancelled result from it must close the screen.
 */
package com.veldelio.rubikcubehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/** The older start screen prepares root, tables and cloud, runs InputActivity and closes after it. */
@RunWith(RobolectricTestRunner.class)
public class InitializeResourceActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void preparesThenRunsInputActivityAndClosesWhenItReturns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // tables built by an earlier test in this JVM would make tabelInit a no-op
        Field ready = Class.forName("com.veldelio.rubikcubehelper.twophase.Tables").getDeclaredField("ready");
        ready.setAccessible(true);
        ready.set(null, false);

        InitializeResourceActivity activity = Robolectric.buildActivity(InitializeResourceActivity.class).setup().get();

        assertEquals(app.getString(R.string.file_store_path), Config.getAppRootPathString());
        assertEquals(10, new File(Config.getAppRoot(), "twophase").list().length);
        // Bmob's static STORE, read by reflection, maps saved records to their fields; one whose
        // className is Installation shows that setup saved that record.
        Field store = Class.forName("cn.bmob.v3.Bmob").getDeclaredField("STORE");
        store.setAccessible(true);
        assertTrue(((Map<String, Map<String, Object>>) store.get(null)).values().stream()
                .anyMatch(saved -> "Installation".equals(saved.get("className"))));
        ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowActivity.IntentForResult input = shadow.getNextStartedActivityForResult();
        assertEquals(InputActivity.class.getName(), input.intent.getComponent().getClassName());
        assertEquals(1, input.requestCode);
        // A cancelled result for the request is enough to make the activity finish.
        shadow.receiveResult(input.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
