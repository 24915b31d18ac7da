/*
 * Collects what a Cordova plugin sends back, so tests can read its last answer.
 */
package testutil;

import java.util.ArrayList;
import java.util.List;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

/** Records what a Cordova plugin answers. */
public final class Plugins {
    private Plugins() { }

    /** A callback that keeps every result the plugin sends. */
    public static class Answers extends CallbackContext {
        public final List<PluginResult> results = new ArrayList<>();

        public Answers() {
            // The callback id is "test" and no web view is given, so results only accumulate in
            // this object.
            super("test", null);
        }

        @Override
        public synchronized void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        public PluginResult last() {
            return results.isEmpty() ? null : results.get(results.size() - 1);
        }

        public boolean ok() {
            // getStatus returns an int, so it is compared with OK's ordinal; with no result yet,
            // ok is false and message is null.
            return last() != null && last().getStatus() == PluginResult.Status.OK.ordinal();
        }

        public String message() {
            return last() == null ? null : last().getStrMessage();
        }
    }
}
