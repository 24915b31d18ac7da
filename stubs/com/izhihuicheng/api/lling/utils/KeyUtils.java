/*
 * LLing door SDK (no registry serves it): fields of a decoded door key. A decoded key is a JSON object; a V3 key
 * holds SN (serial number), MD (seconds valid), ED (end-date format) and, for V5 doors, PC (pile number).
 */
package com.izhihuicheng.api.lling.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyUtils {
    private static final KeyUtils INSTANCE = new KeyUtils();

    public static KeyUtils getInstance() {
        return INSTANCE;
    }

    public static boolean isValidKey(String decoded) {
        return holds(decoded, "SN", "MD", "ED");
    }

    static boolean holds(String decoded, String... names) {
        try {
            JSONObject fields = new JSONObject(decoded);
            for (String name : names) {
                if (!fields.has(name)) {
                    return false;
                }
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public String getString(String decoded, String name) throws JSONException {
        return new JSONObject(decoded).getString(name);
    }

    public long getLong(String decoded, String name) throws JSONException {
        return new JSONObject(decoded).getLong(name);
    }

    public int getInt(String decoded, String name) throws JSONException {
        return new JSONObject(decoded).getInt(name);
    }
}
