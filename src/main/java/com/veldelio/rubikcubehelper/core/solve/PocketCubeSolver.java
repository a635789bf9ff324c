/*
 * Solves a 2x2 cube with a bidirectional breadth-first search over packed sticker states.
 * HasSolution runs solve on the State's labels. defineInitialState renames the six sticker colors
 * to face indices 0-5, fixed by the down-back-left corner, and stores them in mess_vector. bfs
 * then grows one search tree from the solved state init and one from the scramble until they meet.
 * The resulting moves land in solution and isFoundSolution, which getSolution and
 * getSolutionForUser only read, so HasSolution must run first. Each state is a base-6 long with
 * one digit per sticker, and every move is a fixed permutation of those 24 digits.
 */
package com.veldelio.rubikcubehelper.core.solve;

import com.veldelio.rubikcubehelper.core.cv.State;
import com.veldelio.rubikcubehelper.core.util.Log2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;

import static com.veldelio.rubikcubehelper.core.solve.PocketCubeSolver.COLOR.*;

public class PocketCubeSolver extends CubeSolver {

    /**
     * Move indices (0-8, as in moveName) that take the scramble to the solved state; this is a
     * separate field from the String solution in CubeSolver.
     */
    private Vector<Integer> solution;
    /**
     * Indices match the Rotate constants and the rows of rotation_matrix.
     */
    private final String[] moveName = new String[]{"F", "F2", "F\'", "R", "R2", "R\'", "U", "U2", "U\'"};
    /**
     * Powers of six, 6^0 through 6^23: p[i] is the weight of sticker i in the packed long, and
     * 6^24 still fits in a long, so all 24 base-6 digits are representable.
     */
    private final long[] p = new long[]{
            1, 6, 36, 216, 1296, 7776, 46656, 279936, 1679616, 10077696, 60466176, 362797056,
            2176782336L, 13060694016L, 78364164096L, 470184984576L, 2821109907456L, 16926659444736L,
            101559956668416L, 609359740010496L, 3656158440062976L, 21936950640377856L, 131621703842267136L,
            789730223053602816L
    };
    /**
     * Row m describes move m: entry i names the sticker position whose color moves into position
     * i, with positions numbered by COLOR ordinal in face blocks U, F, D, R, B, L.
     */
    private COLOR[][] rotation_matrix = {
            //F
            {U0, U1, L3, L1, F2, F0, F3, F1, R2, R0, D2, D3, U2, R1, U3, R3, B0, B1, B2, B3, L0, D0, L2, D1},
            //F2
            {U0, U1, D1, D0, F3, F2, F1, F0, U3, U2, D2, D3, L3, R1, L1, R3, B0, B1, B2, B3, L0, R2, L2, R0},
            //F3
            {U0, U1, R0, R2, F1, F3, F0, F2, L1, L3, D2, D3, D1, R1, D0, R3, B0, B1, B2, B3, L0, U3, L2, U2},
            //R
            {U0, F1, U2, F3, F0, D1, F2, D3, D0, B2, D2, B0, R2, R0, R3, R1, U3, B1, U1, B3, L0, L1, L2, L3},
            //R2
            {U0, D1, U2, D3, F0, B2, F2, B0, D0, U1, D2, U3, R3, R2, R1, R0, F3, B1, F1, B3, L0, L1, L2, L3},
            //R3
            {U0, B2, U2, B0, F0, U1, F2, U3, D0, F1, D2, F3, R1, R3, R0, R2, D3, B1, D1, B3, L0, L1, L2, L3},
            //U
            {U2, U0, U3, U1, R0, R1, F2, F3, D0, D1, D2, D3, B0, B1, R2, R3, L0, L1, B2, B3, F0, F1, L2, L3},
            //U2
            {U3, U2, U1, U0, B0, B1, F2, F3, D0, D1, D2, D3, L0, L1, R2, R3, F0, F1, B2, B3, R0, R1, L2, L3},
            //U3
            {U1, U3, U0, U2, L0, L1, F2, F3, D0, D1, D2, D3, F0, F1, R2, R3, R0, R1, B2, B3, B0, B1, L2, L3}
    };
    private Log2 log;

    public PocketCubeSolver(State state) {
        super(2, state);
        log = new Log2(getClass());
    }

    /**
     * Gathers through the permutation row, so ret[i] takes the color from the source position
     * listed for i; the input array is left unchanged.
     */
    private int[] rotate(int[] cube, int m) {
        int[] ret = new int[24];
        for (int i = 0; i < 24; i++) {
            ret[i] = cube[rotation_matrix[m][i].ordinal()];
        }
        return ret;
    }

    /**
     * Reads base-6 digit i as (key mod 6^(i+1)) / 6^i; for example, key 13 yields 1 at index 0 and
     * 2 at index 1. The last digit is key / 6^23 because p has no 6^24 entry.
     */
    private int[] stateFromLongToIntArray(long key) {
        int i = 0;
        int[] vec = new int[24];
        for (i = 0; i < 23; i++) {
            vec[i] = (int) ((key % p[i + 1]) / p[i]);
        }
        vec[23] = (int) ((key / p[23]));
        return vec;
    }

    /**
     * Sums vec[i] * 6^i, so the values must lie in 0-5 for the round trip with
     * stateFromLongToIntArray to hold; for example, {1, 2, 0, ...} packs to 13.
     */
    private long stateFromIntArrayToLong(int[] vec) {
        long ret = 0;
        for (int i = 0; i < 24; i++) {
            ret += vec[i] * p[i];
        }
        return ret;
    }

    private Vector<Integer> generateRandomMoves(int length) {
        Vector<Integer> moves = new Vector<Integer>();
        for (int i = 0; i < length; i++) {
            // Math.random is below 1, so r ranges over 0-8, one index per Rotate constant.
            int r = (int) Math.floor(Math.random() * Rotate.values().length);
            moves.add(r);
        }
        return moves;
    }

    /**
     * Returns false, before mess_vector is built, unless the 24 labels hold exactly six distinct
     * colors.
     */
    private boolean defineInitialState(int[] vec) {

        Set<Integer> colorSet = new HashSet<Integer>();
        for (int i : vec) {
            colorSet.add(i);
        }
        log.i(colorSet.toString());
        if (colorSet.size() != 6) {
            return false;
        }

        // F, R and U moves never touch the DBL corner, so its colors fix the L, D and B faces
        Set<Integer> left = new HashSet<Integer>();
        Set<Integer> down = new HashSet<Integer>();
        Set<Integer> back = new HashSet<Integer>();
        int leftColor = vec[COLOR.L2.ordinal()];//L2
        int downColor = vec[COLOR.D2.ordinal()];//D2
        int backColor = vec[COLOR.B3.ordinal()];//B3

        // The eight corners in Corner order, each given as its three sticker positions.
        COLOR[][] c = new COLOR[][]{
                new COLOR[]{COLOR.U3, COLOR.R0, COLOR.F1},
                new COLOR[]{COLOR.U2, COLOR.F0, COLOR.L1},
                new COLOR[]{COLOR.U0, COLOR.L0, COLOR.B1},
                new COLOR[]{COLOR.U1, COLOR.B0, COLOR.R1},
                new COLOR[]{COLOR.D1, COLOR.F3, COLOR.R2},
                new COLOR[]{COLOR.D0, COLOR.L3, COLOR.F2},
                new COLOR[]{COLOR.D2, COLOR.B3, COLOR.L2},
                new COLOR[]{COLOR.D3, COLOR.R3, COLOR.B2}
        };

        for (COLOR[] m : c) {
            Set<Integer> faceSet = new HashSet<Integer>();
            for (COLOR colorIndex : m) {
                faceSet.add(vec[colorIndex.ordinal()]);
            }
            // A corner that holds the left color holds only left and its neighbors, so after the
            // loop the left set lacks just the opposite color; down and back work the same way.
            if (faceSet.contains(leftColor)) {
                left.addAll(faceSet);
            }
            if (faceSet.contains(backColor)) {
                back.addAll(faceSet);
            }
            if (faceSet.contains(downColor)) {
                down.addAll(faceSet);
            }
        }

        log.i("left face adjecent " + left.toString());
        log.i("down face adjecent " + down.toString());
        log.i("back face adjecent " + back.toString());

        int upColor = -1;
        int frontColor = -1;
        int rightColor = -1;

        // The color missing from each neighbor set is taken as the opposite face. If no color is
        // missing the value stays -1, and if several are missing the last one iterated wins.
        Iterator it = colorSet.iterator();
        while (it.hasNext()) {
            int color = (int) it.next();
            if (!left.contains(color)) {
                rightColor = color;
            }
            if (!down.contains(color)) {
                upColor = color;
            }
            if (!back.contains(color)) {
                frontColor = color;
            }
        }

        String[] order = new String[]{"U", "F", "D", "R", "B", "L"};
        log.i(Arrays.toString(order));

        // Ordered like the face blocks of COLOR, so the relabeled cube can match init_vector,
        // where face k holds index k.
        int[] colorOrder = new int[]{upColor, frontColor, downColor, rightColor, backColor, leftColor};
        log.i(Arrays.toString(colorOrder));

        mess_vector = new int[24];

        // Replaces each label by its position in colorOrder; for example, a sticker whose label
        // equals backColor becomes 4. A label matching none keeps 0.
        for (int i = 0; i < vec.length; i++) {
            for (int j = 0; j < colorOrder.length; j++) {
                if (vec[i] == colorOrder[j]) {
                    mess_vector[i] = j;
                    break;
                }
            }
        }
        log.i("mess_vector = " + Arrays.toString(mess_vector));

        return true;
    }

    /**
     * Relabels the input, searches from the packed scramble, and on success logs the moves in user
     * notation.
     */
    public void solve(int[] vec) {
        defineInitialState(vec);
        bfs(stateFromIntArrayToLong(mess_vector));
        Vector<String> movesInString = new Vector<String>();
        if (isFoundSolution) {
            for (int move : solution) {
                movesInString.add(moveName[move]);
            }
            log.i(movesInString.toString());

            // Replays the solution on the packed scramble and logs the unpacked state the moves
            // reach.
            log.i(Arrays.toString(stateFromLongToIntArray(move(stateFromIntArrayToLong(mess_vector), solution))));
        }

    }

    @Override
    public boolean HasSolution() {
        // Any exception from reading labels or searching is printed and reported as no solution.
        // Each call reruns the whole search.
        try {
            solve(state.getLabel());
        } catch (Exception e) {
            e.printStackTrace();
            isFoundSolution = false;
        }
        return isFoundSolution;
    }

    @Override
    public String getSolution() {

        // Compact notation uses a doubled letter for a half turn and lower case for a prime turn,
        // so moves 0, 4, 8 give FRRu.
        final String[] moveNameNs = new String[]{"F", "FF", "f", "R", "RR", "r", "U", "UU", "u"};

        // Stays empty when no solution was found.
        String movesInString = "";
        if (isFoundSolution) {
            for (int move : solution) {
                movesInString += moveNameNs[move];
            }
            log.i(movesInString);
        }
        return movesInString;
    }

    public String getSolutionForUser() {
        String movesInString = "";
        if (isFoundSolution) {
            for (int move : solution) {
                // Separates moves with spaces and leaves one trailing space; moves 0, 4, 8 give F
                // R2 U' followed by a space.
                movesInString += moveName[move] + " ";
            }
            log.i(movesInString);
        }
        return movesInString;
    }

    /**
     * Unpacks the state, applies one permutation and repacks it; each call allocates two
     * 24-element arrays.
     */
    private long move(long now, int m) {
        int[] vector = stateFromLongToIntArray(now);
        int[] vector1 = rotate(vector, m);
        long ret = stateFromIntArrayToLong(vector1);
        return ret;
    }

    /**
     * Applies the moves left to right, so the first element acts first.
     */
    private long move(long now, Vector<Integer> moves) {
        long ret = now;
        for (int move : moves) {
            ret = move(ret, move);
        }
        return ret;
    }

    /**
     * Builds the path from scramble to solved. With dir 1, now runs from the scramble and cand
     * from solved; otherwise the two are swapped first. cand is then appended backwards with each
     * move inverted, so now [R] plus cand [F, U] gives R, U', F'. now is modified in place and
     * returned.
     */
    private Vector<Integer> combineSteps(int dir, Vector<Integer> now, Vector<Integer> cand) {
        if (dir != 1) {
            Vector<Integer> tmp = cand;
            cand = now;
            now = tmp;
        }
        for (int i = 0; i < cand.size(); i++) {
            now.add(reverse(cand.elementAt(cand.size() - 1 - i).intValue()));
        }
        return now;
    }

    /**
     * Side 0 starts at the solved state init and side 1 at end. q holds each side's current
     * frontier, and p maps every state a side has reached to the moves leading there from its
     * root. This local p hides the powers-of-six field, which move still uses.
     */
    private void bfs(long end) {
        log.i("bfs() >");
        Queue<Long>[] q = new Queue[2];
        q[0] = new LinkedList<Long>();
        q[0].add(init);
        q[1] = new LinkedList<Long>();
        q[1].add(end);
        Map<Long, Vector<Integer>>[] p = new Map[2];
        p[0] = new HashMap<Long, Vector<Integer>>();
        p[0].put(init, new Vector<Integer>());
        p[1] = new HashMap<Long, Vector<Integer>>();
        p[1].put(end, new Vector<Integer>());

        // The scramble is already solved, so the search ends as found with no moves.
        if (end == init) {
            isFoundSolution = true;
            return;
        }
        int currentDepth = 0;
        // Twelve rounds alternate the sides, starting with side 0, so each side grows at most six
        // levels and a found path has at most twelve moves.
        while (currentDepth < 12) {
            int dirNow;
            int dirNext;
            dirNow = currentDepth % 2;
            currentDepth++;
            dirNext = currentDepth % 2;
            // Snapshot of the frontier size, so states added during this round wait for that
            // side's next round.
            int n = q[dirNow].size();
            for (int i = 0; i < n; i++) {
                Long s = q[dirNow].remove();
                for (int m = 0; m < Rotate.values().length; m++) {
                    Long ns = move(s, m);
                    // Only states new to this side are extended, which keeps the first path stored
                    // for each state the shortest one from that root.
                    if (!p[dirNow].containsKey(ns)) {
                        // Cloned so the parent's stored path is not altered.
                        Vector<Integer> vec = (Vector<Integer>) p[dirNow].get(s).clone();
                        vec.add(m);
                        // The other side already reached this state, so the two paths meet here.
                        if (p[dirNext].containsKey(ns)) {
                            isFoundSolution = true;
                            log.i("found at depth " + currentDepth);
                            solution = combineSteps(dirNow, vec, p[dirNext].get(ns));
                            return;
                        }
                        q[dirNow].add(ns);
                        p[dirNow].put(ns, vec);
                    }
                }
            }
        }
        log.i("bfs() < not found solution");
    }

    /**
     * Quarter turns 0, 3, 6 pair with primes 2, 5, 8, and half turns 1, 4, 7 undo themselves; for
     * example, reverse(5) = 3.
     */
    private int reverse(int m) {
        switch (m) {
            case 0:/*F*/
            case 3:/*R*/
            case 6:/*U*/
                return m + 2;
            case 2:/*F'*/
            case 5:/*R'*/
            case 8:/*U'*/
                return m - 2;
            default:
                return m;
        }
    }

    /**
     * Sticker positions, four per face in blocks U, F, D, R, B, L; their ordinals index the state
     * arrays.
     */
    public enum COLOR {U0, U1, U2, U3, F0, F1, F2, F3, D0, D1, D2, D3, R0, R1, R2, R3, B0, B1, B2, B3, L0, L1, L2, L3}

    enum Corner {URF, UFL, ULB, UBR, DFR, DLF, DBL, DRB}

    enum Rotate {F, F2, F3, R, R2, R3, U, U2, U3}

    private int[] mess_vector;
    /**
     * Solved layout: every sticker of face k holds k.
     */
    private int[] init_vector = new int[]{
            0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
            3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5};
    /**
     * Initialized after p and init_vector because field initializers run in text order; placed
     * above them, the packing would fail on null arrays.
     */
    private long init = stateFromIntArrayToLong(init_vector);
    /**
     * Set true by bfs when a path is found; read by the output methods.
     */
    private boolean isFoundSolution = false;
}
