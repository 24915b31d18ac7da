/*
 * Puts a VideoView inside a 320×240 FrameLayout set as the activity's content. After
 * initVideoContext(true, true) and a main-looper idle, getVideoRenderer must return the child with
 * id item_video_view, its direct parent must be the VideoView, and it must fill the full 320×240.
 */
package com.zalmevik.live.plugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import com.torlerel.hisenseplus.home.R;
import org.boom.webrtc.sdk.VloudViewRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {

    @Test
    public void laysOutItsRendererAndTakesItsCalls() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        VideoView videoView = new VideoView(activity);
        root.addView(videoView, new FrameLayout.LayoutParams(320, 240));
        activity.setContentView(root);

        videoView.initVideoContext(true, true);
        // Idling runs the layout pass, so the renderer's width and height are set before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        VloudViewRenderer renderer = videoView.getVideoRenderer();
        assertSame(renderer, videoView.findViewById(R.id.item_video_view));
        assertSame(videoView, renderer.getParent());
        assertEquals(320, renderer.getWidth());
        assertEquals(240, renderer.getHeight());
        // Releases the renderer once the checks are done.
        videoView.release();
    }
}
