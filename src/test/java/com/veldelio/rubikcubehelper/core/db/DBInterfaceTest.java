/*
 * Records a picture path for each name in CubePhotos.NAMES on a DBInterface built over
 * Robolectric's application, then checks the all-captured flag, one stored path, and that clearing
 * resets the flag.
 */
package com.veldelio.rubikcubehelper.core.db;

import com.veldelio.rubikcubehelper.CubePhotos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBInterfaceTest {
    @Test
    public void recordsFindsAndClearsFaces() {
        DBInterface db = new DBInterface(RuntimeEnvironment.getApplication());
        for (String face : CubePhotos.NAMES) {
            // Checked before each update, so the flag must stay false until the last name's path
            // is stored.
            assertFalse(db.isAllFaceCaptured());
            db.updateFacePicture(face, "/pictures/" + face + ".jpg");
        }
        assertTrue(db.isAllFaceCaptured());
        assertEquals("/pictures/back.jpg", db.getFacePicture("back"));
        db.clearAllFaces();
        assertFalse(db.isAllFaceCaptured());
    }
}
