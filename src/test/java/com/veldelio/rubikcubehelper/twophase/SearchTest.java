/*
 * Tests the two-phase solver: the file readers for its tables, Search.solution on scrambles built
 * with CubieCube moves, the cuber-string form of the last solution, Tools.verify's error codes,
 * saving and reloading of the tables, and RubikCubeSolver on a labelled State. Every solution is
 * checked by applying it to its scramble with CubePhotos.apply and comparing with the solved
 * facelets. Each test gets its own temporary app root, so tables are written there, and the root
 * is set back afterwards.
 */
package com.veldelio.rubikcubehelper.twophase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldelio.rubikcubehelper.Config;
import com.veldelio.rubikcubehelper.CubePhotos;
import com.veldelio.rubikcubehelper.core.cv.State;
import com.veldelio.rubikcubehelper.core.solve.RubikCubeSolver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Facelets of the untouched cube, which every applied solution must reach.
     */
    private static final String SOLVED = new String(CubieCube.solvedFacelets());

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void useTempRoot() {
        Config.setAppRootPath(temp.getRoot().getAbsolutePath());
    }

    @After
    public void restoreRoot() {
        Config.setAppRootPath("RubikCubeHelper");
    }

    @Test
    public void shortTableFilesReadAsZerosPastTheirEnd() throws Exception {
        File file = temp.newFile();
        // Three bytes, while four are asked for below.
        Files.write(file.toPath(), new byte[]{1, 0, 2});
        // A short file gives four zero bytes, not its three bytes padded; both FileUtils classes
        // are held to the same results.
        assertArrayEquals(new byte[4], com.veldelio.rubikcubehelper.FileUtils.readBytes(file, 4));
        // Two rows of one short: bytes 1,0 give 1, low byte first, and the lone trailing 2 has no
        // partner, so that short reads 0.
        assertArrayEquals(new short[][]{{1}, {0}}, com.veldelio.rubikcubehelper.FileUtils.readShorts(file, 2, 1));
        assertArrayEquals(new byte[4], com.veldelio.rubikcubehelper.core.util.FileUtils.readBytes(file, 4));
        assertArrayEquals(new short[][]{{1}, {0}}, com.veldelio.rubikcubehelper.core.util.FileUtils.readShorts(file, 2, 1));
    }

    @Test
    public void randomScramblesAreSolvedWithin21Moves() {
        // A fixed seed makes the four scrambles the same on every run.
        Random random = new Random(4);
        for (int n = 0; n < 4; n++) {
            CubieCube c = new CubieCube();
            for (int i = 0; i < 30; i++) {
                c.move(random.nextInt(18));
            }
            String scramble = c.toFacelets();
            long start = System.currentTimeMillis();
            String solution = Search.solution(scramble, 21, 10, false);
            assertFalse(solution, solution.startsWith("Error"));
            assertTrue(solution, System.currentTimeMillis() - start < 5000);
            assertTrue(solution, solution.split(" ").length <= 21);
            assertEquals(SOLVED, CubePhotos.apply(scramble, solution));
            // solutionToCuberString reads the last solution found, so it must follow the matching
            // solution call.
            assertEquals(SOLVED, CubePhotos.apply(scramble, Search.solutionToCuberString()));
            // With true the phases are split by a dot, which apply must still accept.
            String separated = Search.solution(scramble, 21, 10, true);
            assertTrue(separated, separated.contains("."));
            assertEquals(SOLVED, CubePhotos.apply(scramble, separated));
        }
    }

    @Test
    public void cuberStringWritesQuarterTurnsAndCaseForDirection() {
        // Moves come three per face, so these indices are the turns in the trailing comment; the
        // expected answer is their inverses in reverse order.
        String scramble = new CubieCube().move(8).move(0).move(4).toFacelets(); // F' U R2
        assertEquals("R2 U' F", Search.solution(scramble, 21, 10, false));
        // Only quarter turns: R2 becomes RR and a counterclockwise U a lowercase u.
        assertEquals("RRuF", Search.solutionToCuberString());
        // After an error the cuber string is empty rather than kept from the last success.
        assertTrue(Search.solution(SOLVED.replace('B', 'X'), 21, 10, false).startsWith("Error"));
        assertEquals("", Search.solutionToCuberString());
    }

    @Test
    public void verifyNamesEachFault() {
        // Codes asserted: 0 valid; -1 wrong length, unknown letter or a colour count off nine
        // (f[0] gives ten R); -2 duplicate edge; -3 flipped edge; -4 impossible corner; -5 twisted
        // corner; -6 for the edge swap below.
        assertEquals(0, Tools.verify(SOLVED));
        assertEquals(-1, Tools.verify("UUU"));
        assertEquals(-1, Tools.verify(SOLVED.replace('B', 'X')));
        char[] f = SOLVED.toCharArray();
        f[0] = 'R';
        assertEquals(-1, Tools.verify(new String(f)));
        f = SOLVED.toCharArray();
        f[19] = 'R'; // UF becomes a second UR, and DR a second DF
        f[16] = 'F';
        assertEquals(-2, Tools.verify(new String(f)));
        f = SOLVED.toCharArray();
        f[5] = 'R'; // UR flipped
        f[10] = 'U';
        assertEquals(-3, Tools.verify(new String(f)));
        f = SOLVED.toCharArray();
        f[9] = 'F'; // URF with R and F swapped: no such corner
        f[20] = 'R';
        assertEquals(-4, Tools.verify(new String(f)));
        f = SOLVED.toCharArray();
        f[8] = 'R'; // URF twisted
        f[9] = 'F';
        f[20] = 'U';
        assertEquals(-5, Tools.verify(new String(f)));
        CubieCube c = new CubieCube();
        // Every piece is valid, but swapping two edges with corners untouched is an odd
        // permutation no turns reach.
        c.ep[0] = 1; // UR and UF swapped
        c.ep[1] = 0;
        assertEquals(-6, Tools.verify(c.toFacelets()));
    }

    @Test
    public void secondTabelInitLoadsTheSavedTables() throws Exception {
        Field ready = Tables.class.getDeclaredField("ready");
        ready.setAccessible(true);
        // With the static flag cleared, tabelInit builds the tables and saves all 10 files.
        ready.set(null, false);
        Search.tabelInit();
        File dir = new File(temp.getRoot(), "twophase");
        assertEquals(10, dir.list().length);
        for (File table : dir.listFiles()) {
            // Old timestamps reveal any rewrite by the second init.
            table.setLastModified(1000);
        }
        ready.set(null, false);
        Search.tabelInit();
        for (File table : dir.listFiles()) {
            assertEquals(table.getName(), 1000, table.lastModified());  // read, not written again
        }
        String scramble = new CubieCube().move(3).move(6).move(10).toFacelets();
        assertEquals(SOLVED, CubePhotos.apply(scramble, Search.solution(scramble, 21, 10, false)));
    }

    @Test
    public void rubikCubeSolverSolvesALabelledState() {
        String scramble = new CubieCube().move(5).move(13).move(2).move(7).move(16).move(9).toFacelets();
        // Labels face by face in U F D R B L order, as the manual input page sends them.
        int[] labels = new int[54];
        // Maps each position in the sent U F D R B L order to its face in the facelet string, so
        // i/9 picks the face and i%9 the sticker.
        int[] faces = {0, 2, 3, 1, 5, 4};
        for (int i = 0; i < 54; i++) {
            labels[i] = 7 * CubieCube.FACES.indexOf(scramble.charAt(9 * faces[i / 9] + i % 9)) + 3;
        }
        RubikCubeSolver solver = new RubikCubeSolver(new State(labels));
        assertTrue(solver.HasSolution());
        assertEquals(SOLVED, CubePhotos.apply(scramble, solver.getSolution()));
    }
}
