package com.torlerel.hisenseplus.home.smartutil;

/**
 * 值推送消息解析接口
 */
public interface IPullRespMsgParse {
    /**
     * parse common msg.
     * @param msg
     * @return
     */
    public boolean parseRespMsg(String msg);
    /**
     * parse dev msg.
     * @param msg
     * @return
     */
    public boolean parseContentMsg(String msg);
}
