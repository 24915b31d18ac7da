/*
 * Stand-in for the Hikvision cloud open SDK's player listeners (VedioActivity's live-play events).
 */
package com.hikvision.cloud.sdk.core;

public interface CloudOpenSDKListener {

    interface OnRealPlayListener {
        void onRealPlaySuccess();

        void onRealPlayFailed(int errorCode, String errorDesc, String warnMsgText, String mor);

        void onVideoSizeChanged(int width, int height);

        void onStopRealPlaySuccess();
    }
}
