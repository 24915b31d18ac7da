/*
 * Stand-in for the Hikvision cloud open SDK's entry point (the camera cloud is not served): init accepts
 * a token that an account with a camera online (standin.CloudCamera) holds and reports on the main
 * thread; createPlayer makes a live player for a camera of that account.
 */
package com.hikvision.cloud.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hikvision.cloud.sdk.core.CloudVideoPlayer;
import com.hikvision.cloud.sdk.core.OnCommonCallBack;

import standin.CloudCamera;

public class CloudOpenSDK {
    private static final String TAG = "CloudOpenSDK";
    private static final CloudOpenSDK INSTANCE = new CloudOpenSDK();
    private boolean logDebugMode;
    private String token;

    private CloudOpenSDK() { }

    public static CloudOpenSDK getInstance() {
        return INSTANCE;
    }

    public CloudOpenSDK setLogDebugMode(boolean logDebugMode) {
        this.logDebugMode = logDebugMode;
        return this;
    }

    /** The stand-in keeps no data cache, so there is nothing to encrypt. */
    public CloudOpenSDK setDataCacheEncrypt(boolean encrypt, String key) {
        return this;
    }

    public void init(Application application, final String token, final OnCommonCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (CloudCamera.knowsToken(token)) {
                    CloudOpenSDK.this.token = token;
                    debug("init: token accepted");
                    callBack.onSuccess();
                } else {
                    CloudOpenSDK.this.token = null;
                    debug("init: token refused");
                    callBack.onFailed(new IllegalArgumentException("token not valid"));
                }
            }
        });
    }

    public CloudVideoPlayer createPlayer(String deviceSerial, int channelNo) {
        debug("createPlayer: " + deviceSerial + " channel " + channelNo);
        return new CloudVideoPlayer(token, deviceSerial, channelNo);
    }

    private void debug(String message) {
        if (logDebugMode) {
            Log.d(TAG, message);
        }
    }
}
