/*
 * Stand-in for the easylink native LAN library (com.hismart.easylink.localjni): the callback by
 * which it reports a module found on (or gone from) the LAN.
 */
package com.hismart.easylink.localjni;

public interface DevCallBack {
    void devCb(String wifiId, boolean online);
}
