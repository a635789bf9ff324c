/*
 * Lets the user fill in the six faces of a cube shown in a WebView page, then finds and shows a
 * solving sequence. The page asks for a face through a link with scheme "js", host "webview" and a
 * faceid parameter; the activity maps that id to a face index, opens the camera for that face's
 * image file, and on success marks the face captured and asks the page to draw the image. The
 * isFaceCaptured flags, indexed like facestr, gate the work: once all six are set, the state is
 * recognised, searched and saved on a worker thread. The result fields are then filled on the UI
 * thread before a dialog shows them.
 */
package com.veldelio.rubikcubehelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.veldelio.rubikcubehelper.CV.State;
import com.veldelio.rubikcubehelper.CloudServer.Solution;
import com.veldelio.rubikcubehelper.twophase.Search;
import com.veldelio.rubikcubehelper.twophase.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

public class InputActivity extends AppCompatActivity {

    /**
     * Passed to State when the cube state is read from the face images.
     */
    File[] files;
    private WebView inputWebView = null;
    private Log2 log = null;
    /**
     * Face names in index order 0..5; each face's image file is its name plus fileExt, e.g. index
     * 3 gives "Right.png".
     */
    private String[] facestr = {"Up", "Front", "Down", "Right", "Back", "Left"};
    private final String fileExt = ".png";
    /**
     * One flag per face, with the same indexing as facestr; a search starts only when all six are
     * true.
     */
    private boolean[] isFaceCaptured = {false, false, false, false, false, false};
    /**
     * Last recognised state, written on the UI thread by tryToFindSolution and read by popDialog
     * and go3DShow.
     */
    private String cubeStateString;
    private String cubeSolutionString;
    // 供3D演示使用的旋转字符串
    private String getCubeSolutionStringForCuber;
    /**
     * True while the faces come from the bundled samples rather than the camera; it is saved as
     * the demo flag and makes the next camera capture clear every face first.
     */
    private boolean isSampleLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        log = new Log2(getClass());
        inputWebView = (WebView) findViewById(R.id.inputWebView);
        // 记录页面加载过程; the client set below extends this one, so both run
        class PageLog extends WebViewClient {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                log.i("inputWebView onPageStarted " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                log.i("inputWebView onPageFinished " + url);
            }
        }

        // JavaScript must be on because the activity calls the page's clearFace and updateImage
        // functions through evaluateJavascript.
        WebSettings settings = inputWebView.getSettings();
        //设置支持JavaScript 启用JavaScript,就可以利于webview去运行"JavaScript"
        settings.setJavaScriptEnabled(true);
        //根据屏幕大小，启用或禁用WebView缩放加载页面的功能
        settings.setLoadWithOverviewMode(true);
        // 不允许File URL页面的脚本读取其他File URL。
        settings.setAllowFileAccessFromFileURLs(false);
        // 不允许File URL页面的脚本访问任何其他来源的内容。
        settings.setAllowUniversalAccessFromFileURLs(false);

        inputWebView.loadUrl("file:///android_asset/InputCube/cube.html");
        // 拦截JS发出的自定义协议请求
        inputWebView.setWebViewClient(new PageLog() {
            //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //如果不需要其他对点击链接事件的处理返回true，否则返回false
                log.i("javascript call  :   " + url.toString());
                Uri uri = Uri.parse(url);
                // scheme是指js发出的请求模式
                String schemeStr = uri.getScheme();
                if (schemeStr.equals("js")) {
                    // authority是指JS发出请求指令名称
                    String authorityStr = uri.getAuthority();
                    if (authorityStr.equals("webview")) {
                        //  这是一个自定义协议的命令，接收JS消息
                        HashMap<String, String> params = new HashMap<String, String>();
                        // 接收JS传回来的参数
                        Set<String> collection = uri.getQueryParameterNames();
                        // faceid is the page's own face number; Integer.valueOf needs a decimal
                        // integer here, and startCamera maps it to an image index.
                        String faceid = uri.getQueryParameter("faceid");
                        //用js传过来的数据来处理回掉
                        log.i(collection.toString());
                        startCamera(Integer.valueOf(faceid));
                    }
                    // Every js link is consumed, even one with another authority, so the WebView
                    // never tries to load it.
                    return true;
                }
                // Links of any other scheme keep the default WebViewClient handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Asks the page to blank one face; faceid is an image index, converted to the page's mesh id
     * first, and the callback only logs the script's return value.
     */
    private void clearFace(int faceid) {
        // 清空这个面的显示
        final String clearjs = "javascript:clearFace(" + threejsMeshId(faceid) + ")";
        log.i(clearjs);
        inputWebView.evaluateJavascript(clearjs, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                log.i("js:updateCubeFace() return = " + value);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键处理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With all six faces set, Back only clears them and stays on this screen, so a second
            // Back is needed to leave; with any face missing it returns RESULT_OK with an empty
            // intent.
            if (isAllFaceCaptured()) {
                clearSamples();
            } else {
                // 返回结果并退出
                setResult(RESULT_OK, new Intent());
                this.finish();
            }
            log.i("onKeyDown keyCode == KeyEvent.KEYCODE_BACK");
        }
        // Back is handled here; every other key gets the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 处理当菜单项按下时动作
        switch (item.getItemId()) {
            case R.id.setting:
                log.i("setting item click");
                Intent appPref = new Intent(this, AppPreference.class);
                startActivity(appPref);
                return true;
            case R.id.sample:
                //填充样本文件
                loadLocalImage();
                return true;
            case R.id.help:
                log.i("help item click");
                gotoHelp();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each asset "sample/<Face>.png" is copied under the same file name, the face is marked
     * captured and redrawn, and after all six a search is started.
     */
    private void loadLocalImage() {
        log.i("loadLocalImage");
        for (int i = 0; i < 6; i++) {
            isFaceCaptured[i] = true;
            String fname = facestr[i] + fileExt;
            FileUtils.copyFilesFassets(this.getBaseContext(), "sample/" + fname, fname);
            updateCubeFace(i);
        }
        // Set before tryToFindSolution so the search records this run as a demo.
        isSampleLoaded = true;
        tryToFindSolution();
        files = null;
    }

    /**
     * Marks every face uncaptured and blanks it on the page, whether it came from the samples or
     * the camera.
     */
    private void clearSamples() {
        for (int i = 0; i < isFaceCaptured.length; i++) {
            isFaceCaptured[i] = false;
            clearFace(i);
        }
        isSampleLoaded = false;
    }

    /**
     * The request code is the image index, so onActivityResult can index isFaceCaptured and
     * facestr directly; e.g. page face 0 maps to index 3 and the camera is told to write
     * "Right.png". If samples are shown, all faces are cleared first, so sample faces are not
     * mixed with photographed ones.
     */
    private void startCamera(int faceid) {
        this.getBaseContext();
        Intent intent = new Intent(this, SquareCameraActivity.class);
        // 图像生成 对应 WebView 's face id
        int imageIndex = cubeFaceid(faceid);
        //需要清空
        if (isSampleLoaded) clearSamples();
        //参数传给相机程序，要拍摄照片，所以传文件名字；
        intent.putExtra("filename", facestr[imageIndex] + fileExt);
        startActivityForResult(intent, imageIndex);
    }

    /**
     * The face is cleared first, then the page's updateImage gets the mesh id and the image file's
     * path under the app root.
     */
    private void updateCubeFace(int faceid) {
        // 刷新这个面的显示
        clearFace(faceid);
        String fname = facestr[faceid] + fileExt;
        File saveImageFile = new File(Config.getAppRoot(), fname);
        // The path is placed inside single quotes in the script, so it must not contain a quote.
        final String jsstr = "javascript:updateImage(" + threejsMeshId(faceid) + ",'" + saveImageFile.toString() + "')";
        log.i(jsstr);
        inputWebView.evaluateJavascript(jsstr, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                log.i("js:updateCubeFace() return = " + value);
            }
        });
    }


    /**
     * requestCode is the image index chosen in startCamera.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.i("onActivityResult >");
        if (RESULT_OK == resultCode) {
            // Any successful capture may complete the sixth face, so a search is tried after each
            // one.
            isFaceCaptured[requestCode] = true;
            log.i("isFaceCaptured[" + requestCode + "]=true");
            updateCubeFace(requestCode);
            tryToFindSolution();
        } else {
            // A cancelled or failed capture marks that face missing, even if it held an earlier
            // image.
            isFaceCaptured[requestCode] = false;
        }
        log.i("onActivityResult <");
    }

    /**
     * Logical AND over the six flags; true only when none is false.
     */
    private boolean isAllFaceCaptured() {
        boolean result = true;
        for (boolean b : isFaceCaptured) {
            result = result && b;
        }
        log.i("isAllFaceCaptured()" + result);
        return result;
    }

    /**
     * @param cubeStateString 魔方状态字符串
     * @param maxDepth        最大步数
     * @param timeout         超时时间
     * @return 还原步骤
     */
    private String tryToFindMinStep(String cubeStateString, int maxDepth, int timeout) {
        log.i("tryToFindMinStep() >");

        String sol = Search.solution(cubeStateString, maxDepth, timeout, false);

        log.i("tryToFindMinStep() <");

        return sol;
    }

    /**
     * Does nothing until all six faces are captured.
     */
    private void tryToFindSolution() {

        log.i("tryToFindSolution()");
        if (isAllFaceCaptured()) {
            // Copied before the thread starts so the saved demo flag reflects the state at the
            // moment of the request.
            boolean demo = isSampleLoaded;
            // Recognition, the search (up to 10 s) and the save run off the UI thread; the results
            // are set and shown on it.
            new Thread(() -> {
                String stateString = new State(files).getStateString();
                // Results travel through this array because the UI lambda can only capture
                // effectively final locals; index 0 holds the move text, index 1 the sequence for
                // the 3D view, and both stay null when the state fails verification.
                String[] found = new String[2];
                final Solution solution = new Solution();
                solution.setDevice(Settings.System.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                solution.setState(stateString);

                // Tools.verify returns 0 for a valid cube state; only then is a search run, with
                // at most 21 moves and a timeout of 10.
                if (Tools.verify(stateString) == 0) {
                    synchronized (Search.class) {
                        found[0] = tryToFindMinStep(stateString, 21, 10);
                        // This is read from Search right after the search, not derived from the
                        // returned string; the lock keeps another search out in between.
                        found[1] = Search.solutionToCuberString();
                    }
                    log.i("还原步骤： " + found[0]);
                    solution.setSolution(found[0]);
                    solution.setDemo(demo);
                    // Saving is asynchronous; only a failure is logged, and the outcome does not
                    // affect the dialog.
                    solution.save(new SaveListener<String>() {

                        @Override
                        public void done(String objectId, BmobException e) {
                            if (e != null) {
                                log.i(objectId + "   " + e.toString());
                            }
                        }
                    });

                } else {
                    log.i("魔方识别出错");
                    // A state that fails verification is still saved, marked by failed().
                    solution.failed();
                    solution.save(new SaveListener<String>() {
                        @Override
                        public void done(String objectId, BmobException e) {
                            if (e != null) {
                                log.i(objectId + "   " + e.toString());
                            }
                        }
                    });
                }
                // The fields are written here, not on the worker, so popDialog and go3DShow read
                // them on the UI thread.
                runOnUiThread(() -> {
                    cubeStateString = stateString;
                    cubeSolutionString = found[0];
                    getCubeSolutionStringForCuber = found[1];
                    // A screen left during the search has no window for the dialog.
                    if (!isFinishing()) popDialog();
                });
            }).start();
        }
    }

    private void gotoHelp() {
        // 处理点菜单点击事件
        // 跳帮助页面
        Intent help = new Intent(this, HelpActivity.class);
        startActivity(help);
    }

    /**
     * Opens the 3D simulator with the state and the move string taken from Search; an invalid
     * state only shows a toast.
     */
    private void go3DShow() {
        if (Tools.verify(cubeStateString) == 0) {
            Intent solutionIntent = new Intent(this, CubeSimulatorAcitivity.class);
            solutionIntent.putExtra("CubeState", cubeStateString);
            solutionIntent.putExtra("Solution", getCubeSolutionStringForCuber);
            //打开3D演示
            startActivity(solutionIntent);
        } else {
            Toast.makeText(this, "Wrong State!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the result dialog from the fields tryToFindSolution set, verifying the state again to
     * choose between the solution view and the failure view.
     */
    private void popDialog() {
        log.i("popDialog() >");

        AlertDialog.Builder builder = new AlertDialog.Builder(InputActivity.this);

        // On success the message is the solution text and the "3D" button opens the simulator.
        if (Tools.verify(cubeStateString) == 0) {
            // solution succeeded
            final ImageView imageView = new ImageView(InputActivity.this);
            imageView.setImageResource(R.drawable.smile_fill);
            builder.setTitle(getResources().getString(R.string.dialog_successed_title));
            builder.setIcon(R.drawable.smile_fill);
            builder.setMessage(cubeSolutionString);
            builder.setPositiveButton(
                    "3D", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            go3DShow();
                        }
                    }
            );

        } else {
            // solution failed
            final ImageView imageView = new ImageView(InputActivity.this);
            // Failure view: an image of the face layout, 400 dp wide and 200 dp high (400 dp
            // halved), centred in a wrapping LinearLayout.
            imageView.setImageResource(R.drawable.face_pics);
            imageView.setVerticalScrollBarEnabled(true);

            //创建一个LinearLayout作为对话框的View
            LinearLayout linearLayout = new LinearLayout(InputActivity.this);

            //设置LinearLayout的宽高为包裹内容
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            //调用LinearLayout类中设置重心的方法，将其设置到窗口的中间
            linearLayout.setGravity(Gravity.CENTER);

            //创建LayoutParams实例，宽度为400dp，高度为200dp
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400f, getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400f, getResources().getDisplayMetrics()) / 2);

            //设置图片的宽度和高度
            imageView.setLayoutParams(layoutParams);

            //在LinearLayout中加入imageView
            linearLayout.addView(imageView);

            builder.setView(linearLayout);
            builder.setTitle(getResources().getString(R.string.dialog_failed_title));
            builder.setMessage(getResources().getString(R.string.dialog_failed_message));
            builder.setIcon(R.drawable.cry_fill);
            // The negative button has no listener, so it only dismisses the dialog.
            builder.setNegativeButton(getResources().getString(R.string.dialog_failed_negative_button), null);
            builder.setNeutralButton(
                    getResources().getString(R.string.dialog_failed_neutral_button),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            gotoHelp();
                        }
                    }
            );
        }
        builder.show();

        log.i("popDialog() >");

    }


    /**
     * 我现在的六个面的ID
     * 0 up
     * 1 front
     * 2 down
     * 3 right
     * 4 back
     * 5 left
     */
    private int cubeFaceid(int f) {
        // Maps the page's face id to an image index in facestr order: 0→3 Right, 1→5 Left, 2→0 Up,
        // 3→2 Down, 4→1 Front, 5→4 Back; any other value stays 0, Up.
        int fid = 0;
        switch (f) {
            case 0:
                fid = 3;
                break;
            case 1:
                fid = 5;
                break;
            case 2:
                fid = 0;
                break;
            case 3:
                fid = 2;
                break;
            case 4:
                fid = 1;
                break;
            case 5:
                fid = 4;
                break;
        }
        return fid;
    }


    /**
     * 我现在的六个面的ID
     * 0 up
     * 1 front
     * 2 down
     * 3 right
     * 4 back
     * 5 left
     * <p>
     * Three.js 六个面的ID
     * 0
     * 1
     * 2 Top
     * 3 Bottom
     * 4 Front
     * 5 Back
     * 转换关系
     * Three 1 -> Left
     * Three 0 -> Right
     * Three 2 -> Up
     * Three 3 -> Down
     * Three 4 -> Front
     * Three 5 -> Back
     */
    private int threejsMeshId(int faceid) {
        // Maps an image index to the page's mesh id: Up 0→2, Front 1→4, Down 2→3, Right 3→0, Back
        // 4→5, Left 5→1; other values give 0. E.g. page face 0 opens the camera for index 3, whose
        // image is drawn back on mesh 0, the same face.
        int fid = 0;
        switch (faceid) {
            case 0:
                fid = 2;
                break;
            case 1:
                fid = 4;
                break;
            case 2:
                fid = 3;
                break;
            case 3:
                fid = 0;
                break;
            case 4:
                fid = 5;
                break;
            case 5:
                fid = 1;
                break;
        }
        return fid;
    }
}
