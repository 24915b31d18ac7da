/*
 * Carries one app menu entry as four text fields and an int flag, with getters, setters and a
 * toString that prints them all. It implements Serializable, so an instance can go through Java
 * object serialization, and its setters accept any value, null included, without checks.
 */
package com.torlerel.hisenseplus.home.model;

import java.io.Serializable;

public class APPMenuModel implements Serializable {
//    APP_NAME	APP名称
//    APP_URL	APP地址
//    PIC_URL	图片地址
    private String APP_CODE;
    private String APP_NAME;
    private String APP_URL;
    /**
     * As a primitive int, DISPLAY_FLAG reads 0 when never set, so a missing flag and an explicit 0
     * look the same.
     */
    private int DISPLAY_FLAG; //0/空：不展示，1：展示
    private String PIC_URL;

    public String getAPP_CODE() {
        return APP_CODE;
    }

    public void setAPP_CODE(String APP_CODE) {
        this.APP_CODE = APP_CODE;
    }

    public String getAPP_NAME() {
        return APP_NAME;
    }

    public void setAPP_NAME(String APP_NAME) {
        this.APP_NAME = APP_NAME;
    }

    public String getAPP_URL() {
        return APP_URL;
    }

    public void setAPP_URL(String APP_URL) {
        this.APP_URL = APP_URL;
    }

    public int getDISPLAY_FLAG() {
        return DISPLAY_FLAG;
    }

    public void setDISPLAY_FLAG(int DISPLAY_FLAG) {
        this.DISPLAY_FLAG = DISPLAY_FLAG;
    }

    public String getPIC_URL() {
        return PIC_URL;
    }

    public void setPIC_URL(String PIC_URL) {
        this.PIC_URL = PIC_URL;
    }

    @Override
    public String toString() {
        // Null text fields print as the word null, e.g. APP_CODE='null'.
        return "APPMenuModel{" +
                "APP_CODE='" + APP_CODE + '\'' +
                ", APP_NAME='" + APP_NAME + '\'' +
                ", APP_URL='" + APP_URL + '\'' +
                ", DISPLAY_FLAG=" + DISPLAY_FLAG +
                ", PIC_URL='" + PIC_URL + '\'' +
                '}';
    }
}
