/*
 * Holds one cube's state, either from six face photos or from a ready label array. With photos,
 * PreProcess pulls the per-facelet features and Classify labels them. With labels, the array is
 * copied and used as it is. getKociembaInput turns the labels into a 54-letter facelet string.
 */
package com.veldelio.rubikcubehelper.core.cv;

import android.util.Log;

import com.veldelio.rubikcubehelper.core.util.Log2;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

public class State {
    private Classify classify;
    private int[] labels = null;
    private Log2 log = new Log2(this.getClass());

    public State(HashMap<String,String> pictureAbsPaths, int CUBE_ORDER){
        log.i("cubeOrder = " + CUBE_ORDER);
        double CENTER_SIZE = 0.8;
        PreProcess process;
        // The slots follow char_labels: up 0, front 1, down 2, right 3, back 4, left 5. A missing
        // map key gives a null path, and new File throws on it.
        File[] pictures = new File[6];
        pictures[0] = new File(pictureAbsPaths.get("up"));
        pictures[1] = new File(pictureAbsPaths.get("front"));
        pictures[3] = new File(pictureAbsPaths.get("right"));
        pictures[4] = new File(pictureAbsPaths.get("back"));
        pictures[5] = new File(pictureAbsPaths.get("left"));
        pictures[2] = new File(pictureAbsPaths.get("down"));

        process = new PreProcess(pictures, CUBE_ORDER, CENTER_SIZE);
        classify = new Classify(CUBE_ORDER, process.sgFaceletCenter, process.hueFaceletCenter, process.rgbFaceletCenter);
        log.i("State() <");
    }

    public State(int[] labels){
        this.labels = labels.clone();
    }

    private static String convert_kociemba_input(int[] labels){
        int[] faceLabel = new int[6];
        int i;
        for(i=0;i<6;i++){
            // Index i*9+4 is the middle facelet of face i in a 3x3 layout, so each face's letter
            // comes from its center label.
            faceLabel[i] = labels[i*3*3 + 4];
        }
        Log.i(State.class.getName(), "getLabelString()" + " faceLabel=" + Arrays.toString(faceLabel));

        String[] char_labels={"U","F","D","R","B","L"};
        String s_labels = "";
        StringBuilder builder = new StringBuilder();
        // Each label becomes the letter of the first face whose center has the same label; a label
        // that matches no center is skipped.
        for(int label : labels){
            int k;
            for(k=0;k<6;k++){
                if(label==faceLabel[k]) {
                    builder.append(char_labels[k]);
                    break;
                }
            }
        }
        s_labels = builder.toString();
        Log.i(State.class.getName(), "convert_kociemba_input() " + s_labels);

        String output = "";
        // Slices in slot order U, F, D, R, B, L are rearranged into U, R, F, D, L, B; a string
        // that is not 54 letters long gives an empty result.
        if(s_labels.length()==54) {
            output += s_labels.substring(0,9);
            output += s_labels.substring(27,36);
            output += s_labels.substring(9,18);
            output += s_labels.substring(18,27);
            output += s_labels.substring(45,54);
            output += s_labels.substring(36,45);
        }
        return output;
    }

    public String getKociembaInput(){
        log.i("getKociembaInput()");
        if(labels!=null) {
            return convert_kociemba_input(this.labels);
        }
        return convert_kociemba_input(classify.getColorLabel());
    }

    /**
     * The stored array is returned as it is, not as a copy.
     */
    public int[] getLabel() {
        if(this.labels!=null){
            return this.labels;
        }
        return classify.getLabel();
    }

    /**
     * Only works on an instance built from photos, since only that constructor sets classify.
     */
    public int[] getColors() {
        return classify.getColors();
    }
}
