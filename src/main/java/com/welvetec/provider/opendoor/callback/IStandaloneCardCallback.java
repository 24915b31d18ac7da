package com.welvetec.provider.opendoor.callback;

import com.welvetec.provider.opendoor.bean.QDAccessResult;

/**
 * description: 单机卡读写处理结果回调接口
 */
public interface IStandaloneCardCallback {

    /**
     * description: 返回操作结果
     *
     * @param operation : 操作类型
     * @param result : 操作结果
     * @param cardNo : 读取的卡号
     */
    void onHandleCardAck(int operation,QDAccessResult result, long cardNo);
}
