/*
 * Tests of State, which recognises a cube from six face pictures, and of the two solvers fed from
 * it. recognise() writes the pictures under a temporary root, passes their paths by face name to
 * State and checks the six colours it reports. The solvers' moves are then applied to the cube
 * string and must give the solved state. A separate test checks that Face finds a red hue when the
 * pixel hues straddle zero.
 */
package com.veldelio.rubikcubehelper.core.cv;

import com.veldelio.rubikcubehelper.Config;
import com.veldelio.rubikcubehelper.CubePhotos;
import com.veldelio.rubikcubehelper.OpenCvRobolectricTestRunner;
import com.veldelio.rubikcubehelper.core.solve.CubeSolver;
import com.veldelio.rubikcubehelper.core.solve.PocketCubeSolver;
import com.veldelio.rubikcubehelper.core.solve.RubikCubeSolver;

import java.io.File;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(OpenCvRobolectricTestRunner.class)
public class StateTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Photographs the cube into picture/<face>.jpg and recognises it; checks the face colours. */
    private State recognise(String cube, int order) throws Exception {
        Config.setAppRootPath(tmp.getRoot().getAbsolutePath());
        // The pictures go under picture/ in the temporary root, one per name in CubePhotos.NAMES.
        File[] files = CubePhotos.writeFaces(new File(Config.getAppRoot(), "picture"), CubePhotos.NAMES, ".jpg", cube);
        HashMap<String, String> paths = new HashMap<>();
        for (int f = 0; f < 6; f++) paths.put(CubePhotos.NAMES[f], files[f].toString());
        State state = new State(paths, order);
        int[] colors = state.getColors();  // faces U F D R B L; the scrambles keep DBL in place
        for (int f = 0; f < 6; f++) {
            int want = CubePhotos.RGB[CubePhotos.FACES.indexOf("UFDRBL".charAt(f))];
            // Checks the blue, green and red bytes of each colour, each within 12.
            for (int shift = 0; shift <= 16; shift += 8)
                assertEquals(want >> shift & 0xFF, colors[f] >> shift & 0xFF, 12);
        }
        return state;
    }

    private static void assertSolves(String cube, CubeSolver solver) {
        assertTrue(solver.HasSolution());
        // 54 facelets means a 3x3, otherwise a 2x2.
        assertEquals(CubePhotos.solved(cube.length() == 54 ? 3 : 2), CubePhotos.apply(cube, solver.getSolution()));
    }

    @Test
    public void scrambled3x3() throws Exception {
        String cube = CubePhotos.apply(CubePhotos.solved(3), "R U2 F' R2 U F2 R' U' F R2 F' U2 R U F'");
        State state = recognise(cube, 3);
        // The Kociemba string equals the cube string, so every facelet was recognised as its own
        // face.
        assertEquals(cube, state.getKociembaInput());
        assertSolves(cube, new RubikCubeSolver(state));
    }

    /** A red facelet as imread gives it (BGR), its pixels' hues on both sides of 0, has a red hue. */
    @Test
    public void redFaceletHue() {
        Config.setAppRootPath(tmp.getRoot().getAbsolutePath());
        // Loads the OpenCV native code before any Mat is made.
        OpenCVLoader.initDebug();
        Face face = new Face(0, 1, 0.8);
        // Rows are BGR red with some blue; every second column is overwritten with red plus some
        // green, so half the pixels fall just below hue 0 and half just above.
        face.rgb = new Mat(30, 30, CvType.CV_8UC3, new Scalar(40, 0, 255));
        for (int c = 0; c < 30; c += 2) face.rgb.col(c).setTo(new Scalar(0, 40, 255));
        face.process();
        int hue = (int) face.hueFaceletCenter.get(0, 0)[0];
        // Distance from 0 around a circle of 256, so hues such as 254 and 2 both pass.
        assertTrue("hue " + hue, Math.min(hue, 256 - hue) <= 3);
    }

    @Test
    public void scrambled2x2() throws Exception {
        String cube = CubePhotos.apply(CubePhotos.solved(2), "R U' F2 R' U F' R2 U2 F");
        assertSolves(cube, new PocketCubeSolver(recognise(cube, 2)));
    }
}
