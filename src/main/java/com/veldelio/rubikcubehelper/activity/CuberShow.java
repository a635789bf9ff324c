/*
 * Plays a cube solution as an animation in a WebView. A caller launches it through start, which
 * packs the cube order, move string, face colors and demo flag into the intent, and onCreate reads
 * them back. Once the page finishes loading, the client injects the colors, calls setup with the
 * order, sets the twist period to zero and queues the solution with its moves reversed and letter
 * case swapped. The page calls back through js: URLs, and askRate shows a rating dialog unless the
 * run is a demo.
 */
package com.veldelio.rubikcubehelper.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.veldelio.rubikcubehelper.R;
import com.veldelio.rubikcubehelper.core.util.App;
import com.veldelio.rubikcubehelper.core.util.Log2;
import com.veldelio.rubikcubehelper.service.DataService;

import java.util.Arrays;

public class CuberShow extends AppCompatActivity {

    private Context mContext;
    private Log2 log;
    private WebView webView;
    private String solution;
    private int cubeOrder;
    private int[] colors = null;
    private boolean isDemo;



    /**
     * Extra keys here must match the ones onCreate reads. Colors may be null, in which case no
     * color assignment is sent to the page.
     */
    public static void start(Context context, boolean isDemo ,int order, String solution, int[] colors) {
        Intent intent = new Intent(context, CuberShow.class);
        intent.putExtra("order", order);
        intent.putExtra("solution", solution);
        intent.putExtra("colors", colors);
        intent.putExtra("isDemo", isDemo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuber_show);

        this.mContext = this;
        this.log = new Log2(getClass());



        solution = getIntent().getStringExtra("solution");
        // Missing extras fall back to order 2 and demo mode true, so a launch without isDemo never
        // shows the rating dialog.
        cubeOrder = getIntent().getIntExtra("order", 2);
        colors = getIntent().getIntArrayExtra("colors");
        isDemo = getIntent().getBooleanExtra("isDemo",true);

        if(colors != null) log.i("colors : " + Arrays.toString(colors));
        log.i("solution : " + solution);
        log.i("order " + cubeOrder);

        webView = findViewById(R.id.webview);
        initWebView();

        DataService.start(this, DataService.Command.RAW_IMAGES, true, cubeOrder);
    }

    private void initWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                log.i("webView onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                log.i("webView onPageFinished");

                // Face colors are assigned before setup is called, and the solution is queued only
                // after setup and the zero twist period are in place.
                if (colors != null) {
                    webView.loadUrl("javascript:" + getColorsStr());
                }
                webView.loadUrl("javascript:setup(" + cubeOrder + ")");
                webView.loadUrl("javascript:TWIST_PERIOD=0");  //设置旋转速度

                webView.loadUrl("javascript:twist_queue_add('" + getBackString(solution) + "')");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                log.i("javascript call  :   " + url.toString());
                Uri uri = Uri.parse(url);
                // Any js: URL is consumed and returns true even when its authority is not askRate,
                // so unknown calls are dropped rather than navigated to.
                if (uri.getScheme().equals("js")) {
                    String functionName = uri.getAuthority(); //获取 javascript call
                    log.i("javascript call " + functionName);

                    if( functionName.equals("askRate") ){
                        askRate();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);  // 启用使用JavaScript脚本
        settings.setLoadWithOverviewMode(true); // 自适应屏幕
        webView.loadUrl(getString(R.string.html_cube_solution_animation));
    }


    /**
     * Builds the string passed to twist_queue_add by reversing the characters of str and swapping
     * each character's case. Characters without case come through unchanged. For example, "Rf2"
     * reverses to "2fR" and becomes "2Fr".
     */
    protected String getBackString(String str)
    {
        String reversed = new StringBuilder(str).reverse().toString();
        String backStr = "";

        for (int i = 0; i < reversed.length(); i++) {
            String curr_char =reversed.substring(i, i+1);
            // A character equal to its lowercase form, which includes digits, is upper-cased; any
            // other character is lower-cased.
            if(curr_char.equals(curr_char.toLowerCase()))backStr = backStr + curr_char.toUpperCase();
            else backStr = backStr + curr_char.toLowerCase();
        }

        log.i("backStr = " + backStr);
        return backStr;

    }

    /**
     * Produces a JavaScript assignment of six #RRGGBB strings taken from colors in index order 3,
     * 5, 0, 2, 1, 4, so colors needs at least six entries. For example, 0x00FF00 at index 3
     * becomes the first entry, '#00FF00'.
     */
    private String getColorsStr() {
        log.i("getColorsStr() >");
        String colorStr = String.format("cube_face_color = ['#%06X','#%06X','#%06X','#%06X','#%06X','#%06X']",
                colors[3], colors[5], colors[0], colors[2], colors[1], colors[4]);
        log.i("getColorsStr() < " + colorStr);
        return colorStr;
    }


    private void askRate() {
        // Demo runs skip the dialog entirely. The neutral button only closes it, while the
        // positive button passes this app's package name to App.openApplicationMarket.
        if (!isDemo) {                  //满足条件弹出评分界面
            AlertDialog.Builder builder = new AlertDialog.Builder(CuberShow.this);
            builder.setTitle("恭喜！");
            builder.setMessage("还原成功!如果觉得魔方助手不错的话就给个好评吧~");
            builder.setNeutralButton("给过了", null);
            builder.setPositiveButton("好评", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    App.openApplicationMarket(mContext, getPackageName());
                }
            });

            builder.show();
        }
    }


}
