/*
 * Stand-in for the WebRTC SDK's RendererCommon (a video renderer library that no registry serves):
 * the renderer events and scaling types VideoView uses.
 */
package org.boom.webrtc;

public class RendererCommon {

    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }
}
