/*
 * Abstracts the exchange on one connected link so that a handler can drive it through these three
 * calls.
 */
package com.telvozo.access.ble;

import android.os.Handler;
import android.os.Message;

/**
 * 连接上门禁后的通讯：订阅应答、发送开门数据、处理应答
 */
interface BleLinkControl {
    void bindHandler(Handler handler);

    void sendData();

    void handleLinkMessage(Handler handler, Message msg);
}
