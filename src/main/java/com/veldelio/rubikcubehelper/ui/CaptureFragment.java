package com.veldelio.rubikcubehelper.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.veldelio.rubikcubehelper.R;
import com.veldelio.rubikcubehelper.core.db.DBInterface;

public class CaptureFragment extends Fragment {
    private final String TAG = "CaptureFragment";
    private WebView webView;
    private View view;
    private DBInterface db;
    private Context mContext;

    public CaptureFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle is empty, and the fragment reads no arguments from it.
     */
    public static CaptureFragment newInstance() {
        CaptureFragment fragment = new CaptureFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_webview, container, false);
        // Faces are cleared each time the view is created, so every capture session starts empty;
        // db is already set because onAttach runs before onCreateView.
        db.clearAllFaces();
        initWebView();
        return view;
    }

    public void next_face() {
        Log.i(TAG, "next_face() ");
        // The page's return value is ignored.
        webView.evaluateJavascript("javascript:next_face()", value -> {

        });
    }

    /**
     * Order matters. The listener stores the face first, then the page gets the stored picture,
     * then it moves on to the next face; a face the listener could not store stays the current one.
     * The host must implement the listener for this call to reach it.
     */
    private void capture(String faceid) {
        Log.i(TAG, "save " + faceid);
        if (!mListener.capture(faceid)) return;
        updateCubeFace(faceid);
        next_face();
    }

    public void updateCubeFace(String faceid) {
        try {
            Log.i(TAG, "face is " + faceid);
            // The picture is read through a new DBInterface built from the current context, not
            // through the db field, and both values are quoted as string arguments of updateImage.
            String url = "javascript:updateImage(" + "'" + faceid + "'" + "," + "'" + new DBInterface(this.getContext()).getFacePicture(faceid) + "'" + ")";
            webView.evaluateJavascript(url, s -> Log.i(TAG, "js:updateCubeFace() return = " + s));
        } catch (Exception e) {
            // Any exception is printed, and the page keeps its current image.
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView) view.findViewById(R.id.webView);
        Log.i(TAG, "initWebView() >");

        // Logs page loading; the client set below extends it, so both run
        class PageLog extends WebViewClient {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i(TAG, "inputWebView onPageStarted " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "inputWebView onPageFinished " + url);
            }
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // The application cache is kept in the external cache directory.
        webSettings.setAppCachePath(view.getContext().getExternalCacheDir().toString());
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        // Scripts of pages loaded from file URLs may read neither other file URLs nor content from
        // any other origin.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webView.setWebViewClient(new PageLog() {
            // js:// URLs from the page are handled as calls into the app
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "javascript:" + url.toString());
                Uri uri = Uri.parse(url);
                if (uri.getScheme().equals("js")) {
                    String function = uri.getAuthority();
                    uri.getQueryParameterNames();
                    if (function.equals("startCamera")) {
                        capture(uri.getQueryParameter("faceid"));
                    } else if (function.equals("updateCurrentFace")) {
                        mListener.updateCurrentFace(uri.getQueryParameter("faceid"));
                    }
                    return true;
                } else {
                    // URLs with other schemes get the default handling.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
        // The page address comes from a string resource, and a reload follows the first load.
        webView.loadUrl(getString(R.string.html_capture_guide));
        webView.reload();
        Log.i(TAG, "initWebView() <");
    }

    @Override
    public void onAttach(Context context) {
        Log.i(TAG, "onAttach");
        super.onAttach(context);
        // A host that does not implement the listener leaves mListener null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
        mContext = context;
        db = new DBInterface(mContext);
    }

    @Override
    public void onDetach() {
        Log.i(TAG, "onDetach");
        // Clearing with true also removes the cache's disk files.
        webView.clearCache(true);
        super.onDetach();
        mListener = null;
    }

    private OnFragmentInteractionListener mListener;

    /**
     * capture returns whether the face was stored, and that result decides whether the page is
     * updated and advanced; updateCurrentFace passes on a face id that the page sends.
     */
    public interface OnFragmentInteractionListener {
        boolean capture(String faceid);
        void updateCurrentFace(String faceid);
    }
}
