package testutil;

import android.app.Activity;
import java.util.ArrayList;
import java.util.List;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginResult;

/** Joins a Cordova plugin to an activity as the plugin manager does, and records what it answers. */
public final class Plugins {
    private Plugins() { }

    public static <T extends CordovaPlugin> T init(T plugin, Activity activity) {
        plugin.privateInitialize(plugin.getClass().getSimpleName(), new CordovaInterfaceImpl(activity), null,
                new CordovaPreferences());
        return plugin;
    }

    /** A callback that keeps every result the plugin sends. */
    public static class Answers extends CallbackContext {
        public final List<PluginResult> results = new ArrayList<>();

        public Answers() {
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
            return last() != null && last().getStatus() == PluginResult.Status.OK.ordinal();
        }

        public String message() {
            return last() == null ? null : last().getStrMessage();
        }
    }
}
