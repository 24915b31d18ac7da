package com.welvetec.opendoor.core.params;

/**
 * description: 任务各阶段的时间（单位：毫秒）
 */
public class TaskParams {
    // 设备未给出查找时间时的扫描时间
    public int scanTimeout = 10000;
    // 连接设备
    public int connectTimeout = 10000;
    // 查找服务、发送、接收，每步
    public int stepTimeout = 5000;
}
