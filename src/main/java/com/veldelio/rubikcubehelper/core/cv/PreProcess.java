/*
 * Reads six photos of the cube's faces and turns them into flat per-facelet tables of
 * sobel-sum-gray, hue and RGB values, laid out face by face. The constructor does all of the work,
 * and the order of its calls matters. loadImages creates each Face and gives it a blurred copy of
 * its photo. process lets each Face fill its own per-facelet matrices. The copy steps then read
 * those matrices into the package arrays that callers use. getCubeEdgeColor builds a gray image
 * averaged over all faces, which needs each Face's gray image to be ready.
 */
package com.veldelio.rubikcubehelper.core.cv;

import com.veldelio.rubikcubehelper.Config;
import com.veldelio.rubikcubehelper.core.util.Log2;

import java.io.File;
import java.util.Arrays;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/*
    Process the photos of the cube's 6 faces
 */
class PreProcess {
    /**
     * Every per-facelet array has FACE_NUM*CUBE_ORDER*CUBE_ORDER entries, for example 6*3*3 = 54
     * for a 3x3 cube.
     */
    private final int FACE_NUM = 6;
    private int CUBE_ORDER;
    private double CENTER_SIZE;  // percentage of original
    private Face[] faces = new Face[FACE_NUM];
    int[] sgFaceletCenter;    /* sobel-sum-gray of (face num*order*order) */
    int[] hueFaceletCenter;   /* hue of (face num*order*order) */
    private ImageIO image;
    private File[] files;
    private Log2 log;
    private boolean opencvInit = false;

    Scalar[] rgbFaceletCenter;

    PreProcess(File[] files, int CUBE_ORDER, double CENTER_SIZE) {
        this.files = files;
        this.CUBE_ORDER = CUBE_ORDER;
        this.CENTER_SIZE = CENTER_SIZE;
        sgFaceletCenter = new int[FACE_NUM*CUBE_ORDER*CUBE_ORDER];
        hueFaceletCenter = new int[FACE_NUM*CUBE_ORDER*CUBE_ORDER];
        rgbFaceletCenter = new Scalar[FACE_NUM*CUBE_ORDER*CUBE_ORDER];
        if (!opencvInit) {
            opencvInit = OpenCVLoader.initDebug();
        }

        log = new Log2(this.getClass());
        image = new ImageIO(Config.getInstance().getAppRoot(), new File(Config.getInstance().getAppRoot(), "Processing") );
        image.disable();

        loadImages();
        process();
        getCubeEdgeColor();

        getHueFaceletCenter();
        getSGFaceletCenter();

        getRgbFaceletCenter();
    }

    /**
     * Flattens each face's CUBE_ORDER x CUBE_ORDER RGB matrix into rgbFaceletCenter at
     * faceIndex*order*order + i*order + j; for order 3, face 2, row 1, column 2 gives 18+3+2 = 23.
     */
    private void getRgbFaceletCenter() {
        log.i("getHueFaceletCenter() >");
        for(int faceIndex=0;faceIndex<FACE_NUM;faceIndex++) {
            for (int i = 0; i < CUBE_ORDER; i++) {
                for (int j = 0; j < CUBE_ORDER; j++) {
                    Scalar rgb = new Scalar(faces[faceIndex].rgbFaceletCenter.get(i, j));
                    rgbFaceletCenter[faceIndex *CUBE_ORDER*CUBE_ORDER
                            +i*CUBE_ORDER+j]=rgb;
                }
            }
        }

        log.i("getHueFaceletCenter() < hueFaceletCenter = " + Arrays.toString(hueFaceletCenter));
    }

    private void loadImages() {
        log.i("loadImages() >");

        Mat image;
        double kernelSize;

        // A non-null files array must hold at least six entries; with null the names 0.png to
        // 5.png are passed to ImageIO instead.
        for(int i=0;i<FACE_NUM;i++) {
            if (files != null) {
                image = this.image.load(files[i]);
            } else {
                image = this.image.load(i + ".png");
            }

            // The box-blur kernel grows with the photo, so a 400-pixel-wide image gets a 20x20
            // kernel.
            kernelSize = image.width() * 0.05;         // 5%
            faces[i] = new Face(i, CUBE_ORDER, CENTER_SIZE);
            // The clone gives faces[i].rgb a buffer of its own with the source's size and type,
            // and the blur below writes into it from the loaded image.
            faces[i].rgb = image.clone();
            Imgproc.blur(image, faces[i].rgb, new Size(kernelSize, kernelSize));
            this.image.save(faces[i].rgb, i + "_blur.png");
        }

        log.i("loadImages() <");
    }

    private void process() {
        log.i("process() >");

        Mat im = new Mat();
        for(int i=0;i<FACE_NUM;i++) {
            faces[i].process();
        }

        log.i("process() <");
    }

    private void getHueFaceletCenter() {
        log.i("getHueFaceletCenter() >");
        // OpenCV returns 8-bit pixels as signed Java bytes; only the first channel of the buffer
        // is used.
        byte[] value = new byte[]{0,0,0,0};
        for(int faceIndex=0;faceIndex<FACE_NUM;faceIndex++) {
            for (int i = 0; i < CUBE_ORDER; i++) {
                for (int j = 0; j < CUBE_ORDER; j++) {
                    faces[faceIndex].hueFaceletCenter.get(i, j, value);
                    // Adding 256 to a negative byte gives the unsigned value, so -56 becomes 200
                    // and every stored value lies in 0..255.
                    if(value[0]<0){
                        hueFaceletCenter[faceIndex*CUBE_ORDER*CUBE_ORDER
                                +i*CUBE_ORDER+j] = (int)value[0] + 256;
                    } else {
                        hueFaceletCenter[faceIndex*CUBE_ORDER*CUBE_ORDER
                                +i*CUBE_ORDER+j] = (int)value[0];
                    }
                }
            }
        }
        log.i("getHueFaceletCenter() < hueFaceletCenter = " + Arrays.toString(hueFaceletCenter));
    }

    private void getSGFaceletCenter() {
        log.i("getSGFaceletCenter() >");
        byte[] value = new byte[]{0,0,0,0};
        for(int faceIndex=0;faceIndex<FACE_NUM;faceIndex++){
            for(int i=0;i<CUBE_ORDER;i++){
                for(int j=0;j<CUBE_ORDER;j++){
                    faces[faceIndex].sgFaceletCenter.get(i,j,value);
                    if(value[0]<0){
                        sgFaceletCenter[faceIndex*CUBE_ORDER*CUBE_ORDER
                                +i*CUBE_ORDER+j] = (int)value[0] + 256;
                    } else {
                        sgFaceletCenter[faceIndex*CUBE_ORDER*CUBE_ORDER
                                +i*CUBE_ORDER+j] = (int)value[0];
                    }
                }
            }
        }
        log.i("getSGFaceletCenter() sgFaceletCenter = " + Arrays.toString(sgFaceletCenter));
    }

    /*
        @return 1 if edge is white, else 0
     */
    private int getCubeEdgeColor(){
        // Returns 1 when the symmetric gray average over the whole image is brighter than its
        // facelet-center region, and 0 otherwise.
        log.i("getCubeEdgeColor() >");
        double edgeMeanColor, faceCenterMeanColor;
        Mat gray = getGraySumMat();
        edgeMeanColor = Core.mean(gray).val[0];
        int ret;

        // Face.getFaceletCenter takes the same CUBE_ORDER and CENTER_SIZE used for the per-face
        // values, so the comparison looks at the regions that were sampled.
        Mat faceletCenter = Face.getFaceletCenter(gray, CUBE_ORDER, CENTER_SIZE);
        faceCenterMeanColor = Core.mean(faceletCenter).val[0];

        if(edgeMeanColor > faceCenterMeanColor) {
            log.i("getCubeEdgeColor() edge color is white");
            ret = 1;
        } else {
            log.i("getCubeEdgeColor() edge color is black");
            ret = 0;
        }

        log.i("getCubeEdgeColor() facelet center mean = " + faceCenterMeanColor);
        image.save(faceletCenter, "gray_sum_flipped_center.png");

        log.i("getCubeEdgeColor() <");
        return ret;
    }

    /*
        return: the mean Mat of the 6 faces in gray scale, averaged with its three flips
     */
    private Mat getGraySumMat(){
        log.i("getGraySumMat() >");

        // This is a running mean: at step i the new face weighs 1/(i+1) and the mean so far weighs
        // i/(i+1); at i=2 that is 1/3 and 2/3, the mean of three faces.
        Mat gray_sum = faces[0].gray.clone();
        for(int i=1;i<FACE_NUM;i++){
            Core.addWeighted(faces[i].gray, 1.0/(i+1), gray_sum, i*1.0/(i+1), 1.0, gray_sum);
        }

        image.save(gray_sum, "gray_sum.png");

        Mat flipped_gray1 = new Mat();
        Mat flipped_gray2 = new Mat();
        Mat flipped_gray3 = new Mat();
        // Flip code 0 mirrors top to bottom, 1 mirrors left to right, and -1 does both.
        Core.flip(gray_sum, flipped_gray1, 0);
        Core.flip(gray_sum, flipped_gray2, 1);
        Core.flip(gray_sum, flipped_gray3, -1);

        Mat sum1 = new Mat();
        Mat sum2 = new Mat();
        Mat sum3 = new Mat();
        Core.addWeighted(gray_sum, 0.5, flipped_gray1, 0.5, 1.0, sum1);
        Core.addWeighted(flipped_gray2, 0.5, flipped_gray3, 0.5, 1.0, sum2);
        // Averaging the image with its three mirrors gives each of the four versions a weight of
        // 0.25, so the result is symmetric along both axes.
        Core.addWeighted(sum1, 0.5, sum2, 0.5, 1.0, sum3);
        image.save(sum3, "gray_sum_flipped.png");

        log.i("getGraySumMat() <");
        return sum3;
    }
}
