package testutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A user on the smart-home screens: types, waits for the next screen or a toast. */
public final class Screens {
    private Screens() { }

    /** The next screen the activity starts (also from its worker threads); asserts which one it is. */
    public static Intent next(Activity from, Class<?> screen) throws InterruptedException {
        ShadowActivity shadow = shadowOf(from);
        Intent[] started = new Intent[1];
        SmartHome.waitFor(screen.getSimpleName(), () -> (started[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Starts the screen with the intent, as the system would. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static void waitForToast(String text) throws InterruptedException {
        SmartHome.waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }
}
