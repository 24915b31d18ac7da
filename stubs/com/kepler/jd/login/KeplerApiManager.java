/*
 * Stand-in for the JD Kepler SDK's KeplerApiManager (not served by any registry). Its web-view service
 * reports status 1 while it opens a page, then hands the URL to the JD app by an Intent when that app is
 * installed (status 0), or returns the URL for a browser view when it is missing (status 3) or cannot
 * take it (status 4); a URL that is not http(s) is status 2. A cancelled task reports nothing more.
 */
package com.kepler.jd.login;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.sdk.bean.KelperTask;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

public class KeplerApiManager {
    public static final String JD_PACKAGE = "com.jingdong.app.mall";
    public static final int OPENING = 1;
    public static final int OPENED = 0;
    public static final int URL_ERROR = 2;
    public static final int NOT_INSTALLED = 3;
    public static final int NOT_SUPPORTED = 4;

    private static final KeplerApiManager WEB_VIEW_SERVICE = new KeplerApiManager();

    public static KeplerApiManager getWebViewService() {
        return WEB_VIEW_SERVICE;
    }

    public KelperTask openAppWebViewPage(final Context context, final String url,
            KeplerAttachParameter parameter, final OpenAppAction action) {
        final KelperTask task = new KelperTask();
        action.onStatus(OPENING, url);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!task.isCancel()) {
                    action.onStatus(open(context, url), url);
                }
            }
        });
        return task;
    }

    private static int open(Context context, String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return URL_ERROR;
        }
        try {
            context.getPackageManager().getPackageInfo(JD_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return NOT_INSTALLED;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(JD_PACKAGE));
            return OPENED;
        } catch (ActivityNotFoundException e) {
            return NOT_SUPPORTED;
        }
    }
}
