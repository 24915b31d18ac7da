/*
 * Drives the video screen under Robolectric by placing a CloudCamera with a serial, code and
 * token, opening VedioActivity with a matching or differing CameraInfo, and checking views and the
 * camera's open stream count. The open helper calls surfaceCreated on every callback registered on
 * the fake surface holder and then idles the main looper. Any playback that starts from that
 * callback has therefore run before the asserts. The cases are a matching code (one stream, sound
 * toggling, exit closing the stream), a code the camera does not accept, and a missing token and
 * code.
 */
package com.torlerel.hisenseplus.home.vedioActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import com.torlerel.hisenseplus.home.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import standin.CloudCamera;

@RunWith(RobolectricTestRunner.class)
public class VedioActivityTest {

    /** Starts the screen and, as the window would, creates its video surface. */
    private VedioActivity open(CameraInfo cameraInfo) {
        Intent intent = new Intent().putExtra("cameraInfo", cameraInfo);
        // setup() takes the activity through create, start and resume, but Robolectric never
        // creates the SurfaceView's surface, so the loop below fires surfaceCreated by hand.
        ActivityController<VedioActivity> controller = Robolectric.buildActivity(VedioActivity.class, intent).setup();
        SurfaceView surface = controller.get().findViewById(R.id.realplay_id_surface_v);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Runs whatever the surface callbacks posted to the main thread, so dialog and view states
        // are final when the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static int iconOf(VedioActivity activity, int id) {
        // Reads the resource id the drawable was built from, so the icon can be compared with an
        // R.drawable constant.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsTheCameraTogglesSoundAndHangsUp() {
        // This camera accepts only code "ABCDEF" with token "token-a" for serial D01234567; the
        // CameraInfo below matches all three.
        CloudCamera camera = CloudCamera.place("D01234567", "ABCDEF", "token-a", Color.BLUE);
        VedioActivity activity = open(new CameraInfo("客厅", "D01234567", "token-a", "ABCDEF"));

        assertEquals(1, camera.openStreams());
        // getLatestDialog is dereferenced, so the screen must have shown a dialog during start,
        // and it must be dismissed once playback is up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_video).getVisibility());
        assertEquals(R.drawable.sound, iconOf(activity, R.id.muteBtn));

        // Each click flips the icon, sound to mute and back again.
        activity.findViewById(R.id.muteBtn).performClick();
        assertEquals(R.drawable.mute, iconOf(activity, R.id.muteBtn));
        activity.findViewById(R.id.muteBtn).performClick();
        assertEquals(R.drawable.sound, iconOf(activity, R.id.muteBtn));

        // Exit both finishes the activity and closes the stream, taking the count from 1 to 0.
        activity.findViewById(R.id.exitBtn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, camera.openStreams());
    }

    @Test
    public void wrongVerificationCodeShowsTheNoVideoView() {
        CloudCamera camera = CloudCamera.place("D07654321", "ABCDEF", "token-b", Color.GREEN);
        // The code "FEDCBA" differs from the camera's "ABCDEF", so no stream opens and the
        // no-video view replaces the player.
        VedioActivity activity = open(new CameraInfo("门口", "D07654321", "token-b", "FEDCBA"));

        assertEquals(0, camera.openStreams());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.play_video).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_video).getVisibility());
    }

    @Test
    public void withoutTokenSerialAndCodeShowsTheNoVideoView() {
        // No camera is placed, and the token is null and the code empty.
        VedioActivity activity = open(new CameraInfo("客厅", "D01234567", null, ""));

        assertEquals(View.GONE, activity.findViewById(R.id.play_video).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_video).getVisibility());
    }
}
