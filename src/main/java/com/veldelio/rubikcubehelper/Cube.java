package com.veldelio.rubikcubehelper;

import android.graphics.Color;

/**
 * Holds the sticker state as cubes[face][row][column], with order by order entries on each of the
 * six faces.
 */
public class Cube {
    private Log2 log = null;
    public int order; // number of stickers along one face edge
    public Color[] colors = new Color[FACE_NUM]; // one color per face
    public int[][][] cubes = null; // [face][row][column]
    public static final int FACE_NUM = 6;

    public Cube(int order, Color[] colors){
        log = new Log2(getClass());

        this.order = order;
        this.colors = colors;
        cubes = new int[FACE_NUM][order][order];
    }

    /**
     * The caller's array is kept by reference, and its size is not checked against order.
     */
    public void setCubeState(int[][][] cubes){
        log.i("setCubeState");
        this.cubes = cubes;
    }
}
