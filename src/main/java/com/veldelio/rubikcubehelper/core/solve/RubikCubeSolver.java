/*
 * Solves a 3x3 cube through the twophase package, feeding it the State's facelet string from
 * getKociembaInput.
 */
package com.veldelio.rubikcubehelper.core.solve;

import com.veldelio.rubikcubehelper.core.cv.State;
import com.veldelio.rubikcubehelper.twophase.Search;
import com.veldelio.rubikcubehelper.twophase.Tools;

public class RubikCubeSolver extends CubeSolver {

    public RubikCubeSolver(State state) {
        super(3, state);
    }

    @Override
    public boolean HasSolution() {
        // A verify result of 0 counts as solvable; any other code counts as unsolvable.
        return Tools.verify(state.getKociembaInput()) == 0;
    }

    @Override
    public String getSolution() {
        // The return value is ignored and the formatted moves are then read from Search, so these
        // two calls must stay in this order.
        Search.solution(state.getKociembaInput(), 21, 10L, false);
        return Search.solutionToCuberString();
    }
}
