package com.welvetec.opendoor.core.callback;

/**
 * description: 任务状态回调。状态：1 扫描，3 连接，4 查找服务，5 发送，6 接收；错误码：0 无，1 失败，2 超时，4 断开连接
 */
public interface OpenDoorStateCallback {

    void onState(int state, int errorCode, String ssid, String errorMsg);
}
