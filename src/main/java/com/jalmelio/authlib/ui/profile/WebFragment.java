/*
 * Shows a web page whose address comes from the "url" Uri query parameter, in a WebView paired
 * with BaseFragment's loading/error view. onCreateView reads the url, tags the register and
 * password pages through setPagePath, and binds the views. onActivityCreated configures the
 * WebView and loads the url as rewritten by TokenInterceptor.toServer. When BaseFragment enters
 * the loading state, onStateChanged(0) reloads the page, and the first time progress reaches 100
 * the content view is shown.
 */
package com.jalmelio.authlib.ui.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalmelio.authlib.R;
import com.jalmelio.authlib.ServerUrls;
import com.jalmelio.authlib.ui.activities.ProfileEditorActivity;
import com.jalmelio.authlib.ui.common.JsBridge;
import com.jalmelio.authlib.ui.common.NetErrAndLoadView;
import com.jalmelio.netlib.api.TokenInterceptor;

public class WebFragment extends BaseFragment{
    private WebView webView;
    private TextView titleView;

    private ProfileEditorActivity activity;
    /**
     * Ensures showState(1) runs only once, on the first page load that reaches full progress.
     */
    private boolean pageLoaded = false;
    private String url;


    public static WebFragment newInstance(Uri uri) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", uri.getQueryParameter("url"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if(args.getString("url") != null){
            url = args.getString("url");
        }
        // Only an exact match with ServerUrls.getRegisterUrl or getPasswordUrl sets a page path;
        // any other url leaves pagePath null.
        if(url.equals(ServerUrls.getRegisterUrl())){
            setPagePath("/auth/register/");
        }else if(url.equals(ServerUrls.getPasswordUrl())){
            setPagePath("/auth/findPassword/");
        }
//        默认webview模板
        View view = inflater.inflate(R.layout.mxauth_fragment_webview, container, false);
        setupToolbar(view);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be cached before setupWebView, which hands it to JsBridge.
        activity = (ProfileEditorActivity) getActivity();

        // Settings and clients must be in place before the first loadUrl, or the first page would
        // load without them.
        setupWebView();

//        首次访问webview
        webView.loadUrl(TokenInterceptor.toServer(url));

    }

    @Override
    public void onStateChanged(int state) {
        // 0: loading state, reload the page
        if(state == 0){
            // Reloads the same rewritten url. pageLoaded stays true, so onProgressChanged will not
            // call showState(1) again after this reload.
            webView.loadUrl(TokenInterceptor.toServer(url));
        }
    }

    /**
     * 控件初始化
     * @param view
     */
    private void initViews(View view){
        webView = (WebView) view.findViewById(R.id.webview);

        // Both views must be registered before switchState takes any effect.
        setNetErrView((NetErrAndLoadView) view.findViewById(R.id.netErrAndLoad));
        // Passing this fragment makes its onStateChanged receive the loading transition.
        bindContentView(webView, this);

        titleView = (TextView) view.findViewById(R.id.toolbarTitle);
    }

    /**
     * 设置webview
     */
    private void setupWebView(){
        webView.requestFocusFromTouch();
        WebSettings webSetting = webView.getSettings();
        // JavaScript must be on for page scripts to use the JsBridge added below.
        webSetting.setJavaScriptEnabled(true);
//        支持视窗ViewPorts的元素
        webSetting.setUseWideViewPort(true);
//        缩放至屏幕大小
        webSetting.setLoadWithOverviewMode(true);

        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);

        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setDefaultTextEncodingName("utf-8");

//        开启DOM storage API功能
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        JsBridge jsBridge = new JsBridge(activity, webView);
        // Page scripts reach the bridge under the global name "app".
        webView.addJavascriptInterface(jsBridge, "app");
        setupClients();
    }

    /**
     * 配置client
     */
    private void setupClients(){
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Defers to the default handling, so links keep loading inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to whatever app handles ACTION_VIEW for the url. Any
                // exception, such as no matching activity, is swallowed.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception ex) {
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The toolbar title follows each page's title.
                titleView.setText(title);

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // 1: content state
                if(newProgress >= 100 && !pageLoaded){
                    showState(1);
                    pageLoaded = true;
                }
            }
        });
    }
}
