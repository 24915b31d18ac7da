/*
 * Turns a StandaloneCardBundle into one request line and turns the door's answer into a single
 * onHandleCardAck. The operation read from the bundle chooses both the request format and the
 * failure result, and any operation code other than read or write is handled as a delete. Success
 * depends only on the first word being "OK".
 */
package com.welvetec.provider.component;

import android.text.TextUtils;

import com.welvetec.opendoor.core.DeviceHandler;
import com.welvetec.provider.opendoor.bean.QDAccessResult;
import com.welvetec.provider.opendoor.bundle.StandaloneCardBundle;
import com.welvetec.provider.opendoor.callback.IStandaloneCardCallback;

import java.nio.charset.StandardCharsets;

/**
 * description: 单机卡读写。请求 "READ"、"WRITE <卡号,…> <结束时刻> <楼层,…>" 或 "DELETE <卡号,…>"；
 * 成功应答 "OK"，读取时 "OK <卡号,…>"
 */
public class StandaloneCardHandler implements DeviceHandler {
    private final StandaloneCardBundle bundle;
    private final IStandaloneCardCallback callback;

    public StandaloneCardHandler(StandaloneCardBundle bundle, IStandaloneCardCallback callback) {
        this.bundle = bundle;
        this.callback = callback;
    }

    @Override
    public byte[] request() {
        String line;
        if (bundle.getOperation() == StandaloneCardBundle.OPERATION_READ_CARD_NO) {
            line = "READ";
        } else if (bundle.getOperation() == StandaloneCardBundle.OPERATION_WRITE_CARD_NO) {
            // For example, cards [11,22], end time 99 and floors [3,5] give "WRITE 11,22 99 3,5";
            // with null floors the trailing space is removed by trim below.
            line = "WRITE " + TextUtils.join(",", bundle.getCardNos()) + " " + bundle.getEndTime() + " "
                    + (bundle.getFloors() == null ? "" : TextUtils.join(",", bundle.getFloors()));
        } else {
            line = "DELETE " + TextUtils.join(",", bundle.getCardNos());
        }
        return line.trim().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * One ack per operation; a read acks the first card number the door keeps (0 when it keeps none).
     */
    @Override
    public void onResponse(String mac, byte[] response) {
        // An empty answer splits into one empty word, so it counts as not OK instead of failing.
        String[] words = new String(response, StandardCharsets.UTF_8).trim().split(" ");
        boolean ok = "OK".equals(words[0]);
        int operation = bundle.getOperation();
        if (operation == StandaloneCardBundle.OPERATION_READ_CARD_NO) {
            // For example, "OK 11,22" acks card 11, while "OK" alone or a failed read acks 0.
            long cardNo = ok && words.length > 1 ? Long.parseLong(words[1].split(",")[0]) : 0;
            callback.onHandleCardAck(operation, ok ? QDAccessResult.SUCCESS : QDAccessResult.READ_CARD_FAIL, cardNo);
        } else if (operation == StandaloneCardBundle.OPERATION_WRITE_CARD_NO) {
            callback.onHandleCardAck(operation, ok ? QDAccessResult.SUCCESS : QDAccessResult.WRITE_CARD_FAIL, 0);
        } else {
            callback.onHandleCardAck(operation, ok ? QDAccessResult.SUCCESS : QDAccessResult.DELETE_CARD_FAIL, 0);
        }
    }
}
