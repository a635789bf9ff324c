/*
 * Base for cube solvers: keeps the cube order and the scanned State, and leaves the solvability
 * check and the solution text to subclasses.
 */
package com.veldelio.rubikcubehelper.core.solve;

import com.veldelio.rubikcubehelper.core.cv.State;

public abstract class CubeSolver {

	/**
	 * The default 2 is always replaced by the constructor argument.
	 */
	public int cubeOrder = 2;
	public State state;
	public String solution;

	/**
	 * Package-private, so only solvers in this package can build one.
	 */
	CubeSolver(int cubeOrder, State state) {
		this.cubeOrder = cubeOrder;
		this.state = state;
	}

	public abstract boolean HasSolution();

	public abstract String getSolution();
}
