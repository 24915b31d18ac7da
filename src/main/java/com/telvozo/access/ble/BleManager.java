/*
 * Owns the two handlers that one access instance uses; the event handler is built on the main
 * looper, so its work runs on the UI thread.
 */
package com.telvozo.access.ble;

import android.os.Handler;
import android.os.Looper;

/**
 * 开门事件（BleEventHandler，主线程）和连接消息（BleLinkHandler）的 Handler
 */
final class BleManager {
    static final String TAG = "BleManager";
    final BluetoothAccess access;
    final BleEventHandler handler;
    private final BleLinkHandler linkHandler;

    BleManager(BluetoothAccess access) {
        this.access = access;
        this.handler = new BleEventHandler(this, Looper.getMainLooper());
        this.linkHandler = new BleLinkHandler(this);
    }

    Handler getHandler() {
        return handler;
    }

    Handler getLinkHandler() {
        return linkHandler;
    }

    /**
     * Removes every pending message and posted runnable from both handlers, such as a queued
     * timeout, so nothing already queued fires after release.
     */
    void release() {
        handler.removeCallbacksAndMessages(null);
        linkHandler.removeCallbacksAndMessages(null);
    }
}
