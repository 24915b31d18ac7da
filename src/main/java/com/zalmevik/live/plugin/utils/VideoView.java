/*
 * Wraps a renderer view inflated from the video_item layout so callers can configure it and reach
 * it. Both constructors inflate the layout and look up the renderer child. initVideoContext,
 * getVideoRenderer and release all work on that one child, so initVideoContext should run before
 * frames are expected.
 */
package com.zalmevik.live.plugin.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.torlerel.hisenseplus.home.R;

import org.boom.webrtc.RendererCommon;
import org.boom.webrtc.sdk.VloudViewRenderer;

public class VideoView extends FrameLayout{

    VloudViewRenderer itemVideoView;

    public VideoView(Context context) {
        super(context);
        initView();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Releases only the inner renderer; the inflated layout stays attached to this frame.
     */
    public void release() {
        itemVideoView.release();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.video_item, this);

        itemVideoView = findViewById(R.id.item_video_view);
    }

    /**
     * 初始化VideoContext
     */
    public void initVideoContext(boolean useOpenGlView, boolean mirrorVideo) {
        // Registers render events: the first rendered frame is only logged, and resolution changes
        // are ignored.
        itemVideoView.init(new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
                Log.d("Debug", "VideoItemView.onFirstFrameRendered(): [] ");
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {

            }
        });
        // Frames are scaled with aspect fit. The two flags pass straight through to media-overlay
        // ordering and mirroring.
        RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        itemVideoView.setScalingType(scalingType);
        itemVideoView.setZOrderMediaOverlay(useOpenGlView);
        itemVideoView.setMirror(mirrorVideo);
        // Requests a layout pass after the renderer settings have changed.
        itemVideoView.requestLayout();
    }

    public VloudViewRenderer getVideoRenderer() {
        return itemVideoView;
    }


}
