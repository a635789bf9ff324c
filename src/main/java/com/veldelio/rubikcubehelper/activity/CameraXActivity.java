/*
 * Runs a CameraX preview with a reference-line overlay, watches frames on a background thread for
 * a cube face, and asks the user to confirm each face it finds. While needDetect is true, the
 * analyzer on analysisThread reads the preview's bitmap and runs CubeFinder; on success it stores
 * the crop in foundFace, stops detection and posts notifyCubeFound to the main thread. Confirming
 * the dialog, or a capture request from CaptureFragment, saves a 150 by 150 picture for the
 * current face and records its path in the database. After each save, solve checks whether all
 * faces are stored, builds a solver for the cube order, and on success sets the activity result
 * and opens CuberShow with the solution.
 */
package com.veldelio.rubikcubehelper.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Rational;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraX;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageAnalysisConfig;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureConfig;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.PreviewConfig;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldelio.rubikcubehelper.Config;
import com.veldelio.rubikcubehelper.R;
import com.veldelio.rubikcubehelper.core.cv.CubeFinder;
import com.veldelio.rubikcubehelper.core.cv.State;
import com.veldelio.rubikcubehelper.core.db.DBInterface;
import com.veldelio.rubikcubehelper.core.solve.CubeSolver;
import com.veldelio.rubikcubehelper.core.solve.PocketCubeSolver;
import com.veldelio.rubikcubehelper.core.solve.RubikCubeSolver;
import com.veldelio.rubikcubehelper.ui.CaptureFragment;
import com.veldelio.rubikcubehelper.ui.CaptureReferenceLine;
import com.veldelio.rubikcubehelper.ui.SquareLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 *
 * An Activity that displays an overlay box per face and performs processing of camera frame.
 */
public class CameraXActivity extends AppCompatActivity implements CaptureFragment.OnFragmentInteractionListener {

    private final float PREVIEW_RATION = 1.0f;  // mPreview aspect ration

    private DBInterface db;
    private ConstraintLayout previewLayout;
    private TextureView viewFinder;  // The surface of mPreview
    private CaptureFragment captureFragment;  // bottom layer : Buttons
    private Preview preview;  // mPreview
    private ImageAnalysis imageAnalysis;
    private ImageCapture imageCapture;
    private CaptureReferenceLine captureReferenceLine;  // console showing the reference lines
    private String TAG = "CameraXActivity";
    /**
     * Cube order taken from the launching intent, 3 when the extra is absent; it sizes the
     * reference lines and the finder and decides which solver is used.
     */
    private int cubeOrder = 3;
    /**
     * isFaceFound, foundFace and needDetect are written on the analysis thread and also read or
     * written on the main thread, so they are volatile.
     */
    private volatile Boolean isFaceFound = false;
    private volatile Bitmap foundFace;
    private volatile Boolean needDetect = true;
    /**
     * Once true, updateCurrentFace ignores face changes, so detection is not restarted after a
     * solution has been found.
     */
    private boolean isSolved = false;
    /**
     * Name of the face that the next saved picture belongs to; it is used as the file name and as
     * the face name passed to updateFacePicture.
     */
    private String currentFace = "front";
    /**
     * Created with the activity on the main thread, so runnables posted to it touch views on the
     * UI thread.
     */
    private Handler handler = new Handler();
    private HandlerThread analysisThread;  // runs the analyzer; quit in onDestroy


    /**
     * Started for a result with request code 1; solve sets the result when a solution is found.
     */
    public static void start(Activity sender, int cubeOrder){
        Intent intent = new Intent(sender, CameraXActivity.class);
        intent.putExtra("cubeOrder",cubeOrder);
        sender.startActivityForResult(intent, 1);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"onCreate");

        Intent intent = getIntent();
        cubeOrder = intent.getIntExtra("cubeOrder",3);


        // full screen without title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // set content, Start mPreview
        setContentView(R.layout.activity_camerax);
        previewLayout = findViewById(R.id.constraintLayout);
        viewFinder = findViewById(R.id.view_finder);
        // Reapplies the rotation transform whenever the view finder's size or position changes.
        viewFinder.addOnLayoutChangeListener((View v, int left, int top, int right, int bottom,
                                              int oldLeft, int oldTop, int oldRight, int oldBottom) -> {
            updateTransform();
        });
        // Deferred with post so that the camera starts only after the view finder is attached and
        // laid out.
        viewFinder.post(this::startCamera);

        // show reference line
        createReferenceLine();


        // get an instance to access DB
        db = new DBInterface(this);

        // capture fragment
        captureFragment = (CaptureFragment) getSupportFragmentManager().findFragmentById(R.id.captureFragment);
        currentFace = "front";
    }

    // add reference line to mPreview
    private void createReferenceLine(){
        captureReferenceLine = new CaptureReferenceLine(this, cubeOrder);
        captureReferenceLine.invalidate();

        SquareLayout squareLayout = findViewById(R.id.squareLayout);
        squareLayout.addView(captureReferenceLine);
        captureReferenceLine.on();

    }

    // save the picture into db, also resize the picture into 150 * 150; false if it was not saved
    private boolean saveImage(String fileName){

        try {
            // resize pictures and save to location
            String pictureName = fileName + ".jpg";
            Bitmap viewBitmap = viewFinder.getBitmap();
            // Crops a centre square whose side is 70% of the bitmap width: for a 1000-pixel-wide
            // bitmap the square is 700 pixels and starts at 150,150. The same offset is used
            // vertically, so in that case the bitmap must be at least 850 pixels tall.
            int width = (int) (viewBitmap.getWidth() * 0.7);
            int height = width;
            int topX = (int) (viewBitmap.getWidth() * (1 - 0.7) / 2);  // start x
            int topY = topX;
            Log.i(TAG,"cut bitmap");
            viewBitmap = Bitmap.createBitmap(viewBitmap,topX,topY,width,height,null,true);
            viewBitmap  = Bitmap.createScaledBitmap(viewBitmap, 150, 150, true);
            File picture = new File(Config.getInstance().getAppRoot(), "picture/"+pictureName);
            if (!picture.getParentFile().exists()){
                File dir = picture.getParentFile();
                dir.mkdirs();
            }
            try (FileOutputStream o = new FileOutputStream(picture)) {
                // When a detected face is pending, its crop is stored instead of the live-view
                // crop computed above.
                if(isFaceFound) {
                    Bitmap scaledFace = Bitmap.createScaledBitmap(foundFace, 150, 150, true);
                    scaledFace.compress(Bitmap.CompressFormat.PNG, 100, o);
                }else {
                    viewBitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
                }
                o.flush();
            }
            // write to db
            DBInterface db = new DBInterface(this);
            // The database entry is updated only after the file has been written and closed.
            db.updateFacePicture(fileName,picture.toString());
            // change the color of right selected button
            captureFragment.updateCubeFace(currentFace);
            return true;

        } catch (IOException e){
            Log.e(TAG,"CubeFaceAnalyzer" + " save failed."+e.toString());
            // An IOException leaves the database and the fragment untouched, and callers stay on
            // the same face.
            return false;
        }
    }



    private void setCameraPreview(){
        PreviewConfig previewConfig = new PreviewConfig.Builder()
                .setTargetAspectRatio(new Rational(3,4))
                .build();
        preview = new Preview(previewConfig);
        // Each new preview output is attached by detaching the view finder and re-adding it at
        // index 0, which keeps it beneath the parent's other children; its surface texture is then
        // set and the transform recomputed.
        preview.setOnPreviewOutputUpdateListener(output -> {
            ViewGroup parent = (ViewGroup) viewFinder.getParent();
            parent.removeView(viewFinder);
            parent.addView(viewFinder, 0);

            viewFinder.setSurfaceTexture(output.getSurfaceTexture());
            updateTransform();
        });
    }

    private void setCameraCapture(){
        ImageCaptureConfig imageCaptureConfig = new ImageCaptureConfig.Builder()
                .setTargetAspectRatio(new Rational(1,1))
                .setCaptureMode(ImageCapture.CaptureMode.MIN_LATENCY)
                .build();

        imageCapture = new ImageCapture(imageCaptureConfig);
    }

    private void setCameraImageAnalysis(){
        analysisThread = new HandlerThread("CubeFaceAnalyze-thread");
        analysisThread.start();
        ImageAnalysisConfig imageAnalysisConfig = new ImageAnalysisConfig.Builder()
                .setCallbackHandler(new Handler(analysisThread.getLooper()))
                .setImageReaderMode(ImageAnalysis.ImageReaderMode.ACQUIRE_LATEST_IMAGE)
                .setTargetAspectRatio(new Rational(1,1))
                .build();
        imageAnalysis = new ImageAnalysis(imageAnalysisConfig);
        imageAnalysis.setAnalyzer(new CubeFaceAnalyzer());
    }

    // Set mPreview params and enable all camera operations : mPreview, image analysis, capture
    private void startCamera(){
        // All three use cases are built first, because bindToLifecycle below takes them as
        // arguments.
        setCameraPreview();
        setCameraCapture();
        setCameraImageAnalysis();

        // 将CameraControl绑定到生命周期
        CameraX.bindToLifecycle(this, preview, imageCapture, imageAnalysis);
                
    }

    void notifySolved(String solution, int[] colors){
        Log.i(TAG,solution);
        // Opens CuberShow with the solution and the colour array derived from State.
        CuberShow.start(this,false,cubeOrder,solution,colors);
    }

    /**
     * Runs on the main thread, posted by the analyzer after it has set foundFace and cleared
     * needDetect.
     */
    void notifyCubeFound(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("好像找到一个面");

        ImageView imageView = new ImageView(this);
        // Without a face bitmap no dialog is shown and needDetect stays false, so detection
        // resumes only when updateCurrentFace is next called.
        if (foundFace == null){
            return;
        }
        imageView.setImageBitmap(foundFace);
        imageView.setVerticalScrollBarEnabled(true);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER);
        int with = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,400,getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,400,getResources().getDisplayMetrics());
        new LinearLayout.LayoutParams(with, height/2);

        linearLayout.addView(imageView);
        builder.setView(linearLayout);

        // Cancelling the dialog and pressing the negative button both clear the found flag and
        // restart detection on the next frame.
        builder.setOnCancelListener(dialog -> {
            isFaceFound = false;
            needDetect = true;
        });


        // Stops detection for this face so the user can capture it manually; with isFaceFound
        // false, saveImage stores the live view.
        builder.setNeutralButton("我自己来吧", (dialog, which) -> {
            needDetect = isFaceFound = false;
        });

        builder.setNegativeButton("再找找", (dialog, which)-> {
            isFaceFound = false;
            needDetect = true;
                });
        builder.setPositiveButton("是的", (dialog,which)->{
            try {
                // isFaceFound stays true so that saveImage writes the detected crop rather than
                // the live view.
                isFaceFound = true;
                needDetect = false;
                captureReferenceLine.off();
                // a face that was not saved stays the current one
                if (!saveImage(currentFace)) return;
                // move to the next face
                captureFragment.next_face();
                // try solving
                isSolved = solve();
                Log.i(TAG,"find solution ="+isSolved);

            }catch (Exception e){
                // Exceptions from saving, advancing to the next face or solving are only printed.
                e.printStackTrace();
            }
        });


        builder.show();
    }


    /**
     * Helper function that updates the mPreview to deal with telephone orientation
     * */
    private void updateTransform(){
        Matrix matrix = new Matrix();
        float centerX = viewFinder.getWidth() / 2f;
        float centerY = viewFinder.getHeight() / 2f;

        float[] degree_map = { 0f , 90f, 180f, 270f};
        float rotationDegree;
        int rotation = viewFinder.getDisplay().getRotation();
        // The display rotation constant, 0 to 3, indexes degree_map, and the preview is rotated
        // about its centre by the negative angle; for rotation 1 the view turns by -90 degrees.
        rotationDegree = degree_map[rotation];

        matrix.postRotate(- rotationDegree, centerX, centerY);
        viewFinder.setTransform(matrix);
    }

    /**
     * Called by CaptureFragment for a manual capture of the named face; returns false only when
     * saving fails, and true whether or not the cube can be solved yet.
     */
    @Override
    public boolean capture(String face) {
        if (!saveImage(face)) return false;
        // check if all face selected and Solve the cube?
        isSolved = solve();
        return true;
    }

    /**
     * Called when the fragment selects another face. The call is ignored after a solution;
     * otherwise detection restarts and the reference lines are shown again through the main-thread
     * handler.
     */
    @Override
    public void updateCurrentFace(String faceid) {
        if (!isSolved) {
            currentFace = faceid;
            needDetect = true;
            Log.i(TAG, "current face " + currentFace);
            handler.post(()->{
                captureReferenceLine.on();
            });
        }
    }

    private boolean solve(){
        String solution = null;
        // Nothing is attempted until the database reports every face captured; the six stored
        // picture paths are then read in the fixed order up, front, down, right, back, left.
        if (db.isAllFaceCaptured()) {
            // Try solver
            HashMap<String, String> image_path_dic = new HashMap<>();


            for (String f : new String[]{"up", "front", "down","right", "back", "left"}) {
                image_path_dic.put(f, db.getFacePicture(f));
            }

            State s = new State(image_path_dic, cubeOrder);
            int[] colors = s.getColors();
            // Create solver
            CubeSolver solver = new PocketCubeSolver(s);
            switch (cubeOrder) {
                case 2 :
                    solver = new PocketCubeSolver(s);
                    break;
                case 3 :
                    solver = new RubikCubeSolver(s);
                    break;
                default:
            }

            if (solver.HasSolution()) {
                solution = solver.getSolution();
                Log.i(TAG,"Solution =" + solution);

                // return the solution to previous activity
                Intent it = new Intent();
                it.putExtra("found", true);
                // The result tells the launching activity that a solution was found; the activity
                // is not finished here.
                setResult(RESULT_OK, it);

                // A copy of State's colour array is handed over, made with clone.
                notifySolved(solution,colors.clone());
                return true;
            } else {
                // When no solution is found, the state's Kociemba input string is logged and false
                // is returned.
                Log.i(TAG,"state " + s.getKociembaInput());
                return false;
            }
        }else {
            return false;
        }
    }


    /**
     * Internal class that looks for a cube face in the preview
     * */
    private class CubeFaceAnalyzer implements ImageAnalysis.Analyzer{
        /**
         * A new finder is created for each analysed frame, so no detection state carries over
         * between frames.
         */
        private CubeFinder cubeFinder;
        /**
         * OpenCV initialisation is retried on each frame until initDebug succeeds and is not
         * repeated after that.
         */
        private boolean opencvInit = false;


        @Override
        public void analyze(ImageProxy image, int rotationDegrees) {
            try {
                if (!opencvInit){
                    opencvInit = OpenCVLoader.initDebug();
                    Log.i(TAG,"OpenCVLoader.initDebug() return "+opencvInit);
                }

                // needDetect is false while a found face awaits confirmation or after the user
                // chose manual capture, so those frames are skipped.
                if (needDetect) {
                    cubeFinder = new CubeFinder(cubeOrder);
                    // Pixels are taken from the preview TextureView's current bitmap, not from the
                    // ImageProxy.
                    Bitmap bmp = viewFinder.getBitmap();
                    // convert to opencv mat
                    int height = bmp.getHeight();
                    int width = bmp.getWidth();
                    Mat ms = new Mat(height, width, CvType.CV_8UC4);
                    Utils.bitmapToMat(bmp, ms);
                    Mat rgba = new Mat(ms.size(), CvType.CV_8UC4);
                    List<Mat> channels = new ArrayList<>(4);
                    // Splitting into four channels and merging them back in the same order leaves
                    // rgba an exact copy of ms; the channel Mats are released right after.
                    Core.split(ms, channels);
                    Core.merge(channels, rgba);
                    for (Mat channel : channels) channel.release();

                    // BGR copy used only for imwrite, which expects blue-green-red channel order.
                    Mat bgr = new Mat(rgba.size(), CvType.CV_8UC3);
                    Imgproc.cvtColor(rgba, bgr, Imgproc.COLOR_RGBA2BGR);

                    cubeFinder.setRawImage(rgba);
                    isFaceFound = cubeFinder.find();

                    if (isFaceFound) {
                        Log.i(TAG, "Found cube ");

                        // The full frame and the minimal face are written to the first external
                        // media directory, overwriting earlier files with the same names.
                        File found_file = new File(getExternalMediaDirs()[0], "Found.jpg");
                        Imgcodecs.imwrite(found_file.toString(), bgr);

                        File mface_file = new File(getExternalMediaDirs()[0], "MinFace.jpg");
                        cubeFinder.saveMinFace(mface_file.toString());
                        foundFace = cubeFinder.getCropFaceBitmap();

                        // Cleared before posting, so later frames skip detection while the dialog
                        // is pending.
                        needDetect = false;
                        handler.post(CameraXActivity.this::notifyCubeFound);
                    }

                    ms.release();
                    rgba.release();
                    bgr.release();
                }
            }
            catch (Exception e){
                // A failure on one frame is printed, and the analyzer goes on receiving later
                // frames.
                e.printStackTrace();
            }
        }
    }



    @Override
    protected void onDestroy() {
        // Camera use cases are unbound before the analysis thread quits; quitSafely lets messages
        // already queued finish first.
        CameraX.unbindAll();
        if (analysisThread != null) analysisThread.quitSafely();
        super.onDestroy();
        Log.i(TAG,"onDestroy");

    }
}
