/* Stand-in for OpenCV's Android loader: the default answer to a failed load is a log line. */
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context appContext) {
        mAppContext = appContext;
    }

    @Override
    public void onManagerConnected(int status) {
        if (status != SUCCESS) {
            Log.e("BaseLoaderCallback", "OpenCV load failed, status " + status);
        }
    }
}
