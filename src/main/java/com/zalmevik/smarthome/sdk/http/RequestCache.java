package com.zalmevik.smarthome.sdk.http;

import com.android.volley.Cache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The request queue's cache, kept in memory: the queue builder gives it no directory (null).
 * A maximum time out (ms, 0 and above) caps how long an entry stays fresh; -1 or less keeps the
 * times the server's cache headers give.
 */
public class RequestCache implements Cache {
    private final Map<String, Entry> entries = new HashMap<String, Entry>();
    private final int maxTimeOut;

    public RequestCache(File rootDirectory) {
        this(rootDirectory, -1);
    }

    public RequestCache(File rootDirectory, int maxTimeOut) {
        this.maxTimeOut = maxTimeOut;
    }

    @Override
    public synchronized Entry get(String key) {
        return entries.get(key);
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        if (maxTimeOut > -1) {
            long latest = System.currentTimeMillis() + maxTimeOut;
            entry.ttl = Math.min(entry.ttl, latest);
            entry.softTtl = Math.min(entry.softTtl, latest);
        }
        entries.put(key, entry);
    }

    @Override
    public synchronized void initialize() {
    }

    @Override
    public synchronized void invalidate(String key, boolean fullExpire) {
        Entry entry = entries.get(key);
        if (entry != null) {
            entry.softTtl = 0;
            if (fullExpire) {
                entry.ttl = 0;
            }
        }
    }

    @Override
    public synchronized void remove(String key) {
        entries.remove(key);
    }

    @Override
    public synchronized void clear() {
        entries.clear();
    }
}
