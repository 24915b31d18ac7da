/*
 * Turns internal state reports for one standalone-card operation into a single
 * IStandaloneCardCallback acknowledgement. onState logs every state, and on a non-zero error code
 * picks the read, write or delete mapper from the bundle's operation to turn state and error code
 * into a QDAccessResult. That result goes through onHandleCardAck, the same entry used for direct
 * acks, so the AtomicBoolean guard lets only the first report reach the callback. The three
 * mappers share the timeout and disconnect mappings and differ in their fallback results; only the
 * read mapper treats a failure in state 1 as a missing Bluetooth permission.
 */
package com.welvetec.provider.opendoor.callback.adapter;

import com.welvetec.opendoor.core.callback.OpenDoorStateCallback;
import com.welvetec.provider.opendoor.Logdeal;
import com.welvetec.provider.opendoor.bean.QDAccessResult;
import com.welvetec.provider.opendoor.bundle.StandaloneCardBundle;
import com.welvetec.provider.opendoor.callback.IStandaloneCardCallback;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * description: 将内部状态回调转换为IStandaloneCardCallback的适配器
 */
public class StandaloneCardCallbackAdapter implements OpenDoorStateCallback, IStandaloneCardCallback{

    /**
     * Must not be null: onState calls bundle.getOperation() on every non-zero error code.
     */
    private StandaloneCardBundle bundle;
    private IStandaloneCardCallback callback;
    /**
     * One-shot guard shared by direct acks and the error path in onState.
     */
    private AtomicBoolean resultReported = new AtomicBoolean(false);

    /**
     * @param bundle : 执行单机卡操作的参数
     * @param callback : 结果回调
     */
    public StandaloneCardCallbackAdapter(StandaloneCardBundle bundle, IStandaloneCardCallback callback) {
        this.bundle = bundle;
        this.callback = callback;
    }

    @Override
    public void onHandleCardAck(int operation, QDAccessResult result, long cardNo) {
        // The first ack flips the flag and later ones are dropped, even when the callback is null.
        if(resultReported.compareAndSet(false, true)){
            if(callback != null){
                callback.onHandleCardAck(operation, result, cardNo);
            }
        }
    }

    @Override
    public void onState(int state, int errorCode, String ssid, String errorMsg) {
        Logdeal.D("StandaloneCardCallbackAdapter", String.format(Locale.US, "onState...state:%d, code:%d, ssid:%s, msg:%s",
                state, errorCode, ssid != null ? ssid : "NULL", errorMsg == null ? "NULL" : errorMsg));
        if(errorCode != 0){
            QDAccessResult results = null;
            // The builder only allows operations 1 to 3, so one branch always matches for built
            // bundles; any unmapped state leaves results null and nothing is reported.
            int operation = bundle.getOperation();
            if(operation == StandaloneCardBundle.OPERATION_READ_CARD_NO){
                results = readResult(state, errorCode, ssid);
            }else if(operation == StandaloneCardBundle.OPERATION_WRITE_CARD_NO){
                results = writeResult(state, errorCode, ssid);
            }else if(operation == StandaloneCardBundle.OPERATION_DELETE_CARD_NO){
                results = deleteResult(state, errorCode, ssid);
            }
            if(results != null){
                // Card number 0 is sent because no card was read on this error path.
                onHandleCardAck(operation, results, 0);
            }
        }
    }

    // 错误码：1 失败，2 超时，4 断开连接
    private QDAccessResult readResult(int state, int errorCode, String macAddress){
        QDAccessResult results = null;
        if(errorCode == 1){
            // Read is the only operation that maps a state-1 failure to a missing Bluetooth
            // permission.
            if(state == 1){
                results = QDAccessResult.ERROR_NO_BLUETOOTH_PERMISSION;
            }else if(state == 3){
                results = QDAccessResult.ERROR_CONNECT_BLE_FAILURE;
            }else if(state == 5){
                results = QDAccessResult.ERROR_WRITE_BLE_DATA_EXCEPTION;
            }else if(state == 6){
                results = QDAccessResult.ERROR_READ_BLE_DATA_EXCEPTION;
            }else{
                results = QDAccessResult.READ_CARD_FAIL;
            }
        }else if(errorCode == 2){
            if(state == 1){
                results = QDAccessResult.ERROR_NO_FIND_DEVICE;
            }else if(state == 3){
                results = QDAccessResult.ERROR_CONNECT_BLE_TIMEOUT;
            }else if(state == 4){
                results = QDAccessResult.ERROR_FIND_BLE_SERVICE_TIMEOUT;
            }else if(state == 5){
                results = QDAccessResult.ERROR_SEND_DATA_TIMEOUT;
            }else if(state == 6){
                results = QDAccessResult.ERROR_RECEIVE_DATA_TIMEOUT;
            }else{
                results = QDAccessResult.READ_CARD_RESULT_TIMEOUT;
            }
        }else if(errorCode == 4){
            // A disconnect gives the same result for every state.
            results = QDAccessResult.ERROR_DISCONNECT_DEVICE_FAILURE;
        }
        return results;
    }

    /**
     * Same timeout and disconnect mappings as readResult, but a failure in state 1 falls through
     * to WRITE_CARD_FAIL, and unlisted timeouts give WRITE_CARD_TIMEOUT; other error codes give
     * null.
     */
    private QDAccessResult writeResult(int state, int errorCode, String macAddress){
        QDAccessResult results = null;
        if(errorCode == 1){
            if(state == 3){
                results = QDAccessResult.ERROR_CONNECT_BLE_FAILURE;
            }else if(state == 5){
                results = QDAccessResult.ERROR_WRITE_BLE_DATA_EXCEPTION;
            }else if(state == 6){
                results = QDAccessResult.ERROR_READ_BLE_DATA_EXCEPTION;
            }else{
                results = QDAccessResult.WRITE_CARD_FAIL;
            }
        }else if(errorCode == 2){
            if(state == 1){
                results = QDAccessResult.ERROR_NO_FIND_DEVICE;
            }else if(state == 3){
                results = QDAccessResult.ERROR_CONNECT_BLE_TIMEOUT;
            }else if(state == 4){
                results = QDAccessResult.ERROR_FIND_BLE_SERVICE_TIMEOUT;
            }else if(state == 5){
                results = QDAccessResult.ERROR_SEND_DATA_TIMEOUT;
            }else if(state == 6){
                results = QDAccessResult.ERROR_RECEIVE_DATA_TIMEOUT;
            }else{
                results = QDAccessResult.WRITE_CARD_TIMEOUT;
            }
        }else if(errorCode == 4){
            results = QDAccessResult.ERROR_DISCONNECT_DEVICE_FAILURE;
        }
        return results;
    }

    /**
     * Same structure as writeResult, with DELETE_CARD_FAIL and DELETE_CARD_RESULT_TIMEOUT as the
     * fallbacks; e.g. code 1 in state 2 gives DELETE_CARD_FAIL.
     */
    private QDAccessResult deleteResult(int state, int errorCode, String macAddress){
        QDAccessResult results = null;
        if(errorCode == 1){
            if(state == 3){
                results = QDAccessResult.ERROR_CONNECT_BLE_FAILURE;
            }else if(state == 5){
                results = QDAccessResult.ERROR_WRITE_BLE_DATA_EXCEPTION;
            }else if(state == 6){
                results = QDAccessResult.ERROR_READ_BLE_DATA_EXCEPTION;
            }else{
                results = QDAccessResult.DELETE_CARD_FAIL;
            }
        }else if(errorCode == 2){
            if(state == 1){
                results = QDAccessResult.ERROR_NO_FIND_DEVICE;
            }else if(state == 3){
                results = QDAccessResult.ERROR_CONNECT_BLE_TIMEOUT;
            }else if(state == 4){
                results = QDAccessResult.ERROR_FIND_BLE_SERVICE_TIMEOUT;
            }else if(state == 5){
                results = QDAccessResult.ERROR_SEND_DATA_TIMEOUT;
            }else if(state == 6){
                results = QDAccessResult.ERROR_RECEIVE_DATA_TIMEOUT;
            }else{
                results = QDAccessResult.DELETE_CARD_RESULT_TIMEOUT;
            }
        }else if(errorCode == 4){
            results = QDAccessResult.ERROR_DISCONNECT_DEVICE_FAILURE;
        }
        return results;
    }

}
