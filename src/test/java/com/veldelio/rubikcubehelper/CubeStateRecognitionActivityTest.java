/*
 * Checks that the recognition screen draws the state passed as the "CubeState" extra as a 12 x 9
 * grid, with each face a 3 x 3 block and blank cells left without a background. A view recycled
 * from a coloured cell must also lose its colour when drawn as a blank.
 */
package com.veldelio.rubikcubehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 54 letters (U R F D L B faces) are drawn as a coloured cross-shaped net. */
@RunWith(RobolectricTestRunner.class)
public class CubeStateRecognitionActivityTest {

    @Test
    public void drawsTheStateAsAColouredNet() {
        // Each of the six faces is turned once, so the blocks differ and one drawn at the wrong
        // place in the net shows up as a wrong colour.
        String state = CubePhotos.apply(CubePhotos.solved(3), "RUfDlB");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CubeStateRecognitionActivity.class)
                .putExtra("CubeState", state);
        CubeStateRecognitionActivity activity = Robolectric.buildActivity(CubeStateRecognitionActivity.class, intent)
                .setup().get();
        GridView grid = activity.findViewById(R.id.cubeStateGridView);
        int[] colors = {R.color.up, R.color.right, R.color.front, R.color.down, R.color.left, R.color.back};
        String net = ".U..LFRB.D..";  // the faces in the 12 x 9 grid, in blocks of 3 x 3 cells
        assertEquals(108, grid.getAdapter().getCount());
        for (int cell = 0; cell < 108; cell++) {
            int row = cell / 12, col = cell % 12;
            View shown = grid.getAdapter().getView(cell, null, grid).findViewById(R.id.cubeImageView);
            // A row of blocks holds 4 blocks: cell 40 is row 3, col 4, giving net index 3/3*4 +
            // 4/3 = 5, which is 'F'.
            char face = net.charAt(row / 3 * 4 + col / 3);
            if (face == '.') {
                assertNull(shown.getBackground());
                continue;
            }
            // Inside a face the letters run row by row. For the same cell, row 3 % 3 = 0 and col 4
            // % 3 = 1 with F at FACES index 2 give state index 2*9 + 0 + 1 = 19.
            char letter = state.charAt(CubePhotos.FACES.indexOf(face) * 9 + row % 3 * 3 + col % 3);
            assertEquals("cell " + cell, activity.getColor(colors[CubePhotos.FACES.indexOf(letter)]),
                    ((ColorDrawable) shown.getBackground()).getColor());
        }
        // a U cell's view recycled for the blank cell 0
        assertNull(grid.getAdapter().getView(0, grid.getAdapter().getView(3, null, grid), grid).getBackground());
    }
}
