/*
 * Drives one TypeDefineFragment, hosted in a plain AppCompatActivity, through all four pairs of
 * input button and cube order, checking after each pair that the dialog has closed and which
 * activity and cubeOrder extra were launched.
 */
package com.veldelio.rubikcubehelper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.veldelio.rubikcubehelper.R;
import com.veldelio.rubikcubehelper.activity.CameraXActivity;
import com.veldelio.rubikcubehelper.activity.ManualInputActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Camera or manual button, then order 2 or 3 in the dialog, starts that input with that order. */
@RunWith(RobolectricTestRunner.class)
public class TypeDefineFragmentTest {

    @Test
    public void buttonThenOrderStartsTheChosenInput() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TypeDefineFragment fragment = new TypeDefineFragment();
        // Added to android.R.id.content with commitNow, so the fragment has a view before the
        // first click.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        for (int manual = 0; manual < 2; manual++) {
            for (int order = 2; order <= 3; order++) {
                // The same fragment is clicked on each pass, and getLatestDialog returns the
                // dialog that this click opened.
                fragment.getView().findViewById(manual == 0 ? R.id.buttonCamera : R.id.buttonManual).performClick();
                ShadowDialog.getLatestDialog()
                        .findViewById(order == 2 ? R.id.imageViewOrder2 : R.id.imageViewOrder3).performClick();
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                // Started intents are taken in order, so each pass sees only the one its own click
                // produced.
                Intent started = Shadows.shadowOf(host).getNextStartedActivity();
                assertEquals((manual == 0 ? CameraXActivity.class : ManualInputActivity.class).getName(),
                        started.getComponent().getClassName());
                // The default 0 is not an order, so a missing extra fails here.
                assertEquals(order, started.getIntExtra("cubeOrder", 0));
            }
        }
    }
}
