/*
 * Reads images from one directory and writes them to another through OpenCV's codecs, creating the
 * write directory on demand. Missing files and failed directory creation are only logged, never
 * thrown, so callers must check the returned Mat or use the exist helpers first.
 */
package com.veldelio.rubikcubehelper.CV;

import com.veldelio.rubikcubehelper.Log2;

import java.io.File;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

/**
 * Loads images from a read directory with <code>Imgcodecs.imread</code>
 * and saves them to a write directory with <code>Imgcodecs.imwrite</code>.
 */
public class Image {
    private Log2 log;
    private File readDir;
    private File writeDir;

    Image(File readDir, File writeDir) {
        // Loads the OpenCV native library, which imread and imwrite need before they can run.
        OpenCVLoader.initDebug();
        log = new Log2(getClass());
        this.readDir = readDir;
        this.writeDir = writeDir;
    }

    public Mat load(String filename) {
        File file = new File(readDir, filename);
        if (!file.exists()) {
            log.e(file.toString() + " doesn't exist!");
        }
        log.i("load() " + file.toString());
        // Still called when the file is missing, in which case imread returns an empty Mat.
        return Imgcodecs.imread(file.toString(),Imgcodecs.IMREAD_UNCHANGED);
    }

    public Mat load(File file) {
        if (!file.exists()) {
            log.e(file.toString() + " doesn't exist!");
        }
        log.i("load() " + file.toString());
        return Imgcodecs.imread(file.toString(),Imgcodecs.IMREAD_UNCHANGED);
    }

    public void save(Mat image, String filename) {
        File file = new File(writeDir, filename);
        if (!writeDir.exists()) {
            // mkdir creates only the last directory level, so the parent must already exist.
            if (!writeDir.mkdir()) {
                log.i(writeDir.toString() + " create failed.");
            }
        }
        log.i("save() " + file.toString());
        Imgcodecs.imwrite(file.toString(), image);
    }

    public boolean exist(File filename) {
        return filename.exists();
    }

    public boolean exist(String filename) {
        File file = new File(readDir, filename);
        return file.exists();
    }

    public boolean exists(File[] filename) {
        boolean bool = true;
        for (File aFilename : filename) {
            // Every entry is checked, and an empty array gives true.
            bool &= aFilename.exists();
        }
        return bool;
    }

    public boolean exists(String[] filename) {
        boolean bool = true;
        for (String aFilename : filename) {
            bool &= exist(aFilename);
        }
        return bool;
    }
}
