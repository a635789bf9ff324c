package com.veldelio.rubikcubehelper.twophase;

/**
 * The six colors of a cube
 */
enum Color {

    /**
     * The order matches the face names in State; ordinals run from U = 0 to B = 5.
     */
    U, R, F, D, L, B
}
