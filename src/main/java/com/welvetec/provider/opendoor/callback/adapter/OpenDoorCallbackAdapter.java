/*
 * Turns internal open-door state reports into a single IOpenDoorCallback result per instance.
 * onState logs every state, and any non-zero error code goes to resolveError, which maps the
 * connection type, error code and state to a QDAccessResult. resolveError reports through
 * onOpenDoorResult, the same entry used for direct results, so the AtomicBoolean guard lets only
 * the first result from either path reach the callback. For not-found timeouts, the scanned device
 * state picks a more specific result. Pass records are accepted and ignored.
 */
package com.welvetec.provider.opendoor.callback.adapter;

import com.welvetec.opendoor.core.callback.OpenDoorStateCallback;
import com.welvetec.provider.opendoor.Logdeal;
import com.welvetec.provider.opendoor.bean.BitFlags;
import com.welvetec.provider.opendoor.bean.DeviceConstants;
import com.welvetec.provider.opendoor.bean.QDAccessResult;
import com.welvetec.provider.opendoor.callback.IOpenDoorCallback;
import com.welvetec.provider.opendoor.callback.internal.DeviceOpenDoorCallback;
import com.welvetec.provider.utils.ProviderUtils;
import com.welvetec.qdaccess.QDPassRecordEntity;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * description: 将内部开门状态回调转换为IOpenDoorCallback的适配器
 */
public class OpenDoorCallbackAdapter implements OpenDoorStateCallback, DeviceOpenDoorCallback {

    private long timestamp;
    private int connectType;
    private IOpenDoorCallback callback;
    private BitFlags deviceState;
    /**
     * Shared by the direct-result and error paths; compareAndSet makes exactly one report win even
     * if both fire on different threads.
     */
    private AtomicBoolean resultReported = new AtomicBoolean(false);

    /**
     * @param timestamp : 本次开门任务的时间戳
     * @param connectType : 本次开门任务的设备连接方式
     * @param deviceState : 扫描到的设备状态
     * @param callback : 结果回调
     */
    public OpenDoorCallbackAdapter(long timestamp, int connectType, BitFlags deviceState, IOpenDoorCallback callback) {
        this.timestamp = timestamp;
        this.connectType = connectType;
        this.callback = callback;
        this.deviceState = deviceState;
    }

    @Override
    public void onOpenDoorResult(String ssid, int deviceType, QDAccessResult results) {
        // The first call flips false to true and any later result is dropped; with a null callback
        // the one-shot is still used up and nothing is delivered.
        if(resultReported.compareAndSet(false, true)){
            if(callback != null){
                // Only ssid and result are forwarded; deviceType is not passed on.
                callback.onOpenDoorResult(ssid, results);
            }
        }
    }

    @Override
    public void onState(int state, int errorCode, String ssid, String errorMsg) {
        Logdeal.D("OpenDoorCallbackAdapter", String.format(Locale.US, "onState...state:%d, code:%d, ssid:%s, msg:%s",
                state, errorCode, ssid != null ? ssid : "NULL", errorMsg == null ? "NULL" : errorMsg));
        // A code of 0 is only logged and never produces a result.
        if(errorCode != 0){
            resolveError(state, errorCode, ssid);
        }
    }

    // 连接方式：1 蓝牙，2 WiFi；错误码：1 失败，2 超时，4 断开连接
    private void resolveError(int state, int errorCode, String macAddress){
        // results stays null for unmapped combinations, such as Bluetooth failure in state 2,
        // error code 3 or a connect type other than 1 or 2; then nothing is reported and the
        // one-shot stays open for a later result.
        QDAccessResult results = null;

        // Example: connectType 1, errorCode 2, state 1, with deviceState saying an authorized
        // device is in range, gives ERROR_BLE_OPEN_DOOR_TIMEOUT instead of ERROR_NO_FIND_DEVICE.
        if(connectType == 1){
            if(errorCode == 1){
                if(state == 1){
                    results = QDAccessResult.ERROR_NO_BLUETOOTH_PERMISSION;
                }else if(state == 2){
                    // 该状态下不上报结果
                }else if(state == 3){
                    results = QDAccessResult.ERROR_CONNECT_BLE_FAILURE;
                }else if(state == 5){
                    results = QDAccessResult.ERROR_WRITE_BLE_DATA_EXCEPTION;
                }else if(state == 6){
                    results = QDAccessResult.ERROR_READ_BLE_DATA_EXCEPTION;
                }else{
                    results = QDAccessResult.ERROR_OPEN_DOOR_FAILURE;
                }
            }else if(errorCode == 2){
                if(state == 1){
                    results = QDAccessResult.ERROR_NO_FIND_DEVICE;
                    // Checked in this order: authorized in range, then authorized too far, then
                    // unauthorized seen; the first true one wins, and if none is true or
                    // deviceState is null the result stays ERROR_NO_FIND_DEVICE.
                    if(deviceState != null){
                        if(deviceState.isAuthorizedDeviceInRange()){
                            results = QDAccessResult.ERROR_BLE_OPEN_DOOR_TIMEOUT;
                        }else if(deviceState.isAuthorizedDeviceTooFar()){
                            results = QDAccessResult.ERROR_TOO_FAR_DEVICE;
                        }else if(deviceState.isUnauthorizedDeviceSeen()){
                            results = QDAccessResult.ERROR_NO_FIND_DEVICE_NOAUTHORIZE;
                        }
                    }
                }else if(state == 3){
                    results = QDAccessResult.ERROR_CONNECT_BLE_TIMEOUT;
                }else if(state == 4){
                    results = QDAccessResult.ERROR_FIND_BLE_SERVICE_TIMEOUT;
                }else if(state == 5){
                    results = QDAccessResult.ERROR_SEND_DATA_TIMEOUT;
                }else if(state == 6){
                    results = QDAccessResult.ERROR_RECEIVE_DATA_TIMEOUT;
                }else{
                    results = QDAccessResult.ERROR_BLE_OPEN_DOOR_TIMEOUT;
                }
            }else if(errorCode == 4){
                results = QDAccessResult.ERROR_DISCONNECT_DEVICE_FAILURE;
            }
        }else if(connectType == 2){
            // On WiFi a failure only separates state 3 from the rest, and a timeout separates
            // states 1 and 3; any other state gets the generic result.
            if(errorCode == 1){
                if(state == 3){
                    results = QDAccessResult.ERROR_CONNECT_WIFI_FAILURE;
                }else {
                    results = QDAccessResult.ERROR_OPEN_DOOR_FAILURE;
                }
            }else if(errorCode == 2){
                if(state == 1){
                    results = QDAccessResult.ERROR_NO_FIND_DEVICE;
                    if(deviceState != null){
                        if(deviceState.isAuthorizedDeviceInRange()){
                            results = QDAccessResult.ERROR_WIFI_OPENDOOR_TIMEOUT;
                        }else if(deviceState.isAuthorizedDeviceTooFar()){
                            results = QDAccessResult.ERROR_TOO_FAR_DEVICE;
                        }else if(deviceState.isUnauthorizedDeviceSeen()){
                            results = QDAccessResult.ERROR_NO_FIND_DEVICE_NOAUTHORIZE;
                        }
                    }
                }else if(state == 3){
                    results = QDAccessResult.ERROR_CONNECT_WIFI_TIMEOUT;
                }else{
                    results = QDAccessResult.ERROR_WIFI_OPENDOOR_TIMEOUT;
                }
            }else if(errorCode == 4){
                results = QDAccessResult.ERROR_DISCONNECT_DEVICE_FAILURE;
            }
        }
        if(results != null){
            // The raw address is used twice: converted by ProviderUtils.toMacAddress for the
            // report, and parsed for its protocol version, where V4 takes the device type from
            // ProviderUtils and any other version gives 0.
            onOpenDoorResult(ProviderUtils.toMacAddress(macAddress),
                    DeviceConstants.ProtocolVersion.parse(macAddress) == DeviceConstants.ProtocolVersion.V4
                            ? ProviderUtils.getDeviceType() : 0,
                    results);
        }
    }

    /**
     * Records are ignored; this adapter only reports open-door results.
     */
    @Override
    public void onPassRecords(String ssid, List<QDPassRecordEntity> records) {

    }
}
