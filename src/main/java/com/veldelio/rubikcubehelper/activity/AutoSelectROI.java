/*
 * Shows a live OpenCV camera preview in which each frame is run through CubeFinder and then
 * replaced by its binary gradient image with cubelet borders drawn on. The loader callback enables
 * the camera view once OpenCV is available, and that starts the view's callbacks:
 * onCameraViewStarted allocates the shared rgba Mat, onCameraFrame fills and processes it, and
 * onCameraViewStopped releases it. popDialog shows a snapshot of that Mat and sets dialogPoped,
 * which pauses frame processing until the dialog closes. The camera is turned off on pause and
 * turned back on through the loader on every resume.
 */
package com.veldelio.rubikcubehelper.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.veldelio.rubikcubehelper.R;
import com.veldelio.rubikcubehelper.core.cv.CubeFinder;
import com.veldelio.rubikcubehelper.core.util.Log2;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class AutoSelectROI extends Activity implements CameraBridgeViewBase.CvCameraViewListener2 {
    /**
     * While true, onCameraFrame skips all processing and returns the raw frame. popDialog sets it,
     * and the dialog clears it when it is dismissed, by its button or otherwise.
     */
    private boolean dialogPoped;

    private Log2 log;
    /**
     * The camera view from the layout; frames arrive only after enableView has been called on it
     * from the loader callback.
     */
    private CameraBridgeViewBase mOpenCvCameraView;

    /**
     * Created once and reused for every frame; each frame hands it the new image through
     * setRawImage before find is called.
     */
    private CubeFinder cubeFinder;


    private Context mContext;
    /**
     * Frame buffer shared by onCameraFrame and popDialog; it exists from onCameraViewStarted until
     * onCameraViewStopped.
     */
    private Mat rgba; // RGBA
    private Mat minFace;

    /**
     * Launches the activity from any Context; no extras are passed.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, AutoSelectROI.class);
        context.startActivity(intent);
    }

    /**
     * Enables the camera view only when OpenCV reports SUCCESS; any other status goes to the base
     * class handling instead, and the camera stays off.
     */
    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this)  {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                {
                    log.i("OpenCV loaded successfully");
                    mOpenCvCameraView.enableView();
                } break;
                default:
                {
                    super.onManagerConnected(status);
                } break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_select_roi);
        mContext = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        log = new Log2(this.getClass());

        mOpenCvCameraView = (CameraBridgeViewBase) findViewById(R.id.cameraView);
        mOpenCvCameraView.setVisibility(SurfaceView.VISIBLE);
        // Registers this activity so that the camera view calls onCameraViewStarted, onCameraFrame
        // and onCameraViewStopped.
        mOpenCvCameraView.setCvCameraViewListener(this);
        mOpenCvCameraView.setFocusableInTouchMode(true);
        mOpenCvCameraView.setFocusable(true);

        cubeFinder = new CubeFinder(3); // default order

        dialogPoped = false;

    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops the camera while the activity is paused; onResume turns it back on through the
        // loader callback.
        if (mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // initDebug returns true when the OpenCV native library is packaged with the app, and the
        // callback is then invoked directly with SUCCESS; otherwise the library is loaded
        // asynchronously and the callback fires later.
        if (!OpenCVLoader.initDebug()) {
            log.i( "Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync("4.1.0", this, mLoaderCallback);
        } else {
            log.i( "OpenCV library found inside package. Using it!");
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        log.i("camera width="+width+" , height = "+height);
        // Allocated once per camera start and reused by every frame; copyTo in onCameraFrame
        // reallocates it if the frame's size or type differs.
        rgba = new Mat(width,height, CvType.CV_8UC4);

    }

    @Override
    public void onCameraViewStopped() {
        log.i("onCameraViewStopped");
        rgba.release();
    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {

        // The frame is copied into the Mat made in onCameraViewStarted, which is released when the
        // view stops.
        inputFrame.rgba().copyTo(rgba);
        if (!dialogPoped) {
            cubeFinder.setRawImage(rgba);
            // Drawing happens only when find reports a face.
            if (cubeFinder.find()){
                cubeFinder.draw(true, true, true);
            }

            // Single-channel scratch Mats for this frame only; both are released below so that
            // native memory does not pile up frame after frame.
            Mat gradient = new Mat(rgba.size(), CvType.CV_8UC1);
            Mat binary = new Mat(rgba.size(), CvType.CV_8UC1);
            cubeFinder.get_gradiant(rgba, gradient);
            cubeFinder.get_bin(gradient, binary);
            // Writes the binary image back into rgba as four channels, so the returned frame shows
            // the binarized gradient instead of the camera pixels.
            Imgproc.cvtColor(binary,rgba, Imgproc.COLOR_GRAY2RGBA);

            cubeFinder.drawCubeletBorder();
            gradient.release();
            binary.release();
        }

        // The camera view displays whatever Mat is returned; while a dialog is open, this is the
        // unprocessed copy of the frame.
        return rgba;
    }

    /**
     * Shows a snapshot of the current rgba frame. dialogPoped is set before show(), so frame
     * processing pauses until the dialog is dismissed.
     */
    public void popDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        ImageView imageView  = new ImageView(mContext);
        // The Bitmap must match rgba's width and height for matToBitmap to succeed.
        Bitmap bm = Bitmap.createBitmap(rgba.cols(), rgba.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(rgba,bm);
        imageView.setImageBitmap(bm);
        imageView.setVerticalScrollBarEnabled(true);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER);
        // Both values are 400 dp converted to pixels; the image gets that width and half that
        // height, so at a density of 2.0 it is 800 by 400 pixels.
        int with = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,400,getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,400,getResources().getDisplayMetrics());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(with, height/2));

        linearLayout.addView(imageView);
        builder.setView(linearLayout);
        builder.setTitle("找到");
        builder.setMessage("不知道是不是咯~");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogPoped = false;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogPoped = false;
            }
        });
        // Set before show, so frames that arrive while the dialog opens are already skipped.
        dialogPoped = true;
        log.i("poped");
        builder.show();
    }

}
