package testutil;

import static org.junit.Assert.assertTrue;

import com.torlerel.hisenseplus.home.ionic.MyCordovaActivity;
import java.util.function.BooleanSupplier;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import standin.AppServer;

/**
 * The Cordova shell for each test (as a rule): MyCordovaActivity launched against the app server stand-in, after
 * its start-up update check, with the plugins that config.xml registers.
 */
public class Shell extends ExternalResource {
    public ActivityController<MyCordovaActivity> controller;
    public MyCordovaActivity activity;

    @Override
    protected void before() throws Throwable {
        AppServer.start();
        controller = Robolectric.buildActivity(MyCordovaActivity.class).setup();
        activity = controller.get();
        // the shell's own update check at start, which finds no release yet
        await(() -> ShadowLog.getLogsForTag("data").stream().anyMatch(l -> l.msg.startsWith("-------onSuccess")));
    }

    @Override
    protected void after() {
        activity.finish();
        controller.pause().stop().destroy();
    }

    /** The plugin registered under this service name, as the page's calls reach it. */
    @SuppressWarnings("unchecked")
    public <T extends CordovaPlugin> T plugin(String service) {
        return (T) ReflectionHelpers.<CordovaWebView>getField(activity, "appView").getPluginManager().getPlugin(service);
    }

    /** Runs the main looper until done holds (at most 20 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(10);
        }
        ShadowLooper.shadowMainLooper().idle();
    }
}
