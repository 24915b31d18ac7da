package com.torlerel.hisenseplus.home.smartactivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The neighbourhood module: shows the community's H5 pages, extra "base_url", with the extra
 * "parameter" (k=v&k2=v2, the values the web layer sent) as their query.
 */
public class XTWebActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // the module's own links stay in this screen
        webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("base_url");
        String parameter = getIntent().getStringExtra("parameter");
        if (!TextUtils.isEmpty(parameter)) {
            url = url + (url.contains("?") ? "&" : "?") + parameter;
        }
        webView.loadUrl(url);
    }
}
