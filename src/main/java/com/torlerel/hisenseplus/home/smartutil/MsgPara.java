/*
 * Carries one pushed message's action, wifi id, device id, text and integer extras in public
 * fields.
 */
package com.torlerel.hisenseplus.home.smartutil;

/**
 * 值推送参数类
 */
public class MsgPara {
    public MsgPara(){

    }

    /**
     * Leaves statusVer and devSeq at 0; use the seven-argument constructor when those values are
     * known.
     */
    public MsgPara(String action,String wifiid,String deviceid,String str,int extpara){
        this.action = action;
        this.wifiId = wifiid;
        this.deviceId = deviceid;
        this.str = str;
        this.extPara = extpara;
    }
    public MsgPara(String action,String wifiid,String deviceid,String str,int statusver, int devseq,int extpara){
        this.action = action;
        this.wifiId = wifiid;
        this.deviceId = deviceid;
        this.str = str;
        this.statusVer = statusver;
        this.devSeq = devseq;
        this.extPara = extpara;
    }
    /**
     * 几个参数
     */
    public String action;
    public String wifiId;
    public String deviceId;
    public int statusVer;
    public int devSeq;

    /**
     * Every constructor sets this field; the no-argument constructor leaves it and every other
     * field at its default.
     */
    public int extPara;

    public String str;
}
