/*
 * Stand-in for the ChinaUMS unify-pay SDK's plugin (com.chinaums.pppay.unify), a billing service that
 * no registry serves. It takes a pay request, checks it (a WeChat request needs the app id given to
 * initialize, the pay data must be the server's JSON order) and answers it through the listener as
 * unpaid: no wallet app is reached.
 */
package com.chinaums.pppay.unify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

public class UnifyPayPlugin {
    public static final String UNPAID = "1000";
    public static final String BAD_REQUEST = "2000";

    private static UnifyPayPlugin instance;
    private UnifyPayListener listener;
    private String wechatAppId;

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    public UnifyPayPlugin setListener(UnifyPayListener listener) {
        this.listener = listener;
        return this;
    }

    public void initialize(String wechatAppId) {
        this.wechatAppId = wechatAppId;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        Log.i("UnifyPayPlugin", "sendPayRequest channel=" + request.payChannel + " payData=" + request.payData);
        String code;
        String message;
        try {
            new JSONObject(request.payData);
            if ("01".equals(request.payChannel) && (wechatAppId == null || wechatAppId.isEmpty())) {
                code = BAD_REQUEST;
                message = "WeChat app id not initialized";
            } else if ("01".equals(request.payChannel) || "02".equals(request.payChannel)) {
                code = UNPAID;
                message = "unpaid";
            } else {
                code = BAD_REQUEST;
                message = "unknown pay channel " + request.payChannel;
            }
        } catch (JSONException | NullPointerException e) {
            code = BAD_REQUEST;
            message = "pay data is not an order: " + request.payData;
        }
        final UnifyPayListener to = listener;
        final String c = code;
        final String m = message;
        if (to != null) {
            new Handler(Looper.getMainLooper()).post(() -> to.onResult(c, m));
        }
    }
}
