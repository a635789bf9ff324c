/*
 * Lets the user enter a cube state by hand in a local web page and shows its solution. The page is
 * opened with the cube order as a query parameter. When it navigates to a js: URL,
 * javascriptInterface reads the order and a comma-separated state from that URL. It solves the
 * state with the pocket-cube solver for order 2 or the general solver otherwise, then queues the
 * moves in the page and turns on auto rotation. Toasts posted through a handler report the
 * solution or a bad state.
 */
package com.veldelio.rubikcubehelper.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.veldelio.rubikcubehelper.R;
import com.veldelio.rubikcubehelper.core.cv.State;
import com.veldelio.rubikcubehelper.core.solve.CubeSolver;
import com.veldelio.rubikcubehelper.core.solve.PocketCubeSolver;
import com.veldelio.rubikcubehelper.core.solve.RubikCubeSolver;

import es.dmoral.toasty.Toasty;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

public class ManualInputActivity extends AppCompatActivity {

    private Context mContext;
    private String TAG = "ManualInputActivity";
    private WebView webview;
    private int cubeOrder = 2;
    /**
     * Created with the activity on the main thread, so posts to it run on the UI thread.
     */
    private Handler handler = new Handler();
    

    public static void start(Context context, int cubeOrder) {
        Intent intent = new Intent(context, ManualInputActivity.class);
        intent.putExtra("cubeOrder", cubeOrder);
        context.startActivity(intent);
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_input);

        cubeOrder = getIntent().getIntExtra("cubeOrder", 2);
        mContext = this;
        initWebView();

    }
    
    /**
     * Runs a snippet in the page by loading it as a javascript: URL; no result comes back.
     */
    void callJS(String js) {
        webview.loadUrl("javascript:" + js);
    }

    private void initWebView() {
        webview = findViewById(R.id.webview);
        Log.i(TAG,"initWebView() >");

        // Logs page loading; the client set below extends it, so both run
        class PageLog extends WebViewClient {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)  {
                Log.i(TAG,"inputWebView onPageStarted " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG,"inputWebView onPageFinished " + url);
            }
        }
        WebSettings webSettings = webview.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getExternalCacheDir().toString());
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webview.setVerticalScrollBarEnabled(false);
        webview.setWebViewClient(new PageLog() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, url);
                Uri uri = Uri.parse(url);
                // Every js: URL goes to javascriptInterface whatever its authority and is not
                // loaded as a page; other URLs get the default handling.
                if (uri.getScheme().equals("js")) {
                    javascriptInterface(uri);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webview.loadUrl("file:///android_asset/manual_input/index.html?cube_order=" + cubeOrder);
        Log.i(TAG,"initWebView() <");
    }

    /**
     * Parses a solve request from the URL: cube_order must be an integer and state a
     * comma-separated list of integers, so state=0,1,2 gives {0, 1, 2}. The authority and
     * parameter names are only logged. A missing parameter or a non-numeric entry throws and is
     * caught below, which gives the same toast as an unsolvable state.
     */
    void javascriptInterface(Uri uri) {
        Log.i(TAG, uri.toString());
        try {
            Log.i(TAG, " override");
            String functionName = uri.getAuthority();
            Log.i(TAG, "functionName: " + functionName);
            Set<String> kset = uri.getQueryParameterNames();
            Log.i(TAG, "Parameters: " + kset.toString());


            // This local cubeOrder, read from the URL, hides the field, so the solver choice
            // follows what the page sends rather than the launch value.
            int cubeOrder = Integer.parseInt(Objects.requireNonNull(uri.getQueryParameter("cube_order")));
            String[] stateStr = Objects.requireNonNull(uri.getQueryParameter("state")).split(",");
            int[] state = new int[stateStr.length];
            for (int i = 0; i < stateStr.length; i++) state[i] = Integer.parseInt(stateStr[i]);
            Log.i(TAG,"state = " + Arrays.toString(stateStr));
            Log.i(TAG,"cube_order = " + cubeOrder);
            CubeSolver cubeSolver;
            if(cubeOrder == 2) cubeSolver = new PocketCubeSolver(new State(state));
            else cubeSolver = new RubikCubeSolver(new State(state));
            if (cubeSolver.HasSolution()) {
                handler.post(() -> Toasty.normal(mContext, "还原步骤: "+ cubeSolver.getSolution(), Toast.LENGTH_LONG).show());

                // The moves are queued first, then auto_rotate is set to true in the page.
                callJS("twist_queue_add('" + cubeSolver.getSolution() + "')");
                callJS("window.auto_rotate = true");
                Log.i(TAG, cubeSolver.getSolution());
            } else {
                handler.post(() -> Toasty.normal(mContext, "请确认输入状态", Toast.LENGTH_SHORT).show());

            }

        } catch (Exception e) {
            e.printStackTrace();
            handler.post(() -> Toasty.normal(mContext, "请确认输入状态", Toast.LENGTH_SHORT).show());
        }

    }

}
