package com.veldelio.rubikcubehelper.ui;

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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WebViewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WebViewFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private final String TAG = "WebViewFragment";
    public String url;
    public WebView webview;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private Context mContext;
    private View view;
    private boolean canRefresh = false;
    public WebViewFragment() {
        // Required empty public constructor
    }

    public WebViewFragment(String url, boolean canRefresh) {
        this.url = url;
        this.canRefresh = canRefresh;
        // Kept in the arguments too, so a fragment that the system recreates loads the same page
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("canRefresh", canRefresh);
        setArguments(args);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WebViewFragment.
     */
    public static WebViewFragment newInstance(String param1, String param2) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            url = getArguments().getString("url", url);
            canRefresh = getArguments().getBoolean("canRefresh", canRefresh);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_web_view, container, false);
        initWebView();

        return view;
    }

    public void callJS(String string) {
        webview.loadUrl("javascript:" + string);
    }

    void javascriptInterface(Uri uri) {
        Log.i(TAG, uri.toString());
    }

    private void initWebView() {
        webview = view.findViewById(R.id.webview);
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
        WebSettings webSettings = webview.getSettings();

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);           //设置缓存模式
        webSettings.setDomStorageEnabled(true);                     //开启 DOM storage API 功能
        webSettings.setAppCacheEnabled(true);                       //开启 application Cache功能
        webSettings.setAppCachePath(view.getContext().getExternalCacheDir().toString()); // 设置缓存区路径
        webSettings.setDatabaseEnabled(true);                       // 开启数据库缓存
        webSettings.setJavaScriptEnabled(true);                     // java script支持
        webSettings.setLoadWithOverviewMode(true);                  //设置WebView是否使用预览模式加载界面  网页自适应大小
        webSettings.setAllowFileAccessFromFileURLs(false); // 不允许文件页的脚本读取其他文件的url
        webSettings.setAllowUniversalAccessFromFileURLs(false); // 不允许文件页的脚本访问任何来源的内容

        webview.setVerticalScrollBarEnabled(false);                 //垂直不显示
        webview.setWebViewClient(new PageLog() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, url);
                Uri uri = Uri.parse(url);
                // "js://" URLs are calls from the page into the app
                if (uri.getScheme().equals("js")) {
                    WebViewFragment.this.javascriptInterface(uri);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webview.loadUrl(this.url);

        webview.setOnLongClickListener(v -> {
            if (canRefresh) {
                webview.reload();
                Log.i(TAG, "reload " + webview.getUrl());
            }
            return false;
        });
        Log.i(TAG, "initWebView() <");
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
        this.mContext = context;
    }

    @Override
    public void onDetach() {
        webview.clearCache(true);
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by activities that contain this fragment to receive
     * interactions from it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
