/*
 * Labels every facelet of a cube of order n with a colour class, from one sg value and one hue per
 * facelet given in six blocks of n² entries. The constructor runs a fixed sequence: facelets above
 * an sg threshold that splits off the n² highest values become white (label 1). The other 5n² hues
 * are sorted and cut into five runs of n² at the rotation with the least spread, and each
 * non-white facelet gets label 2 to 6 from its run. getLabelString then maps the labels to face
 * letters by matching them against the centre facelets.
 */
package com.veldelio.rubikcubehelper.CV;

import com.veldelio.rubikcubehelper.Log2;

import java.util.Arrays;

public class Classify {
    private int cubeOrder;
    /**
     * One sg value per facelet, in six consecutive blocks of cubeOrder² entries; getLabelString
     * reads index 4 of each block as the centre of a 3×3 face.
     */
    private int[] sgFaceletCenter;
    private int sgWhiteThresh;
    /**
     * After construction holds 1 for white and 2 to 6 for the hue run of every other facelet.
     */
    protected int[] colorLabel;
    private int[] hueColor;

    /**
     * hueColor followed by its first cubeOrder² values plus HUE_MAX, 6·cubeOrder² entries in all.
     */
    private int[] hueColorExt;

    private int[] hueFaceletCenter;

    private final int FACE_NUM = 6;
    private final int HUE_MAX;
    private String[] facestr = {"U", "R", "F", "D", "L", "B"};
    private Log2 log = new Log2(getClass());
    /**
     * Start of the first run in sorted hueColor; entries before it belong to the fifth run,
     * wrapped past HUE_MAX.
     */
    private int hueOffset = 0;
    private int[] hueThresh = new int[5];

    /**
     * The constructor for Classify class
     * @param cubeOrder The order a cube
     * @param sgFaceletCenter Saturation * gray
     * @param hueFaceletCenter Hue
     */
    Classify(int cubeOrder, int[] sgFaceletCenter, int[] hueFaceletCenter) {
        this(cubeOrder, sgFaceletCenter, hueFaceletCenter, 180);
    }

    /** @param hueMax the hue period: 180 for OpenCV's HSV, 256 for HSV_FULL */
    protected Classify(int cubeOrder, int[] sgFaceletCenter, int[] hueFaceletCenter, int hueMax) {
        this.HUE_MAX             = hueMax;
        this.cubeOrder           = cubeOrder;
        this.sgFaceletCenter     = sgFaceletCenter;
        this.hueFaceletCenter    = hueFaceletCenter;
        int length = cubeOrder * FACE_NUM * cubeOrder;
        this.colorLabel          = new int[length];
        this.hueColor            = new int[cubeOrder * 5 * cubeOrder];
        this.hueColorExt         = new int[length];

        // The hue split needs the white threshold and white labels, and labelling needs the sorted
        // hues and hueOffset, so these calls must stay in this order.
        sgWhiteThresh            = getWhiteThresh();
        getHueThresh();
        getLabel();
        validateHueColor();
    }

    /**
     * This method can get the threshold which separate white from other colors.
     * @return The gray threshold.
     */
    private int getWhiteThresh() {
        log.i("getWhiteThresh() >");
        log.i("getWhiteThresh() sgFaceletCenter =" + Arrays.toString(sgFaceletCenter));

        int[] sgFaceletCenterSort   = new int[cubeOrder * FACE_NUM * cubeOrder];
        System.arraycopy(sgFaceletCenter,0,sgFaceletCenterSort,0,sgFaceletCenter.length);
        Arrays.sort(sgFaceletCenterSort);
        // Midpoint of the two sorted values either side of the split between the 5n² lowest and
        // the n² highest; for n = 3 these are indices 44 and 45, so 120 and 200 give 160.
        int sgWhiteThresh = (sgFaceletCenterSort[cubeOrder * 5 * cubeOrder -1] + sgFaceletCenterSort[cubeOrder * 5 * cubeOrder]) / 2;

        // Equal neighbours make the threshold equal to them, and since white needs a strictly
        // greater value, fewer than n² facelets become white.
        if (sgFaceletCenterSort[cubeOrder * 5 * cubeOrder - 1] == sgFaceletCenterSort[cubeOrder * 5 * cubeOrder])
            log.i("getWhiteThresh() can't find white space correctly");
        log.i("getWhiteThresh() sgFaceletCenterSort = " + Arrays.toString(sgFaceletCenterSort));
        log.i("getWhiteThresh() < thresh =" + sgWhiteThresh);

        return sgWhiteThresh;
    }

    private void getHueThresh() {
        log.i("getHueThresh() >");

        // Set label 1 to white
        int index = 0;
        for (int i = 0; i < cubeOrder * FACE_NUM * cubeOrder; i++) {
            if (sgFaceletCenter[i] > sgWhiteThresh) {
                colorLabel[i] = 1;  // 1 means white
                continue;
            } else {
                colorLabel[i] = 0;
            }
            // Keeps hueColor within 5n² entries when too many facelets fall below the threshold;
            // those extra facelets still get labelled in getLabel.
            if (index >= cubeOrder * 5 * cubeOrder) {
                log.i("getHueThresh() white sg thresh maybe wrong");
                continue;
            }
            hueColor[index++] = hueFaceletCenter[i];
        }
        log.i("getHueThresh() White colorLabel = " + Arrays.toString(colorLabel));

        //Sort 5 Sticker.
        Arrays.sort(hueColor);
        log.i("getHueThresh() hueColor=" + Arrays.toString(hueColor));

        // Extent the hueColor. Get two cycle. Like this: hue 0-180 and 180-360.
        System.arraycopy(hueColor, 0, hueColorExt, 0, hueColor.length);
        // Appends the first n*n sorted hues shifted by HUE_MAX to give 6*n*n values. This lets a
        // colour that wraps past the top of the hue range form one contiguous block.
        for (int i = 0; i < cubeOrder * cubeOrder; i++) {
            hueColorExt[cubeOrder * 5 * cubeOrder + i] = hueColor[i] + HUE_MAX;
        }
        log.i("getHueThresh()  hueColorExt=" + Arrays.toString(hueColorExt));

        int[] labelError = new int[cubeOrder * cubeOrder];
        int[] hueBlock = new int[cubeOrder * 5 * cubeOrder];
        int[] blockError = new int[cubeOrder * cubeOrder];

        // The value of label error shows how much the color wanders in a single face
        for (int i = 0; i < cubeOrder * cubeOrder; i++) {
            // Window i covers hueColorExt[i, i+5n²) scored as five runs of n²; for n = 3 and i = 2
            // the last run is ext[38..46], ending with the two lowest hues plus HUE_MAX, so hues
            // near 0 and near the top group together.
            System.arraycopy(hueColorExt, i, hueBlock, 0, hueBlock.length);
            for (int j = 0; j < 5; j++) {
                System.arraycopy(hueBlock, j * cubeOrder * cubeOrder, blockError, 0, blockError.length);
                labelError[i] += getSquareError(blockError);
            }
        }
        // The offset with the smallest total squared spread wins; on ties the lowest offset.
        hueOffset = getMinIndex(labelError);
        log.i("getHueThresh() hueOffset=" + hueOffset);
        log.i("getHueThresh() labelError= " + Arrays.toString(labelError));

        for (int i = 0; i < hueThresh.length; i++) {
            System.arraycopy(hueColorExt, hueOffset + i * cubeOrder * cubeOrder, blockError, 0, cubeOrder * cubeOrder);
            hueThresh[i] = mean(blockError);
        }
        log.i("getHueThresh()  hueThresh=" + Arrays.toString(hueThresh));
        log.i("getHueThresh() <");
    }

    private void getLabel() {
        log.i("getLabel() >");
        for (int i = 0; i < cubeOrder * FACE_NUM * cubeOrder; i++) {
            if (colorLabel[i] == 0) {
                colorLabel[i] = findHueLabel(hueFaceletCenter[i]);
            }
        }
        log.i("getLabel() < colorLabel=" + Arrays.toString(colorLabel));
    }

    private int findHueLabel(int hue) {
        int position = 0;
        // The first equal entry is taken, so a repeated hue always resolves to its lowest
        // position.
        for (int i = 0; i < hueColor.length; i++) {
            if (hue == hueColor[i]) {
                position = i;
                break;
            }
        }

        // For n = 3 and hueOffset 2, position 0 wrapped into run 4 (label 6) and position 20 gives
        // (20 - 2) / 9 = 2 (label 4); the +2 below leaves 1 for white.
        int index = position < hueOffset ? 4 : (position - hueOffset) / (cubeOrder * cubeOrder);

        return index + 2;
    }

    private boolean validateHueColor() {
        boolean ret = true;
        for (int i = 1; i < 5; i++) {
            // l and l+1 are the last entry of one run and the first of the next; equal hues there
            // mean findHueLabel gives both facelets the same label.
            int l = hueOffset + i * cubeOrder * cubeOrder -1;
            if (hueColor[l] == hueColor[l+1]) {
                ret = false;
                log.i("checkHueColor() hueColor[" + l + "] = " + hueColor[l] + " = hueColor[" + (l+1) + "] ");
            }
        }
        return ret;
    }

    String getLabelString() {
        if (cubeOrder == 3) {
            int[] faceLabel = new int[6];
            for (int i = 0; i < 6; i++) {
                // Index 4 is the centre of a 3×3 face, so faceLabel[i] is the label of face i's
                // centre, faces ordered as in facestr.
                faceLabel[i] = colorLabel[i * cubeOrder * cubeOrder + 4];
            }
            log.i("getLabelString() faceLabel=" + Arrays.toString(faceLabel));

            StringBuilder faceLabelString = new StringBuilder();
            // Each facelet becomes the letter of the first face whose centre has the same label; a
            // label matching no centre adds no letter.
            for (int i : colorLabel) {
                for (int j = 0; j < 6; j++) {
                    if (i == faceLabel[j]) {
                        faceLabelString.append(facestr[j]);
                        break;
                    }
                }
            }
            log.i("getLabelString() faceLabelString=" + faceLabelString.toString());
            return faceLabelString.toString();
        } else {
            return Arrays.toString(colorLabel);
        }
    }


    private int getMinIndex(int[] array) {
        int minInd = 0;
        for (int i = 1; i < array.length; i++) {
            if (array[i] < array[minInd]) {
                minInd = i;
            }
        }
        return minInd;
    }

    private int mean(int[] array) {
        return (int) Arrays.stream(array).average().getAsDouble();
    }

    private int getSquareError(int[] array) {
        int sum = 0;
        for (int i : array) {
            sum += i;
        }
        // Integer mean, so for 10, 11, 13 it is 11 and the error is 1 + 0 + 4 = 5.
        int e = sum / array.length;
        int squareError = 0;
        for (int i : array) {
            squareError += (i - e) * (i - e);
        }
        return squareError;
    }

    private int calcHueLabel(int hue, int[] huecolor) {
        int[] d = new int[huecolor.length];
        for (int i = 0; i < huecolor.length; i++) {
            // With HUE_MAX 180, hue 175 against 5 gives 170, over 90, so the distance is 10; the
            // nearest reference's index plus 2 is returned.
            int diff = Math.abs(hue - huecolor[i]);
            // Hue wraps around, so take the shorter way round the circle
            if (diff > HUE_MAX /2) d[i] = HUE_MAX - diff;
            else                d[i] = diff;
        }
        return getMinIndex(d) + 2;
    }
}
