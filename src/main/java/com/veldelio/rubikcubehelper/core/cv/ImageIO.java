/*
 * Reads images from one directory and writes them to another through OpenCV's Imgcodecs, with a
 * per-instance switch that turns writing off. Loading keeps the stored channel count and depth,
 * and missing files are logged but still passed to imread.
 */
package com.veldelio.rubikcubehelper.core.cv;

import com.veldelio.rubikcubehelper.core.util.Log2;

import java.io.File;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public class ImageIO {
    private File readDir;
    private File writeDir;
    private Log2 log;
    private boolean enable = true;

    ImageIO(File read, File write) {
        // Loads the OpenCV native library before any Imgcodecs call.
        OpenCVLoader.initDebug();
        log = new Log2(this.getClass());
        readDir = read;
        writeDir = write;
    }

    /**
     * Lasts for the life of this instance, because no method turns saving back on; later save
     * calls write nothing.
     */
    public void disable(){
        enable = false;
    }

    // Here image is loaded unchanged. One can query about its type by calling mat.type()
    public Mat load(String imageFileName) {
        final int loadType = Imgcodecs.IMREAD_UNCHANGED;
        File file = new File(readDir, imageFileName);
        // A missing file is only logged; imread then returns an empty Mat to the caller.
        if (!file.exists()) {
            log.e(file.toString() + " doesn't exist!");
        }
        log.i("load() " + file.toString());
        return Imgcodecs.imread(file.toString(), loadType);
    }

    public Mat load(File imageFile) {
        final int loadType = Imgcodecs.IMREAD_UNCHANGED;
        if (!imageFile.exists()) {
            log.e(imageFile.toString() + " doesn't exist!");
        }
        log.i("load() " + imageFile.toString());
        return Imgcodecs.imread(imageFile.toString(), loadType);
    }

    public void save(Mat image, String imageFileName) {
        if (enable) {
            File file = new File(writeDir, imageFileName);
            // mkdir creates only the last directory level; a failure is logged and the write is
            // still attempted.
            if (!writeDir.exists()) {
                if (!writeDir.mkdir()) {
                    log.i(writeDir.toString() + " create failed.");
                }
            }
            log.i("save() " + file.toString());
            Imgcodecs.imwrite(file.toString(), image);
        }
    }

    public boolean exist(File imageFile) {
        return imageFile.exists();
    }

    /**
     * The name is resolved against the read directory, not the write directory.
     */
    public boolean exist(String imageFileName) {
        return new File(readDir, imageFileName).exists();
    }

    /**
     * Returns true only if every file exists, and true for an empty array.
     */
    public boolean exists(File[] imageFiles) {
        boolean result = true;
        for (File f : imageFiles) {
            result &= f.exists();
        }
        return result;
    }

    public boolean exists(String[] imageFileNames) {
        boolean result = true;
        for (String f : imageFileNames) {
            result &= exist(f);
        }
        return result;
    }


}
