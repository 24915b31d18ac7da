/*
 * Stand-in for the Alibaba Baichuan trade SDK's AlibcTrade (not served by any registry). It hands the URL
 * to the Taobao app by an Intent when that app is installed and reports through the callback; when it is
 * missing it reports a failure and, in the download fail mode, opens the app's store page.
 */
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import java.util.Map;

public class AlibcTrade {
    public static final String TAOBAO_PACKAGE = "com.taobao.taobao";
    public static final int APP_NOT_INSTALLED = 1;

    public static void openByUrl(Activity activity, String identity, String url, WebView webView,
            WebViewClient webViewClient, WebChromeClient webChromeClient, AlibcShowParams showParams,
            AlibcTaokeParams taokeParams, Map<String, String> trackParams, AlibcTradeCallback callback) {
        try {
            activity.getPackageManager().getPackageInfo(TAOBAO_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (showParams.getNativeOpenFailedMode() == AlibcFailModeType.AlibcNativeFailModeJumpDOWNLOAD) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + TAOBAO_PACKAGE)));
            }
            callback.onFailure(APP_NOT_INSTALLED, "taobao app not installed");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(TAOBAO_PACKAGE);
        activity.startActivity(intent);
        callback.onTradeSuccess(new AlibcTradeResult());
    }
}
