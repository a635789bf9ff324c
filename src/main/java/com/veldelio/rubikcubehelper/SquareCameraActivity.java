/*
 * Shows a portrait camera preview with an overlay, takes one picture, and returns it to the
 * launching activity as a 150×150 square PNG. The camera is opened in onResume and released in
 * onPause, while surfaceChanged and onResume both call initPreview, which selects preview and
 * picture sizes once until cameraConfigured is cleared; startPreview only runs once configuration
 * is done. A tap on the capture button calls takePicture, whose callback crops, rotates and scales
 * the image, writes it under the app root with the requested file name, and ends the activity with
 * RESULT_OK and the bitmap.
 */
package com.veldelio.rubikcubehelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SquareCameraActivity extends AppCompatActivity {

    /**
     * Side length in pixels of the square image that is saved and returned.
     */
    private final int IMAGE_SIZE = 150;

    private Log2 log;
    /**
     * File name under Config.getAppRoot(), taken from the launching intent, that the picture is
     * written to.
     */
    private String filename;

    private SurfaceView preview = null;
    private SurfaceHolder previewHolder = null;
    private Camera camera = null;
    /**
     * True only between startPreview and onPause, so onPause stops a preview only if one is
     * running.
     */
    private boolean inPreview = false;
    /**
     * Cleared by surfaceChanged and onPause so the next initPreview selects sizes again.
     */
    private boolean cameraConfigured = false;
    private ImageButton captureButton = null;
    private RelativeLayout relativeLayout = null;
    private LinearLayout overlay = null;
    Camera.Size previewSize = null;
    Camera.Size pictureSize = null;
    /**
     * Set by processImage and sent back by backHome as the "data" extra.
     */
    private Bitmap returnBitmap = null;

    public static void start(Activity activity, Context context,
                             int request, String filename) {
        Intent intent = new Intent(context, SquareCameraActivity.class);
        intent.putExtra("filename", filename);
        intent.putExtra("face", request);
        // The request code doubles as the "face" extra, so the caller can tell from the result
        // which face was captured.
        activity.startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_square_camera);
        log = new Log2(getClass());

        filename = getIntent().getStringExtra("filename");

        preview = (SurfaceView) findViewById(R.id.camera_preview);
        previewHolder = preview.getHolder();
        previewHolder.addCallback(surfaceCallback);
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        overlay = (LinearLayout) findViewById(R.id.overlay);

        captureButton = (ImageButton) findViewById(R.id.imageButton);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the third callback is given, so mPicture receives the JPEG data.
                camera.takePicture(null, null, mPicture);
            }
        });
    }

    /**
     * 描述：自适应预览区域的大小
     **/
    private void antoSetOverlaySize() {
        int previewWidth = preview.getMeasuredWidth();
        preview.getMeasuredHeight();
        int width = relativeLayout.getMeasuredWidth();
        int height = relativeLayout.getMeasuredHeight();
        ViewGroup.LayoutParams params = null;

        params = preview.getLayoutParams();
        // Gives a 3:4 preview for portrait, dividing before multiplying: a width of 1080 gives 360
        // × 4 = 1440.
        params.height = (previewWidth / 3) * 4;
        preview.setLayoutParams(params);

        params = overlay.getLayoutParams();
        // The overlay takes what is left after a square as wide as the layout; a 1080×1920 layout
        // gives 840.
        params.height = (height - width);
        overlay.setLayoutParams(params);

        log.i("antoSetOverlaySize() previewWidth = "
                +  preview.getMeasuredWidth()
                + " , previewHeight="
                +  preview.getMeasuredHeight());
    }

    /**
     * Runs after takePicture. It returns RESULT_OK only if the file was written; the caller reads
     * the file on RESULT_OK.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            log.i("onPictureTaken() >");
            File file = new File(Config.getAppRoot(), filename);
            // try-with-resources closes the stream even when compress or flush fails.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                Bitmap bitmap = processImage(data, camera);
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } catch (IOException e) {
                log.i("保存图片失败");
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            log.i("onPictureTaken() <");
            backHome();
        }
    };

    private Bitmap processImage(byte[] data, Camera camera) throws IOException {
        log.i("processImage() >");
        int width = camera.getParameters().getPictureSize().width;
        int height = camera.getParameters().getPictureSize().height;
        log.i("processImage() width = " + width + " , height = " + height);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        log.i("processImage() BitmapFactory.decodeByteArray");
        // Both sides become the smaller one, making a square: 640×480 gives 480×480.
        if(width > height) width = height;
        if(height > width) height = width;
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // Crops that square from the top-left corner of the decoded image and rotates it 90
        // degrees to match the portrait preview.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        log.i("processImage() Bitmap.createBitmap");
        Bitmap result = Bitmap.createScaledBitmap(rotatedBitmap, IMAGE_SIZE, IMAGE_SIZE, true);
        log.i("processImage() Bitmap.createScaledBitmap");
        returnBitmap = result;
        log.i("processImage() <");
        return result;
    }

    private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        log.i("getBestPreviewSize() > Size(" + width + " , " + height + ")");
        Camera.Size result=null;
        // Keeps the largest-area size that fits within width×height, the first on ties; for a
        // 640×480 bound, 320×240, 640×480 and 1280×720 give 640×480.
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            log.i("getBestPreviewSize() Size(" + size.width + " , " + size.height + ")");
            if (size.width <= width && size.height <= height) {
                if(result==null) {
                    result=size;
                } else {
                    int resultArea=result.width*result.height;
                    int newArea=size.width*size.height;
                    if(newArea>resultArea) result=size;
                }
            }
        }
        log.i("getBestPreviewSize() Size(" + result.width + " , " + result.height + ")");
        return result;
    }

    /**
     * Same rule as getBestPreviewSize, but applied to the supported picture sizes; null when none
     * fits.
     */
    private Camera.Size getBestPictureSize(int width, int height, Camera.Parameters parameters) {
        log.i("getBestPictureSize() > Size(" + width + " , " + height + ")");
        Camera.Size result = null;
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            if (size.width <= width && size.height <= height) {
                log.i("getBestPictureSize() Size(" + size.width + " , " + size.height + ")");
                if (result == null) {
                    result = size;
                } else {
                    int resultArea = result.width * result.height;
                    int newArea = size.width * size.height;
                    if (newArea > resultArea) result = size;
                }
            }
        }
        if (result != null) log.i("getBestPictureSize() Size(" + result.width + " , " + result.height + ")");
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The camera is opened here and released in onPause, so it is held only while in the
        // foreground. A surface that outlived the pause gets no new surfaceChanged, so the new
        // camera is configured for it here; otherwise startPreview does nothing until
        // surfaceChanged has set the parameters.
        camera = Camera.open();
        // Rotates only the on-screen preview; the saved picture is rotated separately in
        // processImage.
        camera.setDisplayOrientation(90);
        if (previewHolder.getSurface() != null && previewHolder.getSurface().isValid()) initPreview(preview.getWidth(), preview.getHeight());
        startPreview();
    }

    @Override
    public void onPause() {
        if (inPreview) {
            camera.stopPreview();
        }

        // Setting camera to null makes initPreview and startPreview skip until onResume opens a
        // new one, and clearing the flags forces sizes to be selected again.
        camera.release();
        camera = null;
        inPreview = false;
        cameraConfigured = false;

        super.onPause();
    }

    private void backHome() {
        Intent intent = new Intent();
        // Carries the same 150×150 bitmap that was written to the file.
        intent.putExtra("data", returnBitmap);
        setResult(RESULT_OK, intent);
        finish();
    }

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {}

        public void surfaceChanged(SurfaceHolder holder,
                                   int format, int width,
                                   int height) {
            log.i("surfaceChanged()");
            // The surface size may have changed, so preview and picture sizes are selected again.
            cameraConfigured=false;
            initPreview(width,height);
            startPreview();
        }

        public void surfaceDestroyed(SurfaceHolder holder) {}
    };

    private void initPreview(int width,int height) {
        // Runs only when there is both a camera and a surface; a failed setPreviewDisplay is
        // logged and configuration continues.
        if (camera != null && previewHolder.getSurface() != null) {
            try {
                camera.setPreviewDisplay(previewHolder);
            } catch (Throwable t) {
                log.i("Exception in initPreview()" + t);
            }
            if (!cameraConfigured) {
                Camera.Parameters prarmeters = camera.getParameters();
                previewSize = getBestPreviewSize(width, height, prarmeters);
                if (previewSize != null) {
                    prarmeters.setPreviewSize(previewSize.width, previewSize.height);
                    log.i("setPreviewSize width = "
                            + previewSize.width + " height = " + previewSize.height);
                }

                // Fallback picture size: the first supported size larger than the surface in both
                // dimensions, else the first listed.
                pictureSize = prarmeters.getSupportedPictureSizes().get(0);
                for (Camera.Size size : prarmeters.getSupportedPictureSizes()) {
                    if (size.width > width && size.height > height) {
                        pictureSize = size;
                        break;
                    }
                }
                // The picture size is bounded by the chosen preview size, so the stored picture is
                // not larger than the preview in either dimension; if no supported size fits, the
                // one chosen above is kept.
                Camera.Size bestPictureSize = getBestPictureSize(previewSize.width, previewSize.height, prarmeters);
                if (bestPictureSize != null) pictureSize = bestPictureSize;

                prarmeters.setPictureSize(pictureSize.width, pictureSize.height);
                log.i("setPictureSize width = "
                        + pictureSize.width + " height = " + pictureSize.height);
                camera.setParameters(prarmeters);
                cameraConfigured = true;
            }
            // Runs on every call so the preview and overlay heights follow the current layout
            // measurements.
            antoSetOverlaySize();
        }
    }

    private void startPreview() {
        if (cameraConfigured && camera != null) {
            camera.startPreview();
            inPreview = true;
        }
    }
}
