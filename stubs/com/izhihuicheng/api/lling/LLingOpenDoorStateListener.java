/*
 * LLing door SDK (no registry serves it): the progress of an open. onOpenFaild codes: 2 the door refused the
 * key, 3 the key could not be read, 4 connecting failed, 5 no door of the keys found.
 */
package com.izhihuicheng.api.lling;

public interface LLingOpenDoorStateListener {
    void onConnectting(String key, String sn, int openType);

    void onRunning();

    void onFoundDevice(String key, String sn, int openType);

    void onOpenSuccess(String key, String sn, int openType);

    void onOpenFaild(int errCode, int openType, String key, String sn, String detail);
}
