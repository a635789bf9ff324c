/*
 * Plays a cube solution in a WebView page loaded from the app's assets. The solution string
 * arrives in the "Solution" intent extra. When the page finishes loading, the reversed,
 * case-swapped form from getBackString is queued first, and the start button then queues the
 * solution itself at the twist duration saved in preferences. Every call into the page goes
 * through a javascript: URL that uses the page's global cube object, by way of move and
 * setTwistInterval.
 */
package com.veldelio.rubikcubehelper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

public class CubeSimulatorAcitivity extends AppCompatActivity {
    private ImageButton resetImageButton;
    private ImageButton startImageButton;
    private WebView webView;
    private Log2 log;
    private String cubeState;
    private String getCubeSolutionStringForCuber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cube_simulator);

        log = new Log2(CubeSimulatorAcitivity.class);

        cubeState = getIntent().getStringExtra("CubeState");
        getCubeSolutionStringForCuber = getIntent().getStringExtra("Solution");

        resetImageButton = (ImageButton)findViewById(R.id.resetImageButton);
        resetImageButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Sets the duration to 0 before queueing the reversed, case-swapped solution, the
                // same string that is queued when the page loads.
                setTwistInterval(0);
                move(getBackString(getCubeSolutionStringForCuber));

            }
        });
        startImageButton = (ImageButton)findViewById(R.id.startImageButton);
        startImageButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                log.i("getCubeSolutionStringForCuber = " + getCubeSolutionStringForCuber);
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Uses the same key and the same 2000 ms default as the settings screen in
                // AppPreference.
                final int content = settings.getInt("twist_time", 2000);
                setTwistInterval(content);


                move(getCubeSolutionStringForCuber);
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                log.i("webView onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                log.i("webView onPageFinished");
                try {
                    // This runs on the UI thread, so the view is held for one second before the
                    // first moves are queued.
                    Thread.sleep(1000);
                } catch(InterruptedException ex) {
                    ex.printStackTrace();
                }
                move(getBackString(getCubeSolutionStringForCuber));
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);

        webView.loadUrl("file:///android_asset/Cuber/index.html");
        log.i("onCreate cubeState="+cubeState);

    }

    protected String getBackString(String str)
    {
        // Example: "Rf" reverses to "fR", and the case swap gives "Fr". Characters with no case,
        // such as digits or spaces, equal their lowercase form, so they pass through toUpperCase
        // unchanged. A null str makes the StringBuilder constructor throw.
        String backStr = new StringBuilder(str).reverse().toString();
        String backStrSwapped = "";
        for(int i = 0;i<backStr.length();++i){
            String tmpStr = backStr.substring(i,i+1);
            backStrSwapped += tmpStr.equals(tmpStr.toLowerCase()) ? tmpStr.toUpperCase() : tmpStr.toLowerCase();
        }

        backStr = backStrSwapped;
        log.i("backStr = " + backStr);
        return backStr;
    }

    private void move(String moves)
    {
        log.i("move " + moves);
        // The moves are placed as they are inside a single-quoted JavaScript string literal.
        webView.loadUrl("javascript:cube.twistQueue.add('" + moves + "')");
    }

    private void setTwistInterval(int time)
    {
        if(null != webView){
            webView.loadUrl("javascript:cube.setDuration(" + time + ")");
        }else{
            log.i("webView==null when setTwistInterval " + time + " ms");
        }
    }
}
