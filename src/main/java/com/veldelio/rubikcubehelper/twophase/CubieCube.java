package com.veldelio.rubikcubehelper.twophase;

import java.util.Arrays;

/**
 * The cube at cubie level. Corner positions are URF UFL ULB UBR DFR DLF DBL DRB (0..7), edge
 * positions UR UF UL UB DR DF DL DB FR FL BL BR (0..11). Position i holds corner cp[i] turned by
 * co[i] (0..2) and edge ep[i] flipped by eo[i] (0..1). Moves are right multiplications: the cube
 * a followed by the move b is a.multiply(b).
 */
class CubieCube {

    static final String FACES = "URFDLB";
    private static final Color[] COLORS = Color.values();

    /**
     * Facelets (0..53, U1..U9 R1..R9 F1..F9 D1..D9 L1..L9 B1..B9) of each corner position,
     * clockwise, starting with the U or D facelet. Orientation counts how far round from the first
     * of them the U or D colour of the corner sits.
     */
    static final int[][] CORNER_FACELET = {
            {8, 9, 20}, {6, 18, 38}, {0, 36, 47}, {2, 45, 11},
            {29, 26, 15}, {27, 44, 24}, {33, 53, 42}, {35, 17, 51}};

    /**
     * Facelets of each edge position, the U or D facelet first (F or B for the four middle-slice
     * edges). An edge is flipped when its first colour is not on that facelet.
     */
    static final int[][] EDGE_FACELET = {
            {5, 10}, {7, 19}, {3, 37}, {1, 46}, {32, 16}, {28, 25}, {30, 43}, {34, 52},
            {23, 12}, {21, 41}, {50, 39}, {48, 14}};

    // Axes: x to R, y to U, z to F. Facelet r, c of a face (row and column as seen from outside)
    // sits on the cubie at NORMAL + (c - 1) * RIGHT + (r - 1) * DOWN.
    private static final int[][] NORMAL = {{0, 1, 0}, {1, 0, 0}, {0, 0, 1}, {0, -1, 0}, {-1, 0, 0}, {0, 0, -1}};
    private static final int[][] RIGHT = {{1, 0, 0}, {0, 0, -1}, {1, 0, 0}, {1, 0, 0}, {0, 0, 1}, {-1, 0, 0}};
    private static final int[][] DOWN = {{0, 0, 1}, {0, -1, 0}, {0, -1, 0}, {0, 0, -1}, {0, -1, 0}, {0, -1, 0}};

    /**
     * The 18 moves, index 3 * face + power - 1 with faces U R F D L B (as Color); power 3 is the
     * anticlockwise quarter turn.
     */
    static final CubieCube[] MOVES = new CubieCube[18];

    static {
        for (int f = 0; f < 6; f++) {
            char[] s = solvedFacelets();
            char[] t = s.clone();
            int[] turn = faceletTurn(f, false);
            for (int i = 0; i < 54; i++) {
                t[turn[i]] = s[i];
            }
            CubieCube m = new CubieCube();
            m.setFacelets(new String(t));
            MOVES[3 * f] = m;
            MOVES[3 * f + 1] = m.copy().multiply(m);
            MOVES[3 * f + 2] = MOVES[3 * f + 1].copy().multiply(m);
        }
    }

    int[] cp = {0, 1, 2, 3, 4, 5, 6, 7};
    int[] co = new int[8];
    int[] ep = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    int[] eo = new int[12];

    CubieCube copy() {
        CubieCube c = new CubieCube();
        c.cp = cp.clone();
        c.co = co.clone();
        c.ep = ep.clone();
        c.eo = eo.clone();
        return c;
    }

    /**
     * This cube followed by b; changes and returns this cube.
     */
    CubieCube multiply(CubieCube b) {
        int[] p = new int[8], o = new int[8];
        for (int i = 0; i < 8; i++) {
            p[i] = cp[b.cp[i]];
            o[i] = (co[b.cp[i]] + b.co[i]) % 3;
        }
        cp = p;
        co = o;
        p = new int[12];
        o = new int[12];
        for (int i = 0; i < 12; i++) {
            p[i] = ep[b.ep[i]];
            o[i] = (eo[b.ep[i]] + b.eo[i]) % 2;
        }
        ep = p;
        eo = o;
        return this;
    }

    CubieCube move(int m) {
        return multiply(MOVES[m]);
    }

    static char[] solvedFacelets() {
        char[] s = new char[54];
        for (int i = 0; i < 54; i++) {
            s[i] = COLORS[i / 9].name().charAt(0);
        }
        return s;
    }

    /**
     * Reads a facelet string. Returns 0, or the fault code that Tools.verify documents.
     */
    int setFacelets(String s) {
        if (s == null || s.length() != 54) {
            return -1;
        }
        Color[] f = new Color[54];
        int[] count = new int[6];
        for (int i = 0; i < 54; i++) {
            int c = FACES.indexOf(s.charAt(i));
            if (c < 0) {
                return -1;
            }
            f[i] = COLORS[c];
            count[c]++;
        }
        for (int c = 0; c < 6; c++) {
            // The letters name faces by their centre colour, so each centre must carry its own.
            if (count[c] != 9 || f[9 * c + 4].ordinal() != c) {
                return -1;
            }
        }
        boolean[] seen = new boolean[12];
        int flips = 0;
        for (int i = 0; i < 12; i++) {
            ep[i] = -1;
            for (int j = 0; j < 12 && ep[i] < 0; j++) {
                for (int o = 0; o < 2; o++) {
                    if (f[EDGE_FACELET[i][o]] == home(EDGE_FACELET[j][0])
                            && f[EDGE_FACELET[i][1 - o]] == home(EDGE_FACELET[j][1])) {
                        ep[i] = j;
                        eo[i] = o;
                    }
                }
            }
            if (ep[i] < 0 || seen[ep[i]]) {
                return -2;
            }
            seen[ep[i]] = true;
            flips += eo[i];
        }
        if (flips % 2 != 0) {
            return -3;
        }
        seen = new boolean[8];
        int twists = 0;
        for (int i = 0; i < 8; i++) {
            cp[i] = -1;
            for (int o = 0; o < 3 && cp[i] < 0; o++) {
                Color c = f[CORNER_FACELET[i][o]];
                if (c != Color.U && c != Color.D) {
                    continue;
                }
                for (int j = 0; j < 8; j++) {
                    if (c == home(CORNER_FACELET[j][0])
                            && f[CORNER_FACELET[i][(o + 1) % 3]] == home(CORNER_FACELET[j][1])
                            && f[CORNER_FACELET[i][(o + 2) % 3]] == home(CORNER_FACELET[j][2])) {
                        cp[i] = j;
                        co[i] = o;
                    }
                }
            }
            if (cp[i] < 0 || seen[cp[i]]) {
                return -4;
            }
            seen[cp[i]] = true;
            twists += co[i];
        }
        if (twists % 3 != 0) {
            return -5;
        }
        if (parity(cp) != parity(ep)) {
            return -6;
        }
        return 0;
    }

    String toFacelets() {
        char[] home = solvedFacelets(), s = home.clone();
        for (int i = 0; i < 8; i++) {
            for (int k = 0; k < 3; k++) {
                s[CORNER_FACELET[i][(k + co[i]) % 3]] = home[CORNER_FACELET[cp[i]][k]];
            }
        }
        for (int i = 0; i < 12; i++) {
            for (int k = 0; k < 2; k++) {
                s[EDGE_FACELET[i][(k + eo[i]) % 2]] = home[EDGE_FACELET[ep[i]][k]];
            }
        }
        return new String(s);
    }

    private static Color home(int facelet) {
        return COLORS[facelet / 9];
    }

    private static int parity(int[] p) {
        int s = 0;
        for (int i = 0; i < p.length; i++) {
            for (int j = i + 1; j < p.length; j++) {
                if (p[j] < p[i]) {
                    s++;
                }
            }
        }
        return s % 2;
    }

    private static int[] position(int facelet) {
        int f = facelet / 9, r = facelet % 9 / 3, c = facelet % 3;
        int[] p = new int[3];
        for (int k = 0; k < 3; k++) {
            p[k] = NORMAL[f][k] + (c - 1) * RIGHT[f][k] + (r - 1) * DOWN[f][k];
        }
        return p;
    }

    /**
     * Quarter turn clockwise (seen from outside) about axis a: v -> a (a.v) - a x v.
     */
    private static int[] rotate(int[] a, int[] v) {
        int d = a[0] * v[0] + a[1] * v[1] + a[2] * v[2];
        return new int[]{
                a[0] * d - (a[1] * v[2] - a[2] * v[1]),
                a[1] * d - (a[2] * v[0] - a[0] * v[2]),
                a[2] * d - (a[0] * v[1] - a[1] * v[0])};
    }

    /**
     * Clockwise quarter turn of face f (of the whole cube when whole) on facelets: facelet i moves
     * to turn[i].
     */
    private static int[] faceletTurn(int f, boolean whole) {
        int[] turn = new int[54];
        for (int i = 0; i < 54; i++) {
            int[] p = position(i);
            int[] a = NORMAL[f];
            turn[i] = i;
            if (!whole && p[0] * a[0] + p[1] * a[1] + p[2] * a[2] != 1) {
                continue;
            }
            int[] q = rotate(a, p), n = rotate(a, NORMAL[i / 9]);
            for (int j = 0; j < 54; j++) {
                if (Arrays.equals(NORMAL[j / 9], n) && Arrays.equals(position(j), q)) {
                    turn[i] = j;
                }
            }
        }
        return turn;
    }

    /**
     * The facelets of the cube turned whole a quarter clockwise about the axis of face f, each
     * letter renamed after the face its centre has moved to. Fills oldFace: the face now at g was
     * face oldFace[g] before, so a move of face g on the turned cube is a move of oldFace[g].
     */
    static String turnWhole(String facelets, int f, int[] oldFace) {
        int[] turn = faceletTurn(f, true);
        char[] t = new char[54];
        for (int i = 0; i < 54; i++) {
            t[turn[i]] = FACES.charAt(turn[9 * FACES.indexOf(facelets.charAt(i)) + 4] / 9);
        }
        for (int c = 0; c < 6; c++) {
            oldFace[turn[9 * c + 4] / 9] = c;
        }
        return new String(t);
    }

    // ---------------------------------------------------------------- coordinates
    // Each is 0 on the solved cube. Phase 1: twist (3^7), flip (2^11), slice (which 4 of the 12
    // positions hold FR FL BL BR: C(12,4)). Phase 2: corner permutation (8!), permutation of the
    // 8 U and D edges (8!), permutation of the 4 slice edges (4!).
    static final int TWIST = 0, FLIP = 1, SLICE = 2, CORNER_PERM = 3, UD_EDGE_PERM = 4, SLICE_PERM = 5;

    int get(int coordinate) {
        switch (coordinate) {
            case TWIST:
                return getTwist();
            case FLIP:
                return getFlip();
            case SLICE:
                return getSlice();
            case CORNER_PERM:
                return getCornerPerm();
            case UD_EDGE_PERM:
                return getUdEdgePerm();
            default:
                return getSlicePerm();
        }
    }

    /**
     * Sets the coordinate on the solved cube.
     */
    static CubieCube of(int coordinate, int value) {
        CubieCube c = new CubieCube();
        switch (coordinate) {
            case TWIST:
                for (int i = 6; i >= 0; i--, value /= 3) {
                    c.co[i] = value % 3;
                    c.co[7] += 3 - c.co[i];
                }
                c.co[7] %= 3;
                break;
            case FLIP:
                for (int i = 10; i >= 0; i--, value /= 2) {
                    c.eo[i] = value % 2;
                    c.eo[11] ^= c.eo[i];
                }
                break;
            case SLICE:
                int k = 4, slice = 8, other = 0;
                for (int q = 11; q >= 0; q--) {
                    // Position 11 - q is a slice position when it is the next element of the
                    // combination (combinatorial number system, largest first).
                    if (k > 0 && binomial(q, k) <= value) {
                        value -= binomial(q, k--);
                        c.ep[11 - q] = slice++;
                    } else {
                        c.ep[11 - q] = other++;
                    }
                }
                break;
            case CORNER_PERM:
                unrank(value, c.cp, 0, 8);
                break;
            case UD_EDGE_PERM:
                unrank(value, c.ep, 0, 8);
                break;
            default:
                unrank(value, c.ep, 8, 4);
        }
        return c;
    }

    int getTwist() {
        int t = 0;
        for (int i = 0; i < 7; i++) {
            t = 3 * t + co[i];
        }
        return t;
    }

    int getFlip() {
        int f = 0;
        for (int i = 0; i < 11; i++) {
            f = 2 * f + eo[i];
        }
        return f;
    }

    int getSlice() {
        int r = 0, k = 0;
        for (int q = 0; q < 12; q++) {
            if (ep[11 - q] >= 8) {
                r += binomial(q, ++k);
            }
        }
        return r;
    }

    int getCornerPerm() {
        return rank(cp, 0, 8);
    }

    /**
     * Valid only when the U and D edges are in the U and D layers (phase 2).
     */
    int getUdEdgePerm() {
        return rank(ep, 0, 8);
    }

    int getSlicePerm() {
        return rank(ep, 8, 4);
    }

    private static int binomial(int n, int k) {
        if (k > n) {
            return 0;
        }
        int b = 1;
        for (int i = 1; i <= k; i++) {
            b = b * (n - k + i) / i;
        }
        return b;
    }

    /**
     * Lexicographic rank of p[from..from+n-1] among the orders of its values.
     */
    private static int rank(int[] p, int from, int n) {
        int r = 0;
        for (int i = 0; i < n; i++) {
            int less = 0;
            for (int j = i + 1; j < n; j++) {
                if (p[from + j] < p[from + i]) {
                    less++;
                }
            }
            r = r * (n - i) + less;
        }
        return r;
    }

    /**
     * Inverse of rank for the values from .. from+n-1.
     */
    private static void unrank(int r, int[] p, int from, int n) {
        int[] less = new int[n];
        for (int i = n - 1; i >= 0; i--) {
            less[i] = r % (n - i);
            r /= n - i;
        }
        boolean[] used = new boolean[n];
        for (int i = 0; i < n; i++) {
            for (int v = 0, k = less[i]; v < n; v++) {
                if (!used[v] && k-- == 0) {
                    used[v] = true;
                    p[from + i] = from + v;
                    break;
                }
            }
        }
    }
}
