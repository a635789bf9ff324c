/* Stand-in for OpenCV's Android loader: hears whether OpenCV could be loaded. */
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
