package com.veldelio.rubikcubehelper.twophase;

import com.veldelio.rubikcubehelper.FileUtils;

import java.io.File;
import java.util.Arrays;

/**
 * Move tables (coordinate x move -> coordinate, unsigned shorts) and pruning tables (moves needed
 * at least, one byte per pair of coordinates) of both phases.
 */
class Tables {

    static final int N_TWIST = 2187, N_FLIP = 2048, N_SLICE = 495, N_PERM8 = 40320, N_PERM4 = 24;

    /**
     * The moves of phase 2 (U, D, R2, L2, F2, B2) as indices of CubieCube.MOVES.
     */
    static final int[] PHASE2_MOVES = {0, 1, 2, 9, 10, 11, 4, 13, 7, 16};
    private static final int[] ALL_MOVES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};

    static short[][] twistMove, flipMove, sliceMove, cornerMove, udEdgeMove, slicePermMove;
    /**
     * Indexed twist * N_SLICE + slice, flip * N_SLICE + slice, cornerPerm * N_PERM4 + slicePerm
     * and udEdgePerm * N_PERM4 + slicePerm.
     */
    static byte[] twistSlicePrune, flipSlicePrune, cornerSlicePrune, udEdgeSlicePrune;

    private static boolean ready;

    /**
     * Loads the tables from dir, or computes them and writes them there. A null dir only computes.
     */
    static synchronized void init(File dir) {
        if (ready) {
            return;
        }
        if (dir != null) {
            dir.mkdirs();
        }
        twistMove = moveTable(dir, "twist_move", CubieCube.TWIST, N_TWIST, ALL_MOVES);
        flipMove = moveTable(dir, "flip_move", CubieCube.FLIP, N_FLIP, ALL_MOVES);
        sliceMove = moveTable(dir, "slice_move", CubieCube.SLICE, N_SLICE, ALL_MOVES);
        cornerMove = moveTable(dir, "corner_perm_move", CubieCube.CORNER_PERM, N_PERM8, PHASE2_MOVES);
        udEdgeMove = moveTable(dir, "ud_edge_perm_move", CubieCube.UD_EDGE_PERM, N_PERM8, PHASE2_MOVES);
        slicePermMove = moveTable(dir, "slice_perm_move", CubieCube.SLICE_PERM, N_PERM4, PHASE2_MOVES);
        twistSlicePrune = pruneTable(dir, "twist_slice_prune", twistMove, sliceMove, N_SLICE);
        flipSlicePrune = pruneTable(dir, "flip_slice_prune", flipMove, sliceMove, N_SLICE);
        cornerSlicePrune = pruneTable(dir, "corner_slice_prune", cornerMove, slicePermMove, N_PERM4);
        udEdgeSlicePrune = pruneTable(dir, "ud_edge_slice_prune", udEdgeMove, slicePermMove, N_PERM4);
        ready = true;
    }

    private static short[][] moveTable(File dir, String name, int coordinate, int n, int[] moves) {
        File file = dir == null ? null : new File(dir, name + ".tbl");
        if (file != null && file.length() == 2L * n * moves.length) {
            return FileUtils.readShorts(file, n, moves.length);
        }
        short[][] table = new short[n][moves.length];
        for (int i = 0; i < n; i++) {
            CubieCube c = CubieCube.of(coordinate, i);
            for (int j = 0; j < moves.length; j++) {
                table[i][j] = (short) c.copy().move(moves[j]).get(coordinate);
            }
        }
        if (file != null) {
            FileUtils.writeShorts(file, table, n, moves.length);
        }
        return table;
    }

    /**
     * Breadth-first search from the solved pair (0, 0) over the moves of the two tables.
     */
    private static byte[] pruneTable(File dir, String name, short[][] a, short[][] b, int nb) {
        int n = a.length * nb;
        File file = dir == null ? null : new File(dir, name + ".tbl");
        if (file != null && file.length() == n) {
            return FileUtils.readBytes(file, n);
        }
        byte[] table = new byte[n];
        Arrays.fill(table, (byte) -1);
        table[0] = 0;
        boolean grown = true;
        for (int d = 0; grown; d++) {
            grown = false;
            for (int i = 0; i < n; i++) {
                if (table[i] != d) {
                    continue;
                }
                short[] ma = a[i / nb], mb = b[i % nb];
                for (int m = 0; m < ma.length; m++) {
                    int j = (ma[m] & 0xFFFF) * nb + (mb[m] & 0xFFFF);
                    if (table[j] < 0) {
                        table[j] = (byte) (d + 1);
                        grown = true;
                    }
                }
            }
        }
        if (file != null) {
            FileUtils.writeBytes(file, table);
        }
        return table;
    }
}
