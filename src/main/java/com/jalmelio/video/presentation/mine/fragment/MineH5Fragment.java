/*
 * Shows a web page as a tab inside a WebView. The url passed to newInstance is kept in the
 * fragment arguments and recorded as params. It is loaded through TokenInterceptor.toServer once
 * the view is inflated and the WebView is set up with JavaScript, DOM storage, zoom and an
 * extended user agent. notifyChild reloads the page, downloads are handed to another app through
 * an intent, and the first page title received reports status 1 through onChildUpdated.
 */
package com.jalmelio.video.presentation.mine.fragment;

import aimoxiu.theme.zg.R;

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

import com.duanqu.qupaicustomui.utils.FileUtil;
import com.jalmelio.netlib.api.TokenInterceptor;
import com.jalmelio.video.common.NetErrAndLoadView;

import java.util.HashMap;

public class MineH5Fragment extends MineTabFragment {

    /**
     * onCreateView reads the page address from the url argument stored here, so the fragment has
     * to be built through this method.
     */
    public static MineH5Fragment newInstance(String url) {
        MineH5Fragment mineH5Fragment = new MineH5Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        mineH5Fragment.setArguments(bundle);
        return mineH5Fragment;
    }

    private WebView webView;
    private String pageUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageUrl = getArguments().getString("url");
        setParams(new HashMap<String, String>() {
            {
                put("url", pageUrl);
            }
        });

        View root = inflater.inflate(R.layout.tm_mine_home_fragment_h5, container, false);
        initViews(root);
        configWebSettings();
        webView.loadUrl(TokenInterceptor.toServer(pageUrl));
        return root;
    }

    /**
     * Only event 0 reloads the page. titleReceived is not reset, so a reload does not report
     * status 1 again.
     */
    @Override
    public void notifyChild(int event) {
        if (event == 0) {
            webView.loadUrl(TokenInterceptor.toServer(pageUrl));
        }
    }

    private void initViews(View root) {
        setLoadView((NetErrAndLoadView) root.findViewById(R.id.netErrAndLoad));

        webView = (WebView) root.findViewById(R.id.webview);

        bindContentView(webView, this);
    }

    private void configWebSettings() {
        webView.requestFocusFromTouch();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        //支持<meta>标签中的视口属性viewport
        settings.setUseWideViewPort(true);
        //以概览模式加载页面
        settings.setLoadWithOverviewMode(true);
        //设置是否允许webView使用缩放的功能
        settings.setSupportZoom(true);

        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Appends a space, the app's package name, a slash and the value of FileUtil.getVersion to
        // the WebView's default user agent.
        settings.setUserAgentString(settings.getUserAgentString() + " " + getActivity().getPackageName() + "/" + FileUtil.getVersion(getActivity()));

        setWebClients();
    }

    private void setWebClients() {
        // Returning the default result keeps link navigation inside this WebView instead of
        // passing it to another app.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Each download URL goes to whichever app handles ACTION_VIEW for it. If starting that app
        // fails, for example because no app matches, the exception is ignored and nothing happens.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                } catch (Exception e) {
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // Status 1 (ready) is set only on the first title received. Later titles and reloads
                // from notifyChild do not repeat it.
                if (!titleReceived) {
                    onChildUpdated(1, null);
                    titleReceived = true;
                }
            }
        });
    }

    boolean titleReceived = false;
}
