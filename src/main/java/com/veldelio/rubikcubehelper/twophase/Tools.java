package com.veldelio.rubikcubehelper.twophase;

/**
 * Checks of a facelet string before it is solved.
 */
public class Tools {

    private static final String[] FAULTS = {
            "not exactly 9 facelets of each colour, or a centre out of place",
            "an edge is missing or there twice",
            "an edge is flipped",
            "a corner is missing or there twice",
            "a corner is twisted",
            "two corners or two edges are swapped (parity)"};

    /**
     * Checks the 54 facelets (as for Search.solution). Returns 0 for a cube that can be solved,
     * -1 when the string is not 54 letters URFDLB with 9 of each and the centres in place, -2 when
     * an edge is missing or there twice, -3 when an edge is flipped, -4 when a corner is missing or
     * there twice, -5 when a corner is twisted and -6 for a parity error.
     */
    public static int verify(String facelets) {
        return new CubieCube().setFacelets(facelets);
    }

    static String describe(int code) {
        return FAULTS[-code - 1];
    }
}
