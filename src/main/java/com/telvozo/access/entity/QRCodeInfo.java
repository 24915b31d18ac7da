/*
 * Mutable carrier for a door id and a validity window. The setters store values as given, so
 * nothing here checks that start comes before end or that values fall on whole seconds.
 */
package com.telvozo.access.entity;

/**
 * 门禁二维码的内容：门禁编号和有效期（毫秒，精确到秒）
 */
public class QRCodeInfo {
    private String doorId;
    private long startDate;
    private long endDate;

    public String getDoorId() {
        return doorId;
    }

    public void setDoorId(String doorId) {
        this.doorId = doorId;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }
}
