package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.google.gson.Gson;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.time.Duration;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.AnalyticsCollector;
import standin.AppServer;
import standin.CloudCamera;
import standin.PayServer;
import standin.SmartHomeCloud;

/**
 * The README's start command, not a test: {@code mvn -B -q test -Dtest=StartApp} with, optionally,
 * -Dapp.uri=URI (a VIEW intent, e.g. a share link), -Dapp.broadcast=ACTION (a local broadcast as the web
 * layer sends it), -Dapp.extras=JSON (the extras of the broadcast, else of the starting intent; objects
 * become Bundles), -Dapp.seconds=N (5), -Dapp.png=FILE (target/app-screen.png), -Dapp.permissions=grant|refuse
 * (the answer to the app's permission requests, grant) and -Dapp.release=1|2 (the app server stand-in then
 * offers a newer version, updateType 1 forced or 2 prompted), -Dapp.activity=CLASS (that activity of the app
 * instead; an extras object whose "@class" names an app class becomes that object, put as a Serializable).
 * It starts the stand-ins, has Robolectric launch the activity that the manifest gives for the intent
 * (MAIN/LAUNCHER without a URI), follows the app's own screens that it opens, then prints the texts the
 * screen shows and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /** The stand-in camera that the README's camera example plays. */
    private static final String CAMERA_SERIAL = "C20261218";
    private static final String CAMERA_VERIFY_CODE = "QWERTY";
    private static final String CAMERA_TOKEN = "standin-camera-token";
    private int toastsSeen;

    @Test
    public void start() throws Exception {
        AppServer.start();
        AppServer.addCommunity("370102001", "https://portal.example/neighbourhood/index.html");
        PayServer.start();
        SmartHomeCloud.start();
        AnalyticsCollector.start();
        CloudCamera camera = CloudCamera.place(CAMERA_SERIAL, CAMERA_VERIFY_CODE, CAMERA_TOKEN, Color.rgb(0x2E, 0x7D, 0x32));
        // a normal permission of the manifest, which Android grants at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String release = System.getProperty("app.release", "");
        if (!release.isEmpty()) {
            int installed = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionCode;
            AppServer.publish(installed + 1, "2.0.0", "修复已知问题，优化使用体验。", Integer.parseInt(release), 0,
                    "stand-in package".getBytes("UTF-8"));
        }

        String uri = System.getProperty("app.uri", "");
        String activity = System.getProperty("app.activity", "");
        Intent intent = !activity.isEmpty() ? new Intent().setClassName(RuntimeEnvironment.getApplication(), activity)
                : uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = pm.queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no activity of the app takes " + intent);
        }
        intent.setClassName(intent.getPackage(), found.get(0).activityInfo.name);
        String broadcast = System.getProperty("app.broadcast", "");
        Bundle extras = bundle(new JSONObject(System.getProperty("app.extras", "{}")));
        if (broadcast.isEmpty()) {
            intent.putExtras(extras);
        }
        System.out.println("start: " + intent);
        Activity screen = launch(intent);
        if (!broadcast.isEmpty()) {
            System.out.println("broadcast: " + broadcast + " " + extras);
            LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent(broadcast).putExtras(extras));
        }

        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("app.seconds", "5"));
        while (System.currentTimeMillis() < end) {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(20));
            printNewToasts();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(screen.getPackageName())) {
                screen = launch(next);
            } else if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                answerPermissions(screen, "grant".equals(System.getProperty("app.permissions", "grant")));
            } else if (next != null) {
                System.out.println("handed to the system: " + next + " " + next.getExtras());
            }
            Thread.sleep(20);
        }
        printNewToasts();

        if (camera.openStreams() > 0) {
            System.out.println("stand-in camera " + CAMERA_SERIAL + ": " + camera.openStreams() + " live stream(s) open");
        }
        System.out.println("screen: " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        writePng(screen, new File(System.getProperty("app.png", "target/app-screen.png")));
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("opens: " + intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        createSurfaces(screen.getWindow().getDecorView());
        return screen;
    }

    /** The window gives each shown SurfaceView its surface once the screen is laid out. */
    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView && view.isShown()) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The system's permission screen: the person grants or refuses what the app asks. */
    private static void answerPermissions(Activity screen, boolean grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        System.out.println((grant ? "grants: " : "refuses: ") + String.join(", ", asked.requestedPermissions));
        int[] results = new int[asked.requestedPermissions.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    private void printNewToasts() {
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof WebView) {
            System.out.println("  [web view, last loaded] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof SurfaceView) {
            System.out.println("  [video surface]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println("  (" + ((TextView) view).getHint() + ")");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /** The activity's window with its showing dialogs drawn over it, centred, as the screen shows them. */
    private static void writePng(Activity screen, File file) throws Exception {
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                canvas.drawColor(0x99000000);
                canvas.save();
                canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }

    /**
     * JSON to extras as the web layer's broadcaster sends them: objects become Bundles, or, when "@class" names
     * a class of the app, that object (read as the app reads JSON, with Gson), put as a Serializable.
     */
    private static Bundle bundle(JSONObject json) throws Exception {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject && ((JSONObject) value).has("@class")) {
                Class<?> type = Class.forName((String) ((JSONObject) value).remove("@class"));
                bundle.putSerializable(key, (Serializable) new Gson().fromJson(value.toString(), type));
            } else if (value instanceof JSONObject) {
                bundle.putBundle(key, bundle((JSONObject) value));
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }
}
