package com.veldelio.rubikcubehelper.core.cv;

import com.veldelio.rubikcubehelper.Config;
import com.veldelio.rubikcubehelper.core.util.Log2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * Coordination system(left to right and top to bottom):
 *
 * (row, col) --> (y, x) in OpenCV coordination system, i.e
 * 1st dimension: +y
 * 2nd dimension: +x
 *
 *
 */
class Face {
    private Log2 log = new Log2(getClass());
    private double centerSize; // 0.0~1.0
    private ImageIO image; // used to save images to disk during processing.

    private int cubeOrder;

    // Face index
    private int face;

    // Image containing all colors of the face as loaded by imread, 0~255 for B,G,R
    Mat rgb; // Mat*.type() --> CvType.CV_8U*
    Mat rgbFaceletCenter;

    // Gray image of the rgb image, 0~255
    Mat gray;


    // HSV image of rgb
    // H: 0~255, S: 0~255, V:0~255
    private Mat hsv;

    private Mat hue;
    Mat hueFaceletCenter;

    // Value channel of HSV
    private Mat value;

    // Saturation channel of HSV image
    private Mat saturation;

    // "saturation invert (si)" * gray image (g).
    // For image type of CV_8UC1, each pixel has a value between 1~255
    // For image saturation mask type of CV_8UC3
    private Mat sg;
    Mat sgFaceletCenter;

    // Get centers of cell of face. Used to get colors of centers of cells
    // from saturation*gray image. HSV images and rgb image.
    static Mat getFaceletCenter(Mat face, int cubeOrder, double centerSizeRatio){
        Log2 log = new Log2(Face.class);
        log.i("getFaceletCenter() > ");
        log.i(" face type = " + face.type());

        Mat faceletCenter = new Mat(cubeOrder, cubeOrder, face.type());
        // Integer division happens before widening to double, and the width also serves as the row
        // cell size, so the face is expected to be square.
        double cellSize = face.width() / cubeOrder;
        int cellRangeSize = (int) (centerSizeRatio * cellSize / 2.0);
        for (int r = 0; r < cubeOrder; r++) {
            int centerRow = (int) (cellSize * (r + 0.5));
            int startRow = centerRow - cellRangeSize;
            int endRow = centerRow + cellRangeSize;
            for (int c = 0; c < cubeOrder; c++) {
                int centerCol = (int) (cellSize * (c + 0.5));
                int startCol = centerCol - cellRangeSize;
                int endCol = centerCol + cellRangeSize;
                Scalar mean = Core.mean(face.submat(startRow, endRow, startCol, endCol));
                log.i(mean.toString());
                // Three-channel images take exactly the first three components of the four-element
                // mean.
                if (CvType.CV_8UC3 == face.type()) {
                    double[] val = {0, 0, 0};
                    val[0] = mean.val[0];
                    val[1] = mean.val[1];
                    val[2] = mean.val[2];
                    faceletCenter.put(r, c, val);
                } else {
                    faceletCenter.put(r, c, mean.val);
                }
            }
        }
        log.i("getFaceletCenter() <");
        return faceletCenter;
    }


    Face(int id, int cubeOrder, double centerSize){
        this.cubeOrder = cubeOrder;
        this.centerSize = centerSize; // center to size ratio
        this.face = id;
        log.i("faceid=" +id +" , cubeOrder="+cubeOrder + " , centerSize="+centerSize);
        rgb = new Mat();
        gray = new Mat();
        hsv = new Mat();
        hue = new Mat();
        sgFaceletCenter = new Mat();
        sg = new Mat();
        hueFaceletCenter = new Mat();
        saturation = new Mat();
        rgbFaceletCenter = new Mat();
        value = new Mat();
        image = new ImageIO(Config.getInstance().getAppRoot(),
                new File(Config.getInstance().getAppRoot(), "Processing"));
    }

    /**
     * Requires rgb to hold an 8-bit BGR face. Intermediate images are saved under the face index.
     */
    void process(){
        log.i("process() >");
        Imgproc.cvtColor(rgb, gray, Imgproc.COLOR_BGR2GRAY);
        image.save(gray, face + "_gray" + ".png");

        List<Mat> hsv_split = new ArrayList<>();
        // The FULL conversion spreads hue over 0..255 instead of 0..179, matching the ranges
        // above.
        Imgproc.cvtColor(rgb, hsv, Imgproc.COLOR_BGR2HSV_FULL);
        image.save(hsv, face + "_hsv" + ".png");
        Core.split(hsv, hsv_split);
        // Channels are cloned so they outlive hsv_split.
        hue = hsv_split.get(0).clone();
        saturation = hsv_split.get(1).clone();
        value = hsv_split.get(2).clone();
        image.save(hue, face + "_hue" + ".png");
        image.save(saturation, face + "_saturation" + ".png");
        image.save(value, face + "_value" + ".png");

        Mat si = new Mat();
        Core.bitwise_not(saturation, si);
        // sg = (255 - S) * gray / 255, high for bright unsaturated pixels: S 0 with gray 200 gives
        // 200, S 255 gives 0.
        sg = si.mul(gray, 1/255.0);

        log.i("sgFaceletCenter ");
        sgFaceletCenter = getFaceletCenter(sg, cubeOrder, centerSize);

        log.i("hueFaceletCenter ");
        // Hue is circular, so each facelet takes the mean direction of its hues: red pixels at 2
        // and 254 give 0, not 128.
        Mat hueAngle = new Mat(), hueX = new Mat(), hueY = new Mat(), meanAngle = new Mat();
        hue.convertTo(hueAngle, CvType.CV_32F, 2 * Math.PI / 256);
        Core.polarToCart(new Mat(), hueAngle, hueX, hueY);
        Core.cartToPolar(getFaceletCenter(hueX, cubeOrder, centerSize),
                getFaceletCenter(hueY, cubeOrder, centerSize), new Mat(), meanAngle);
        meanAngle.convertTo(hueFaceletCenter, CvType.CV_8U, 256 / (2 * Math.PI));

        log.i("rgbFaceletCenter ");
        rgbFaceletCenter = getFaceletCenter(rgb, cubeOrder, centerSize);
        image.save(rgbFaceletCenter, face + "_rgb_center" + ".png");

        log.i("process() <");
    }


}
