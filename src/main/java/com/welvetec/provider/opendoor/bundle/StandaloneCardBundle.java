/*
 * Carries the parameters for one standalone-card operation (read, write or delete card numbers) on
 * a device identified by its MAC address. Instances come only from the nested builder, whose build
 * step checks the operation, MAC and card list before calling the private constructor. The getters
 * for end time and timeout normalise the stored values, so readers never see a negative end time
 * or a non-positive timeout. The cancel flag is the only field that can change after construction.
 */
package com.welvetec.provider.opendoor.bundle;

import android.text.TextUtils;

import java.util.List;

/**
 * description: 单机卡参数
 */
public class StandaloneCardBundle {
    /**
     * 30 * 1000 = 30000 ms; getTimeout returns this whenever the configured timeout is 0 or
     * negative.
     */
    private static final int DEFAULT_TIMEOUT = 30 * 1000;
    // 读取卡号
    public static final int OPERATION_READ_CARD_NO = 1;
    // 写入卡号
    public static final int OPERATION_WRITE_CARD_NO = 2;
    // 删除卡号
    public static final int OPERATION_DELETE_CARD_NO = 3;

    // 操作类型
    private final int mOperation;
    // 设备MAC地址
    private final String mac;
    // 要写入或删除的单机卡卡号
    private final List<Long> mCardNos;
    // 卡有效期结束时刻，小于0时按0处理
    private final long mEndTime;
    // 单个设备的指令超时时间（单位：毫秒），不大于0时使用默认值
    private final int mTimeout;
    // 该卡可写入的楼层
    private final List<Integer> mFloors;

    // 是否取消该命令
    private boolean mCanceled = false;

    /**
     * Private, so every instance has passed the builder's checks; the lists are stored as the same
     * references the caller passed in, so later edits to those lists show through the getters.
     */
    private StandaloneCardBundle(int operation, String mac, List<Long> cardNos, long endTime, int timeout, List<Integer> floors){
        mOperation = operation;
        this.mac = mac;
        mCardNos = cardNos;
        mEndTime = endTime;
        mTimeout = timeout;
        mFloors = floors;
    }

    public int getOperation(){
        return mOperation;
    }

    public String getMac() {
        return mac;
    }

    public List<Long> getCardNos() {
        return mCardNos;
    }

    public long getEndTime() {
        // The raw value is kept and only clamped on read, e.g. -5 is returned as 0 while 1000
        // stays 1000.
        return mEndTime < 0 ? 0 : mEndTime;
    }

    public int getTimeout() {
        // For example, a timeout of 0 or -1 gives 30000, while 5000 is returned unchanged.
        return mTimeout <= 0 ? DEFAULT_TIMEOUT : mTimeout;
    }

    public List<Integer> getFloors() {
        return mFloors;
    }

    /**
     * The only field writable after build; callers poll it through isCanceled.
     */
    public void setCanceled(boolean canceled){
        mCanceled = canceled;
    }

    public boolean isCanceled(){
        return mCanceled;
    }

    @Override
    public String toString() {
        // Prints the raw mEndTime and mTimeout rather than the normalised getter values, and
        // leaves out mFloors and mCanceled.
        return "StandaloneCardBundle{" +
                "mOperation=" + mOperation +
                ", mac='" + mac + '\'' +
                ", mCardNos=" + mCardNos +
                ", mEndTime=" + mEndTime +
                ", mTimeout=" + mTimeout +
                '}';
    }

    /**
     * Fields start at Java defaults, so operation is 0 and build throws unless setOperation is
     * given 1, 2 or 3.
     */
    public static class StandaloneCardBundleBuilder{
        private int mOperation;
        private String mac;
        private List<Long> mCardNos;
        private long mEndTime;
        private int mTimeout;
        private List<Integer> mFloors;

        public StandaloneCardBundleBuilder() {
        }

        public StandaloneCardBundleBuilder setOperation(int operation) {
            mOperation = operation;
            return this;
        }

        public StandaloneCardBundleBuilder setMac(String mac) {
            this.mac = mac;
            return this;
        }

        public StandaloneCardBundleBuilder setCardNos(List<Long> cardNos) {
            mCardNos = cardNos;
            return this;
        }

        public StandaloneCardBundleBuilder setEndTime(long endTime) {
            mEndTime = endTime;
            return this;
        }

        public StandaloneCardBundleBuilder setTimeout(int timeout) {
            mTimeout = timeout;
            return this;
        }

        public StandaloneCardBundleBuilder setFloors(List<Integer> floors) {
            mFloors = floors;
            return this;
        }

        /**
         * Checks run in order: operation range, then a non-empty MAC, then a non-null card list
         * for write and delete only, so a read may have null cardNos; each failure throws
         * NullPointerException naming the parameter, e.g. operation 4 fails at the first check;
         * endTime, timeout and floors are not checked here.
         */
        public StandaloneCardBundle build(){
            if (mOperation < OPERATION_READ_CARD_NO || mOperation > OPERATION_DELETE_CARD_NO) {
                throw new NullPointerException("No Set param <operation>");
            }
            // TextUtils.isEmpty is true for both null and a zero-length string.
            if (TextUtils.isEmpty(mac)) {
                throw new NullPointerException("No Set param <mac>");
            }
            if(mOperation != OPERATION_READ_CARD_NO){
                if (mCardNos == null) {
                    throw new NullPointerException("No Set param <cardNos>");
                }
            }
            return new StandaloneCardBundle(mOperation, mac, mCardNos, mEndTime, mTimeout, mFloors);
        }
    }

}
