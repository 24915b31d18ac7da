/*
 * Lists the results of door and card operations, each with a Chinese message meant for display.
 */
package com.welvetec.provider.opendoor.bean;

/**
 * description: 开门、单机卡操作的结果
 */
public enum QDAccessResult {
    SUCCESS("成功"),
    ERROR_NO_BLUETOOTH_PERMISSION("蓝牙不可用或没有蓝牙权限"),
    ERROR_CONNECT_BLE_FAILURE("蓝牙连接失败"),
    ERROR_WRITE_BLE_DATA_EXCEPTION("蓝牙写数据异常"),
    ERROR_READ_BLE_DATA_EXCEPTION("蓝牙读数据异常"),
    ERROR_OPEN_DOOR_FAILURE("开门失败"),
    ERROR_NO_FIND_DEVICE("未找到设备"),
    ERROR_BLE_OPEN_DOOR_TIMEOUT("蓝牙开门超时"),
    ERROR_TOO_FAR_DEVICE("距离设备太远"),
    ERROR_NO_FIND_DEVICE_NOAUTHORIZE("附近没有已授权的设备"),
    ERROR_CONNECT_BLE_TIMEOUT("蓝牙连接超时"),
    ERROR_FIND_BLE_SERVICE_TIMEOUT("查找蓝牙服务超时"),
    ERROR_SEND_DATA_TIMEOUT("发送数据超时"),
    ERROR_RECEIVE_DATA_TIMEOUT("接收数据超时"),
    ERROR_DISCONNECT_DEVICE_FAILURE("设备连接已断开"),
    ERROR_CONNECT_WIFI_FAILURE("WiFi连接失败"),
    ERROR_WIFI_OPENDOOR_TIMEOUT("WiFi开门超时"),
    ERROR_CONNECT_WIFI_TIMEOUT("WiFi连接超时"),
    READ_CARD_FAIL("读取卡号失败"),
    READ_CARD_RESULT_TIMEOUT("读取卡号超时"),
    WRITE_CARD_FAIL("写入卡号失败"),
    WRITE_CARD_TIMEOUT("写入卡号超时"),
    DELETE_CARD_FAIL("删除卡号失败"),
    DELETE_CARD_RESULT_TIMEOUT("删除卡号超时");

    /**
     * This is the message text passed to the constructor, and getErrMsg returns it.
     */
    private final String errMsg;

    QDAccessResult(String errMsg) {
        this.errMsg = errMsg;
    }

    /**
     * Only SUCCESS counts; every other value, including the card failures, returns false.
     */
    public boolean isSuccess() {
        return this == SUCCESS;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
