package com.torlerel.hisenseplus.home.smartutil;

/**
 * 值推送 方法类
 */
public abstract class MsgObserver {
    /**
     * 更新消息内容
     * @param action
     * @param wifiId
     * @param msg
     */
    public abstract void update(String action, String wifiId, Object msg);
}
