/*
 * Stand-in for OpenCV's Android loader (not in the served OpenCV jar): loads the served OpenCV
 * Java API's native libraries through JavaCPP.
 */
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {
    private static boolean loaded;

    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                org.bytedeco.javacpp.Loader.load(org.bytedeco.opencv.opencv_java.class);
                loaded = true;
            } catch (Throwable e) {
                android.util.Log.e("OpenCVLoader", "OpenCV natives failed to load", e);
            }
        }
        return loaded;
    }

    /** There is no OpenCV Manager here: loads directly and reports the outcome. */
    public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
        boolean ok = initDebug();
        callback.onManagerConnected(ok ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED);
        return ok;
    }
}
