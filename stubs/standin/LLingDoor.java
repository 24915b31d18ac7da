/*
 * Stand-in for LLing BLE door controllers (devices): the doors in radio range, each with its serial number,
 * its signal strength and the keys it opens for. A link to a door weaker than -90 dBm cannot be made.
 */
package standin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class LLingDoor {
    private static final Map<String, LLingDoor> IN_RANGE = new ConcurrentHashMap<>();
    private final int rssi;
    private final Set<String> keys;

    private LLingDoor(int rssi, String... keys) {
        this.rssi = rssi;
        this.keys = new HashSet<>(Arrays.asList(keys));
    }

    /** Puts a door in range. */
    public static void place(String sn, int rssi, String... keys) {
        IN_RANGE.put(sn, new LLingDoor(rssi, keys));
    }

    public static LLingDoor find(String sn) {
        return IN_RANGE.get(sn);
    }

    public boolean connect() {
        return rssi >= -90;
    }

    public boolean open(String key) {
        return keys.contains(key);
    }
}
