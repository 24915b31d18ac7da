/*
 * Stand-in for the WebRTC SDK's VloudViewRenderer (a video renderer): a plain SurfaceView that keeps
 * the settings VideoView gives it and renders no frames.
 */
package org.boom.webrtc.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.boom.webrtc.RendererCommon;

public class VloudViewRenderer extends SurfaceView {
    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mirror;

    public VloudViewRenderer(Context context) {
        super(context);
    }

    public VloudViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
        requestLayout();
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void release() {
        rendererEvents = null;
    }
}
