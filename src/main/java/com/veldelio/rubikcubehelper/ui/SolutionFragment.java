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

import java.util.Set;

/**
 * Shows a page in a WebView and takes order, colors and solution as fragment arguments.
 */
public class SolutionFragment extends Fragment {
    private static final String ARG_ORDER = "order";
    private static final String ARG_COLORS = "colors";
    private static final String ARG_SOLUTION = "solution";
    private String mOrder;
    private String mColors;
    private String mSolution;
    private final String TAG = "SolutionFragment";

    private OnFragmentInteractionListener mListener;
    private WebView webView;
    private View view;

    public SolutionFragment() {
        // Required empty public constructor
    }

    /**
     * The values go into the arguments Bundle so they survive fragment recreation. onCreate reads
     * them back.
     */
    public static SolutionFragment newInstance(String order, String colors, String solution) {
        SolutionFragment fragment = new SolutionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ORDER, order);
        args.putString(ARG_COLORS, colors);
        args.putString(ARG_SOLUTION, solution);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mOrder, mColors and mSolution stay null.
        if (getArguments() != null) {
            mOrder = getArguments().getString(ARG_ORDER);
            mColors = getArguments().getString(ARG_COLORS);
            mSolution = getArguments().getString(ARG_SOLUTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_solution, container, false);
        initWebView();
        return view;
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing after onDetach, which clears the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, otherwise attaching throws. This fragment can only
        // live in such an activity.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView) view.findViewById(R.id.webView);
        Log.i(TAG, "initWebView() >");
        // Logs page loading and sets the cube up once the page is loaded; the client set below
        // extends it, so both run
        class PageLog extends WebViewClient {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i(TAG, "inputWebView onPageStarted " + url);
            }

            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "inputWebView onPageFinished " + url);
                // Colors (comma-separated, in the page's R L U D F B order) and order set up the
                // cube; the solution is queued inverted, as the scramble that the page's Play undoes.
                if (mColors != null) view.loadUrl("javascript:cube_face_color = '" + mColors + "'.split(',')");
                view.loadUrl("javascript:setup(" + mOrder + ")");
                view.loadUrl("javascript:twist_queue_add(CubeLib.invert('" + mSolution + "'))");
            }
        }

        WebSettings webSettings = webView.getSettings();
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(view.getContext().getExternalCacheDir().toString());
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        // Scripts of pages loaded from file URLs may read neither other file URLs nor content
        // from any other origin.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // js scheme URLs are consumed and only logged by function name and parameter names. Other
        // URLs get the default handling.
        webView.setWebViewClient(new PageLog() {
            // js:// URLs from the page are handled as calls into the app
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "javascript call  :" + url.toString());
                Uri uri = Uri.parse(url);
                if (uri.getScheme().equals("js")) {
                    String function = uri.getAuthority();
                    Log.i(TAG, "functionName: " + function);
                    Set<String> params = uri.getQueryParameterNames();
                    Log.i(TAG, "Parameters: " + params.toString());
                    if (function.equals("startCamera")) {
                        uri.getQueryParameter("faceid");
                    }
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        try {
            // Blocks the calling thread, which is the UI thread when reached from onCreateView,
            // for one second before the page load. An interrupt only cuts the wait short.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Loads the same solution animation page as CuberShow.
        webView.loadUrl(getString(R.string.html_cube_solution_animation));
        Log.i(TAG, "initWebView() <");
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
