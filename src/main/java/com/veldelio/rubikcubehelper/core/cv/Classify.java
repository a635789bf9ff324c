package com.veldelio.rubikcubehelper.core.cv;

import java.util.HashSet;
import java.util.Set;

import org.opencv.core.Scalar;

/**
 * The older CV.Classify on full-range hue (0-255, Face uses COLOR_RGB2HSV_FULL), plus the face
 * colours of the photos.
 */
class Classify extends com.veldelio.rubikcubehelper.CV.Classify {
    /**
     * The 2x2 corners as facelet indices (faces U F D R B L), in PocketCubeSolver's Corner order.
     */
    private static final int[][] CORNERS = {{3, 12, 5}, {2, 4, 21}, {0, 20, 17}, {1, 16, 13},
            {9, 7, 14}, {8, 23, 6}, {10, 19, 22}, {11, 15, 18}};
    private Scalar[] rgbFaceletCenter;

    Classify(int cubeOrder, int[] sgFaceletCenter, int[] hueFaceletCenter, Scalar[] rgbFaceletCenter) {
        super(cubeOrder, sgFaceletCenter, hueFaceletCenter, 256);
        this.rgbFaceletCenter = rgbFaceletCenter;
    }

    int[] getColorLabel() {
        return colorLabel;
    }

    int[] getLabel() {
        return colorLabel;
    }

    /**
     * The colour of each face as 0xRRGGBB, faces U F D R B L. A 3x3 face has the label of its
     * centre; PocketCubeSolver keeps the 2x2's DBL corner in place, so it gives D, B and L, and
     * U, F and R take the opposite labels.
     */
    int[] getColors() {
        int n = colorLabel.length / 6;
        int[] faceLabel = new int[6];
        for (int f = 0; f < 6; f++) {
            faceLabel[f] = colorLabel[f * n + n / 2];
        }
        if (n == 4) {
            faceLabel[2] = colorLabel[10];
            faceLabel[4] = colorLabel[19];
            faceLabel[5] = colorLabel[22];
            faceLabel[0] = opposite(faceLabel[2]);
            faceLabel[1] = opposite(faceLabel[4]);
            faceLabel[3] = opposite(faceLabel[5]);
        }
        int[] colors = new int[6];
        for (int f = 0; f < 6; f++) {
            int i = 0;
            while (colorLabel[i] != faceLabel[f]) i++;
            // The pictures are loaded as BGR(A)
            double[] c = rgbFaceletCenter[i].val;
            colors[f] = (int) c[2] << 16 | (int) c[1] << 8 | (int) c[0];
        }
        return colors;
    }

    /**
     * The label that shares no corner with the given one: the labels 1 to 6 add up to 21.
     */
    private int opposite(int label) {
        Set<Integer> adjacent = new HashSet<>();
        for (int[] corner : CORNERS) {
            if (colorLabel[corner[0]] == label || colorLabel[corner[1]] == label || colorLabel[corner[2]] == label) {
                for (int i : corner) adjacent.add(colorLabel[i]);
            }
        }
        int opposite = 21;
        for (int l : adjacent) opposite -= l;
        return opposite;
    }
}
