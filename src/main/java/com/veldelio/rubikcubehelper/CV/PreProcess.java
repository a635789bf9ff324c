/*
 * Turns six photos of a cube into per-facelet hue and grey values, and judges whether the cube's
 * borders are light or dark. The constructor runs every step in a fixed order. Photos are loaded
 * and box-blurred into Face objects, and each Face is processed. The border colour is then judged
 * from an averaged grey image, and each face's center mats are copied into flat int arrays that
 * callers read after construction. Intermediate images are saved through Image along the way.
 */
package com.veldelio.rubikcubehelper.CV;

import com.veldelio.rubikcubehelper.Config;
import com.veldelio.rubikcubehelper.Log2;

import java.io.File;
import java.util.Arrays;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * 将照片预处理：
 * 1. 每个颜色
 * 2. 魔方边缘的颜色是黑色还是白色
 */
class PreProcess {
    private final int FACE_NUM = 6;

    private Face[] faces = new Face[FACE_NUM];

    private File[] files;   // 图片
    private String[] facenames; // cache文件的文件名不能重复，否则opencv：imwrite_() can't write file
    private int CUBE_ORDER; // 魔方阶数
    private double CENTER_SIZE; // 中心方块占整个格子的比例，计算每个格子的平均颜色时，只取中间一部分，丢掉周围四个角占总格子长或宽CENTER_SIZE的长度。FULL_SIZE = CENTER_SIZE + 2 * (1 - CENTER_SIZE) / 2 = 1，所以1 - CENTER_SIZE就是角上的部分，均分成两半

    /**
     * Flat per-facelet values indexed face * n*n + row * n + column; with n = 3 this holds 54
     * entries.
     */
    int[] sgFaceletCenter;
    int[] hueFaceletCenter;

    private Log2 log;
    private Image image;


    PreProcess(File[] files, String[] facenames, int n, double s) {
        this.files = files;
        this.facenames = facenames;
        this.CUBE_ORDER = n;
        this.CENTER_SIZE = s;

        sgFaceletCenter = new int[FACE_NUM * CUBE_ORDER * CUBE_ORDER];  // Spectrum Grey
        hueFaceletCenter = new int[FACE_NUM * CUBE_ORDER * CUBE_ORDER];

        OpenCVLoader.initDebug();

        log = new Log2(this.getClass());
        image = new Image(Config.getAppRoot(), new File(Config.getAppRoot(), "Processing"));

        // Order matters: faces must exist before process(), and the readers below use each face's
        // center mats only after every face has been processed.
        loadImages();
        process();

        getCubeEdgeColor();
        getHueFaceletCenter();
        getSGFaceletCenter();
    }

    /**
     * 读取拍摄的图片，创建一个Face实例。
     */
    private void loadImages() {
        log.i("loadImages() >");

        for (int i = 0; i < FACE_NUM; i++) {
            Mat rgb;

            if (files != null) {
                // When files is not null it needs at least six entries; otherwise each face is
                // loaded by its name plus .png.
                rgb = image.load(files[i]);
            } else {
                rgb = image.load(facenames[i] + ".png");
            }


            /**
             * 模糊处理，光照可能不均匀
             */
            double k = rgb.width() * 0.05;   // 模糊核大小为图片宽度的5%
            faces[i] = new Face(facenames[i], CUBE_ORDER, CENTER_SIZE);
            faces[i].rgb = rgb.clone();
            // The clone only supplies a destination of matching size and type, which blur
            // overwrites; a 640-pixel-wide photo gives k = 32, a 32x32 box.
            Imgproc.blur(rgb, faces[i].rgb, new Size(k, k));
            image.save(faces[i].rgb, facenames[i] + "_blur.png");
        }

        log.i("loadImages() <");
    }

    private void process() {
        log.i("process() >");

        Mat hsv = new Mat();

        for (int i = 0; i < FACE_NUM; i++) {
            faces[i].process();
        }

        log.i("process() <");
    }

    private void getHueFaceletCenter() {
        log.i("getHueFaceletCenter() >");

        byte[] b = {0, 0, 0, 0};

        for (int i = 0; i < FACE_NUM; i++) {
            for (int j = 0; j < CUBE_ORDER; j++) {
                for (int k = 0; k < CUBE_ORDER; k++) {
                    faces[i].hueFaceletCenter.get(j, k, b);

                    // byte的范围为-128~127，需要转为0~255
                    if (b[0] < 0) {
                        // Mat.get into a byte array yields signed values, so -56 becomes 200; for
                        // n = 3, face 2, row 1, column 0 the index is 18 + 3 + 0 = 21.
                        hueFaceletCenter[i * CUBE_ORDER * CUBE_ORDER + j * CUBE_ORDER + k] = 256 + b[0];
                    } else {
                        hueFaceletCenter[i * CUBE_ORDER * CUBE_ORDER + j * CUBE_ORDER + k] = b[0];
                    }
                }
            }
        }

        log.i("getHueFaceletCenter() < hueFaceletCenter = " + Arrays.toString(hueFaceletCenter));
    }

    private void getSGFaceletCenter() {
        log.i("getSGFaceletCenter() >");

        byte[] b = {0, 0, 0, 0};

        for (int i = 0; i < FACE_NUM; i++) {
            for (int j = 0; j < CUBE_ORDER; j++) {
                for (int k = 0; k < CUBE_ORDER; k++) {
                    faces[i].sgFaceletCenter.get(j, k, b);

                    // byte的范围为-128~127，需要转为0~255
                    if (b[0] < 0) {
                        // Same unsigned conversion and flat indexing as getHueFaceletCenter, read
                        // from each face's sgFaceletCenter mat.
                        sgFaceletCenter[i * CUBE_ORDER * CUBE_ORDER + j * CUBE_ORDER + k] = 256 + b[0];
                    } else {
                        sgFaceletCenter[i * CUBE_ORDER * CUBE_ORDER + j * CUBE_ORDER + k] = b[0];
                    }
                }
            }
        }

        log.i("getSGFaceletCenter() sgFaceletCenter = " + Arrays.toString(sgFaceletCenter));
    }

    /**
     * 魔方边缘的颜色是黑色还是白色
     *
     * @return 边缘颜色，1代表white，0代表black
     */
    private int getCubeEdgeColor() {
        log.i("getCubeEdgeColor() >");

        Mat sumGray = getGraySumMat();

        Scalar scalar = Core.mean(sumGray);
        double allMean = scalar.val[0];

        // Takes the same center regions the faces use, so centerMean covers only facelet interiors
        // while allMean also includes the borders between them.
        Mat flippedCenter = Face.getFaceletCenter(sumGray, CUBE_ORDER, CENTER_SIZE);
        scalar = Core.mean(flippedCenter);
        double centerMean = scalar.val[0];

        int c = 0;

        // Centers darker than the whole picture means the area outside them is lighter, so 1 is
        // returned.
        if (allMean > centerMean) {
            c = 1;
            log.i("getCubeEdgeColor() edge color is white");
        } else {
            log.i("getCubeEdgeColor() edge color is black");
        }

        log.i("getCubeEdgeColor() facelet center mean = " + centerMean);

        image.save(flippedCenter, "gray_sum_flipped_center.png");

        log.i("getCubeEdgeColor() <");

        return c;
    }

    private Mat getGraySumMat() {
        log.i("getGraySumMat() >");

        Mat sum = faces[0].gray.clone();

        // 逐张累加，保持各面权重相同
        for (int i = 1; i < 6; i++) {
            double beta = (i + 1.0);
            // Running average: with beta = i + 1 the new face gets 1/(i+1) and the sum i/(i+1); at
            // i = 1 both are 1/2, at i = 5 they are 1/6 and 5/6, so each of the six faces ends
            // with weight 1/6.
            Core.addWeighted(faces[i].gray, 1 / beta, sum, i / beta, 1, sum);
        }

        image.save(sum, "gray_sum.png");

        Mat g1 = new Mat(), g2 = new Mat(), g4 = new Mat();

        Core.flip(sum, g1, 0);  // 垂直翻转
        Core.flip(sum, g2, 1);   // 水平翻转
        Core.flip(sum, g4, -1);  // 两轴翻转

        Mat m1 = new Mat(), m2 = new Mat(), m3 = new Mat();

        // 1/4 === 0.5 * 0.5
        Core.addWeighted(sum, 0.5, g1, 0.5, 1, m1);
        Core.addWeighted(g2, 0.5, g4, 0.5, 1, m2);
        // m3 is a quarter each of the image and its three flips, giving a picture symmetric about
        // both axes.
        Core.addWeighted(m1, 0.5, m2, 0.5, 1, m3);

        image.save(m3, "gray_sum_flipped.png");

        log.i("getGraySumMat() <");

        return m3;
    }
}
