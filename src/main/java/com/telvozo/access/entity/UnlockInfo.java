/*
 * Keeps one unlock attempt's inputs and findings on a single mutable object that the steps fill in
 * turn. useType has no setter and nothing here assigns it, so it reads 0. cardId also starts at 0,
 * and the frame encoder returns null for that value.
 */
package com.telvozo.access.entity;

import java.util.List;

/**
 * 一次开门的信息：卡号（86 加手机号）、用途（0 开门）、待匹配的门禁、找到的门禁和选中的门禁
 */
public class UnlockInfo {
    private long cardId;
    private int useType;
    private List<DeviceInfo> rightDevices;
    private List<TelvozoGateInfo> telvozoGateInfos;
    /**
     * If binding completes while an unlock runs, the service connection connects to this gate's
     * address; null means no gate has been chosen yet, and then nothing is connected.
     */
    private TelvozoGateInfo gateInfo;
    private boolean unlock;

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public int getUseType() {
        return useType;
    }

    public List<DeviceInfo> getRightDevices() {
        return rightDevices;
    }

    public void setRightDevices(List<DeviceInfo> rightDevices) {
        this.rightDevices = rightDevices;
    }

    public List<TelvozoGateInfo> getTelvozoGateInfos() {
        return telvozoGateInfos;
    }

    public void setTelvozoGateInfos(List<TelvozoGateInfo> telvozoGateInfos) {
        this.telvozoGateInfos = telvozoGateInfos;
    }

    public TelvozoGateInfo getGateInfo() {
        return gateInfo;
    }

    public void setGateInfo(TelvozoGateInfo gateInfo) {
        this.gateInfo = gateInfo;
    }

    public boolean isUnlock() {
        return unlock;
    }

    public void setUnlock(boolean unlock) {
        this.unlock = unlock;
    }
}
