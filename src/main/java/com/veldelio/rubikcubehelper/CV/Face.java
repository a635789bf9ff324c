package com.veldelio.rubikcubehelper.CV;

import com.veldelio.rubikcubehelper.Config;
import com.veldelio.rubikcubehelper.Log2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * Turns one face image into n x n grids of facelet-centre sg and hue values. Intermediate images
 * are written to the "Processing" directory.
 */
class Face {
    private double centerSize;
    private int cubeOrder;
    private Image image;
    private String face;
    private Log2 log = new Log2(getClass());

    // input
    Mat rgb;

    // outputs
    Mat gray;
    private Mat hsv;
    private Mat hue;
    private Mat saturation;
    private Mat value;
    private Mat sg;
    Mat sgFaceletCenter;
    Mat hueFaceletCenter;

    /** The constructor for Face class
     * @param face Name of a face
     * @param cubeOrder the order of a cube
     * @param centerSize The ratio of center size
     */
    Face(String face, int cubeOrder, double centerSize) {
        this.cubeOrder = cubeOrder;
        this.centerSize = centerSize;
        this.face = face;
        rgb              = new Mat();

        gray             = new Mat();
        hsv              = new Mat();
        hue              = new Mat();
        sgFaceletCenter  = new Mat();
        sg               = new Mat();
        hueFaceletCenter = new Mat();
        saturation       = new Mat();
        value            = new Mat();
        image            = new Image(Config.getAppRoot(), new File(Config.getAppRoot(), "Processing"));
    }

    void process() {
        log.i("process() >");
        Imgproc.cvtColor(rgb,gray,Imgproc.COLOR_BGR2GRAY);
        image.save(gray, face + "_gray.png");

        List<Mat> channels = new ArrayList<>();
        Imgproc.cvtColor(rgb,hsv,Imgproc.COLOR_BGR2HSV);
        image.save(hsv, face + "_hsv.png");
        Core.split(hsv,channels);
        hue        = channels.get(0).clone();
        saturation = channels.get(1).clone();
        value      = channels.get(2).clone();
        image.save(hue, face + "_hue.png");
        image.save(saturation, face + "_saturation.png");
        image.save(value, face + "_value.png");

        // sg = (255 - saturation) * gray / 255, which is high for bright, unsaturated pixels such
        // as white stickers. Saturation 20 with gray 200 gives 235 * 200 / 255 ≈ 184.
        Mat compSatuationHsv = new Mat();
        Core.bitwise_not(saturation, compSatuationHsv);
        sg = compSatuationHsv.mul(gray, 1/255.0);
        sgFaceletCenter  = getFaceletCenter(sg,cubeOrder,centerSize);
        hueFaceletCenter = getFaceletCenter(hue,cubeOrder,centerSize);
        log.i("process() <");
    }

    /** This method can get pixel values of a small rectangle in the centers of facelets.
     * @param hsv single channel image of the whole face
     * @param cubeOrder the order of a cube
     * @param ratio size of the sampled rectangle relative to a facelet
     * @return cubeOrder x cubeOrder Mat with the mean value of each facelet center
     */
    static Mat getFaceletCenter(Mat hsv, int cubeOrder, double ratio) {
        Log2 log = new Log2(Face.class);
        log.i("getFaceletCenter() >");

        Mat faceletCenterHsv = new Mat(cubeOrder,cubeOrder,hsv.type());
        // The integer division happens before widening to double, so any remainder pixels on the
        // right are ignored.
        double faceletWidth = hsv.width() / cubeOrder;
        int rectangleErrorX = (int)(ratio * faceletWidth / 2);
        final byte data[] = new byte[4];

        for (int j = 0; j < cubeOrder; j++) {
            int faceletCenterY = (int)((j + 0.5) * faceletWidth);
            int faceletCenterRectangleY1 = faceletCenterY - rectangleErrorX;
            int faceletCenterRectangleY2= faceletCenterY + rectangleErrorX;

            for (int i = 0; i < cubeOrder; i++) {
                // Find the facelet center and access pixels. Then get average.
                int faceletCenterX = (int)((i+0.5) * faceletWidth);
                int faceletCenterRectangleX1 = faceletCenterX - rectangleErrorX;
                int faceletCenterRectangleX2 = faceletCenterX + rectangleErrorX;
                Scalar average = Core.mean(hsv.submat(faceletCenterRectangleY1, faceletCenterRectangleY2, faceletCenterRectangleX1, faceletCenterRectangleX2));
                // Only the first channel's mean is kept, truncated to an integer, so the result
                // has one value per facelet.
                data[0] = (byte)average.val[0];

                faceletCenterHsv.put(j,i,data);
            }
        }
        log.i("getFaceletCenter() <");
        return faceletCenterHsv;
    }
}
