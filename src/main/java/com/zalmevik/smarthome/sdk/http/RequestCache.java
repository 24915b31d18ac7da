package com.zalmevik.smarthome.sdk.http;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The request queue's cache: entries on disk under a directory, or in memory when there is none.
 * A maximum time out (ms, 0 and above) caps how long an entry stays fresh; -1 or less keeps the
 * times the server's cache headers give.
 */
public class RequestCache implements Cache {
    private final Cache diskCache;
    private final Map<String, Entry> memoryEntries = new HashMap<String, Entry>();
    private final int maxTimeOut;

    public RequestCache(File rootDirectory) {
        this(rootDirectory, -1);
    }

    public RequestCache(File rootDirectory, int maxTimeOut) {
        this.diskCache = rootDirectory == null ? null : new DiskBasedCache(rootDirectory);
        this.maxTimeOut = maxTimeOut;
    }

    @Override
    public synchronized Entry get(String key) {
        return diskCache != null ? diskCache.get(key) : memoryEntries.get(key);
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        if (maxTimeOut > -1) {
            long latest = System.currentTimeMillis() + maxTimeOut;
            entry.ttl = Math.min(entry.ttl, latest);
            entry.softTtl = Math.min(entry.softTtl, latest);
        }
        if (diskCache != null) {
            diskCache.put(key, entry);
        } else {
            memoryEntries.put(key, entry);
        }
    }

    @Override
    public synchronized void initialize() {
        if (diskCache != null) {
            diskCache.initialize();
        }
    }

    @Override
    public synchronized void invalidate(String key, boolean fullExpire) {
        if (diskCache != null) {
            diskCache.invalidate(key, fullExpire);
            return;
        }
        Entry entry = memoryEntries.get(key);
        if (entry != null) {
            entry.softTtl = 0;
            if (fullExpire) {
                entry.ttl = 0;
            }
        }
    }

    @Override
    public synchronized void remove(String key) {
        if (diskCache != null) {
            diskCache.remove(key);
        } else {
            memoryEntries.remove(key);
        }
    }

    @Override
    public synchronized void clear() {
        if (diskCache != null) {
            diskCache.clear();
        } else {
            memoryEntries.clear();
        }
    }
}
