/*
 * Stand-in for the Hikvision cloud open SDK's video player (the camera and its stream are not served):
 * startRealPlay opens a stream on the stand-in camera (standin.CloudCamera) when the account may watch
 * it and the verification code is right, then draws the camera's picture into the SurfaceHolder about
 * 25 times a second; else it reports the failure. Results come on the main thread. It sends no sound.
 */
package com.hikvision.cloud.sdk.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import standin.CloudCamera;

public class CloudVideoPlayer {
    public static final int ERROR_DEVICE_NOT_AVAILABLE = 1;
    public static final int ERROR_VERIFY_CODE = 2;
    private static final int FRAME_MILLIS = 40;
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String token;
    private final String deviceSerial;
    private final int channelNo;
    private SurfaceHolder surfaceHolder;
    private String verifyCode;
    private CloudOpenSDKListener.OnRealPlayListener realPlayListener;
    private CloudCamera camera;
    private long frames;

    private final Runnable drawFrame = new Runnable() {
        @Override
        public void run() {
            Canvas canvas = surfaceHolder == null ? null : surfaceHolder.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(camera.colour());
                Paint text = new Paint();
                text.setColor(Color.WHITE);
                text.setTextSize(32);
                canvas.drawText(deviceSerial + " #" + channelNo + "  " + frames, 16, 48, text);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
            frames++;
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    public CloudVideoPlayer(String token, String deviceSerial, int channelNo) {
        this.token = token;
        this.deviceSerial = deviceSerial;
        this.channelNo = channelNo;
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    public void setPlayVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setOnRealPlayListener(CloudOpenSDKListener.OnRealPlayListener realPlayListener) {
        this.realPlayListener = realPlayListener;
    }

    public void startRealPlay() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (camera != null) {
                    return;
                }
                CloudCamera found = CloudCamera.find(deviceSerial);
                if (found == null || !found.mayWatch(token)) {
                    failed(ERROR_DEVICE_NOT_AVAILABLE, "device not available: " + deviceSerial);
                } else if (!found.verify(verifyCode)) {
                    failed(ERROR_VERIFY_CODE, "verification code wrong");
                } else {
                    camera = found;
                    camera.openStream();
                    handler.post(drawFrame);
                    if (realPlayListener != null) {
                        realPlayListener.onVideoSizeChanged(VIDEO_WIDTH, VIDEO_HEIGHT);
                        realPlayListener.onRealPlaySuccess();
                    }
                }
            }
        });
    }

    public void stopRealPlay() {
        if (camera == null) {
            return;
        }
        handler.removeCallbacks(drawFrame);
        camera.closeStream();
        camera = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (realPlayListener != null) {
                    realPlayListener.onStopRealPlaySuccess();
                }
            }
        });
    }

    /** Stops the voice talk; this player never starts one, so there is none to stop. */
    public boolean stopVoiceTalk() {
        return false;
    }

    /** Only a playing stream has sound to switch; the stand-in camera sends none. */
    public boolean openSound() {
        return camera != null;
    }

    public boolean closeSound() {
        return camera != null;
    }

    private void failed(int errorCode, String errorDesc) {
        if (realPlayListener != null) {
            realPlayListener.onRealPlayFailed(errorCode, errorDesc, errorDesc, null);
        }
    }
}
