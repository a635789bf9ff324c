/*
 * Builds a cube state from six photos: PreProcess extracts per-facelet values for a 3x3 cube and
 * Classify turns them into a label string.
 */
package com.veldelio.rubikcubehelper.CV;

import com.veldelio.rubikcubehelper.Log2;

import java.io.File;

public class State {
    private Log2 log = new Log2(this.getClass());

    private Classify classify;

    public State(File[] files) {
        // This order sets each face's index in the flat arrays PreProcess fills.
        String[] facenames = {"Up", "Right", "Front", "Down", "Left", "Back"};

        // 魔方阶数，每个面上中心格子占整个格子边长的比例
        PreProcess pre = new PreProcess(files, facenames, 3, 0.8);

        classify = new Classify(3, pre.sgFaceletCenter, pre.hueFaceletCenter);

        log.i("State() <");
    }

    public String getStateString() {
        log.i("getStateString()");

        return classify.getLabelString();
    }
}
