/*
 * Shows a camera's live stream full-screen, using credentials taken from a CameraInfo intent extra
 * and copied into static fields. If the token, serial or verification code is empty, only the
 * no-video view is shown. Otherwise a loading dialog appears and a surface callback is registered;
 * the first surface creation initializes CloudOpenSDK, and its success callback calls startPlay.
 * Later surface destructions stop playback and record whether it was running, so a re-created
 * surface restarts only if it was. Init or playback failure hides the player and shows the
 * no-video view, while the sound choice in isSoundOpenStatus is reapplied on each successful play.
 */
package com.torlerel.hisenseplus.home.vedioActivity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlerel.hisenseplus.home.R;
import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.hikvision.cloud.sdk.core.CloudOpenSDKListener;
import com.hikvision.cloud.sdk.core.CloudVideoPlayer;
import com.hikvision.cloud.sdk.core.OnCommonCallBack;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 摄像头视频播放界面。
 */
public class VedioActivity extends AppCompatActivity {

    // 播放器相关。
    private CloudVideoPlayer mRealPlayer;               // 实时播放器
    private CloudVideoPlayer mTalkPlayer;               // 语音对讲播放器
    private String mDeviceSerial;
    private int mChannelNo;
    /**
     * True until the first surfaceCreated, which is the point that runs SDK init instead of
     * restarting playback.
     */
    private boolean isHolderFirstCreated = true;
    private boolean isSoundOpenStatus = true;// 开关声音，默认开启。
    /**
     * Set true on real-play success, and false on play failure or stop success.
     */
    private boolean isPlayOpenStatus = false;// 播放状态，默认停止。
    /**
     * Snapshot of isPlayOpenStatus taken when the surface is destroyed, used to decide whether a
     * re-created surface restarts playback.
     */
    private boolean isOldPlaying = false;

    // Android 相关。
    private LinearLayout mNoVideoView;                  // ‘无视频’图标。
    private RelativeLayout mPlayVideoView;              // 视频播放界面。
    private SurfaceView mSurfaceView;                   // 视频播放画面。
    private ProgressDialog mProgressDialog;             // 初始化过程中的'正在加载'。
    private ImageView mMuteBtn;                         // '开关声音'按钮。
    private ImageView mExitBtn;                         // 摄像头的关闭按钮。

    // 摄像头信息。
    public static String OAUTH_TOKEN = "YOUR_OAUTH_TOKEN";
    public static String DEVICE_SERIAL = "YOUR_DEVICE_SERIAL";
    /**
     * onCreate does not overwrite this, so the shown code plays channel 1.
     */
    public static int DEVICE_CHANNEL_NO = 1;    // 摄像机通道号
    public static String VERIFY_CODE = "YOUR_VERIFY_CODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("【视频监控】", "VedioActivity.onCreate: enter! ");
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why the window setup
        // comes first.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);   // 全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_vedio);

        // 获取摄像头信息。
        CameraInfo cameraInfo = (CameraInfo)getIntent().getSerializableExtra("cameraInfo");
        String area = cameraInfo.getArea();
        OAUTH_TOKEN = cameraInfo.getToken();
        DEVICE_SERIAL = cameraInfo.getFactorySn();
        VERIFY_CODE = cameraInfo.getVerificationCode();
        Log.d("【视频监控】", "VedioActivity.onCreate: " + "area = " + area);
        // The token and verification code are logged only as "***" or empty, while the area and
        // serial are logged as they are.
        Log.d("【视频监控】", "VedioActivity.onCreate: " + "OAUTH_TOKEN = " + (TextUtils.isEmpty(OAUTH_TOKEN) ? "" : "***"));
        Log.d("【视频监控】", "VedioActivity.onCreate: " + "DEVICE_SERIAL = " + DEVICE_SERIAL);
        Log.d("【视频监控】", "VedioActivity.onCreate: " + "VERIFY_CODE = " + (TextUtils.isEmpty(VERIFY_CODE) ? "" : "***"));

        // 获取视频播放控件和页面标题。
        mPlayVideoView = findViewById(R.id.play_video);
        mSurfaceView = findViewById(R.id.realplay_id_surface_v);
        TextView title = findViewById(R.id.title);

        // 点击关闭摄像头。
        ImageView mExitView = findViewById(R.id.exit_iv);
        // stopPlay does nothing while mRealPlayer is null, so exit, back and hang-up can all stop
        // then finish even before playback has begun.
        mExitView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                stopPlay();
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 返回按钮。
        ImageButton backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                stopPlay();
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 开关声音: 初始开启。
        mMuteBtn = findViewById(R.id.muteBtn);
        mMuteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // openOrCloseSound ignores clicks until startPlay has created the player.
                openOrCloseSound();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 视频播放中挂断: 关闭视频，返回界面。
        mExitBtn = findViewById(R.id.exitBtn);
        mExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                stopPlay();
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // 该图标，当视频资源不可用时显示(token、摄像头序列号、验证码为空，或初始化、播放失败)。
        mNoVideoView = findViewById(R.id.no_video);

        // TextUtils.isEmpty treats both null and "" as empty, so for example a null token leads to
        // the no-video branch, and the SDK is never initialized.
        if( !TextUtils.isEmpty(OAUTH_TOKEN) &&  !TextUtils.isEmpty(DEVICE_SERIAL) && !TextUtils.isEmpty(VERIFY_CODE)) {
            // 开始加载初始化过程中的'正在加载'。
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("正在加载视频，请稍候...");
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
            // initPlayer only registers the surface callback; SDK init and playback wait until the
            // surface exists, so startPlay always has a holder to bind.
            initPlayer();
        } else {
            // 显示'无视频'。
            mPlayVideoView.setVisibility(View.GONE);
            mNoVideoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 配置常量Config，并初始化 OpenSDK。
     */
    void initCloudOpenSDKConfig() {
        // 等于true,调试Log打印
        CloudOpenSDK.getInstance()
                .setLogDebugMode(true)
                .setDataCacheEncrypt(true, "YOUR_CACHE_ENCRYPT_KEY")
                .init(getApplication(), OAUTH_TOKEN, new OnCommonCallBack() {

                    @Override
                    public void onSuccess() {
                        Log.d("【视频监控】", "SDK初始化成功");
                        // Playback starts only after init succeeds; the first surfaceCreated does
                        // not call startPlay itself.
                        startPlay();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        Log.d("【视频监控】", "SDK初始化失败");
                        // On init failure the loading dialog is closed and the no-video view
                        // replaces the player.
                        mProgressDialog.dismiss();
                        mPlayVideoView.setVisibility(View.GONE);
                        mNoVideoView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 初始化视频播放器。
     * 1. 设置保持屏幕常亮。
     * 2. 往mSurfaceView上添加了一个回调函数。其中surfaceCreated、surfaceDestroyed中实现了停止播放和重新启动播放。
     *    第一次创建时初始化SDK，开始播放放在initCloudOpenSDKConfig的回调中。
     */
    private void initPlayer() {
        mSurfaceView.getHolder().setKeepScreenOn(true);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // On the first creation it returns right after init, so startPlay runs once, from
                // the init success callback.
                if (isHolderFirstCreated) {
                    isHolderFirstCreated = false;
                    initCloudOpenSDKConfig();
                    return;
                }

                // On a later creation, such as after the surface was destroyed, playback restarts
                // only if it was running at that moment.
                if (isOldPlaying) {
                    startPlay();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Captured before stopPlay, because stopping leads to onStopRealPlaySuccess, which
                // sets isPlayOpenStatus false.
                isOldPlaying = isPlayOpenStatus;
                stopPlay();
            }
        });
    }

    /**
     * 开始视频播放。
     * 1. 创建视频播放类:一个用于播放，一个用于语音对讲。
     * 2. 设置视频播放视图: 将mRealPlayer与mSurfaceView关联。
     * 3. 设置验证码: 分别给语音对讲和播放类设置验证码。
     * 4. 启动播放。
     * 5. 设置播放状态监控: 一旦播放出现问题，播放页面就显示'无视频'。
     */
    void startPlay() {

        // 为播放和语音通话各创建一个播放器对象。
        mDeviceSerial = DEVICE_SERIAL;
        mChannelNo = DEVICE_CHANNEL_NO;
        // Every call makes a new pair of players and replaces the references to the old pair.
        mRealPlayer = CloudOpenSDK.getInstance().createPlayer(mDeviceSerial, mChannelNo);
        // The holder is bound before startRealPlay, so the stream draws onto mSurfaceView.
        mRealPlayer.setSurfaceHolder(mSurfaceView.getHolder()); // 对象绑定视频播放画面
        // The second player uses the same serial and channel; stopPlay calls stopVoiceTalk on it.
        mTalkPlayer = CloudOpenSDK.getInstance().createPlayer(mDeviceSerial, mChannelNo);

        // 用验证码设置播放器。
        mRealPlayer.setPlayVerifyCode(VERIFY_CODE);
        mTalkPlayer.setPlayVerifyCode(VERIFY_CODE);

        // 真正开始视频播放。
        mRealPlayer.startRealPlay();

        // 设置视频播放监听。
        mRealPlayer.setOnRealPlayListener(new CloudOpenSDKListener.OnRealPlayListener() {
            @Override
            public void onRealPlaySuccess() {
                // 视频播放成功，加载页‘正在加载’消失，页面切换到视频播放页。
                mProgressDialog.dismiss();
                isPlayOpenStatus = true;
                // Applies the remembered sound choice to the new player; the icon changes only
                // when the SDK call returns true.
                if (isSoundOpenStatus) {
                    //打开声音
                    if (mRealPlayer.openSound()) {
                        mMuteBtn.setImageDrawable(getResources().getDrawable(R.drawable.sound));
                    }
                } else {
                    //关闭声音
                    if (mRealPlayer.closeSound()) {
                        mMuteBtn.setImageDrawable(getResources().getDrawable(R.drawable.mute));
                    }
                }

                // 设置挂断按钮状态: 打开。
                mExitBtn.setImageDrawable(getResources().getDrawable((R.drawable.exit)));
            }

            @Override
            public void onRealPlayFailed(int errorCode, String errorDesc, String warnMsgText, String mor) {
                // On failure the stream is stopped and the no-video view replaces the player, as
                // in an init failure.
                isPlayOpenStatus = false;
                stopPlay();
                mProgressDialog.dismiss();
                mPlayVideoView.setVisibility(View.GONE);
                mNoVideoView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
            }

            @Override
            public void onStopRealPlaySuccess() {
                // Clearing the flag here is what surfaceDestroyed captures into isOldPlaying.
                isPlayOpenStatus = false;
            }
        });

    }

    /**
     * 停止播放。
     * 在返回、关闭按钮，播放画面销毁时和视频播放失败时被调用。
     */
    private void stopPlay() {
        // startPlay creates both players together, so a non-null mRealPlayer means mTalkPlayer is
        // set as well.
        if (mRealPlayer != null) {
            mRealPlayer.closeSound();
            mRealPlayer.stopRealPlay();
            mTalkPlayer.stopVoiceTalk();
        }
    }

    /**
     * 开关声音。
     */
    private void openOrCloseSound() {
        // 播放器尚未创建时不处理。
        if (mRealPlayer == null) {
            return;
        }
        // The flag and icon change only when the SDK call returns true; for example, with sound on
        // and closeSound returning false, the flag stays true and the icon stays sound.
        if (isSoundOpenStatus) {
            //关闭声音
            if (mRealPlayer.closeSound()) {
                isSoundOpenStatus = false;
                mMuteBtn.setImageDrawable(getResources().getDrawable(R.drawable.mute));
            }
        } else {
            //打开声音
            if (mRealPlayer.openSound()) {
                isSoundOpenStatus = true;
                mMuteBtn.setImageDrawable(getResources().getDrawable(R.drawable.sound));
            }
        }

    }

}
