/*
 * Holds one banner or content record in which every field is a String, including times, prices,
 * flags and the sort number, so nothing is parsed, checked or defaulted here and unset fields stay
 * null. Each accessor reads or writes a single field, and none depends on another. Unlike
 * APPMenuModel it has no toString and is not Serializable, so printing an instance gives Object's
 * default class-and-hash text.
 */
package com.torlerel.hisenseplus.home.model;

public class BannerModel {
//    OWNER	发布人
//    CONTENT	内容
//    END_TIME	失效时间
//    TITLE	  活动标题
//    START_TIME	生效时间
//    PIC_URL	图片地址
//    TOTAL_PRICE	里程
//    AREA_NAME	发布范围
//    TYPE_NAME	类型
//    APPROVAL_TIME	审核时间
//    UUID	唯一标识
//    DEPT_CODE   部门编码（修改、删除、发布、初审使用）
//    AREA_CODE   区域代码（修改、删除、发布、初审使用）
//    TYPE_CODE   消息类型代码
//    FORWARD_FLAG  发布标记(0，未发布，1，已发布)
//    PRICE  	里程
//    CITY_CODE	城市代码
//    APPROVAL_STATUS	审核状态 03：审核中
//    CLODE_FLAG	业主端关闭按钮标志
//    FORWARD_NAME	我发布的
//    ADVERT_SORT_NO	可变更顺序编号
    //    APPROVAL_RENAME	修改人昵称
    //    APPROVAL_RESULT	驳回理由
    //    APPROVAL_STNAME	状态
    //
    //    TYPE_CODE   消息类型代码
    //    ACTI	活动
    //    ARTL	动态
    //    FUND	基金
    //
    //    CONTENT_TYPE_FLAG	混合类型标记
    //    1文本
    //    2图片
    //    3语音
    //    4地图
    private String UUID;
    /**
     * The department and area codes are plain text, and nothing checks that they belong together;
     * setting one never changes the other.
     */
    private String DEPT_CODE;
    private String AREA_CODE;
    /**
     * Matching a type means comparing this code as text, so case and exact spelling count.
     */
    private String TYPE_CODE;
    private String OWNER;
    private String TITLE;
    private String CONTENT;
    private String PIC_URL;
    /**
     * Both times are raw strings; comparing them as text gives time order only when the source
     * uses one fixed-width format, so otherwise parse them before comparing.
     */
    private String START_TIME;
    private String END_TIME;
    /**
     * TOTAL_PRICE and PRICE are text, so any arithmetic needs parsing by the caller, which must
     * handle null or non-numeric values.
     */
    private String TOTAL_PRICE;
    private String AREA_NAME;
    private String TYPE_NAME;
    private String APPROVAL_TIME;
    /**
     * Status is compared as text, so "03" and "3" are different values.
     */
    private String APPROVAL_STATUS;
    private String APPROVAL_RESULT;
    private String APPROVAL_RENAME;
    private String APPROVAL_STNAME;
    /**
     * Flags are kept as strings, so checks need string equality, e.g.
     * "1".equals(getFORWARD_FLAG()), which also returns false rather than throwing when the flag
     * is null.
     */
    private String FORWARD_FLAG;
    private String CLODE_FLAG;
    private String CLODE_NAME;
    private String FORWARD_NAME;
    /**
     * The sort number is text, so sorting on it directly is lexical: "10" comes before "9" unless
     * callers convert to numbers first.
     */
    private String ADVERT_SORT_NO;
    private String PRICE;
    private String CITY_CODE;

    /**
     * These accessors sit above the field they use; Java lets a class declare fields anywhere in
     * its body, so the order has no effect.
     */
    public String getCONTENT_TYPE_FLAG() {
        return CONTENT_TYPE_FLAG;
    }

    public void setCONTENT_TYPE_FLAG(String CONTENT_TYPE_FLAG) {
        this.CONTENT_TYPE_FLAG = CONTENT_TYPE_FLAG;
    }

    /**
     * Starts as null, like every String field here, until setCONTENT_TYPE_FLAG runs.
     */
    private String CONTENT_TYPE_FLAG;


    public String getFORWARD_NAME() {
        return FORWARD_NAME;
    }

    public void setFORWARD_NAME(String FORWARD_NAME) {
        this.FORWARD_NAME = FORWARD_NAME;
    }

    public String getADVERT_SORT_NO() {
        return ADVERT_SORT_NO;
    }

    public void setADVERT_SORT_NO(String ADVERT_SORT_NO) {
        this.ADVERT_SORT_NO = ADVERT_SORT_NO;
    }

    /**
     * Same layout as CONTENT_TYPE_FLAG: FORWARD_URL's accessors come before its declaration.
     */
    public String getFORWARD_URL() {
        return FORWARD_URL;
    }

    public void setFORWARD_URL(String FORWARD_URL) {
        this.FORWARD_URL = FORWARD_URL;
    }

    private String FORWARD_URL;//APP地址

    public String getCLODE_FLAG() {
        return CLODE_FLAG;
    }

    public void setCLODE_FLAG(String CLODE_FLAG) {
        this.CLODE_FLAG = CLODE_FLAG;
    }

    public String getPRICE() {
        return PRICE;
    }

    public void setPRICE(String PRICE) {
        this.PRICE = PRICE;
    }

    public String getCITY_CODE() {
        return CITY_CODE;
    }

    public void setCITY_CODE(String CITY_CODE) {
        this.CITY_CODE = CITY_CODE;
    }

    /**
     * Despite its name, this returns a plain String field; no java.util.UUID type is involved and
     * nothing checks the value's format.
     */
    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getDEPT_CODE() {
        return DEPT_CODE;
    }

    public void setDEPT_CODE(String DEPT_CODE) {
        this.DEPT_CODE = DEPT_CODE;
    }

    public String getAREA_CODE() {
        return AREA_CODE;
    }

    public void setAREA_CODE(String AREA_CODE) {
        this.AREA_CODE = AREA_CODE;
    }

    public String getPIC_URL() {
        return PIC_URL;
    }

    public void setPIC_URL(String PIC_URL) {
        this.PIC_URL = PIC_URL;
    }

    public String getSTART_TIME() {
        return START_TIME;
    }

    public void setSTART_TIME(String START_TIME) {
        this.START_TIME = START_TIME;
    }

    public String getOWNER() {
        return OWNER;
    }

    public void setOWNER(String OWNER) {
        this.OWNER = OWNER;
    }

    public String getTYPE_NAME() {
        return TYPE_NAME;
    }

    public void setTYPE_NAME(String TYPE_NAME) {
        this.TYPE_NAME = TYPE_NAME;
    }

    public String getAPPROVAL_TIME() {
        return APPROVAL_TIME;
    }

    public void setAPPROVAL_TIME(String APPROVAL_TIME) {
        this.APPROVAL_TIME = APPROVAL_TIME;
    }

    public String getAPPROVAL_RENAME() {
        return APPROVAL_RENAME;
    }

    public void setAPPROVAL_RENAME(String APPROVAL_RENAME) {
        this.APPROVAL_RENAME = APPROVAL_RENAME;
    }

    public String getAPPROVAL_STNAME() {
        return APPROVAL_STNAME;
    }

    public void setAPPROVAL_STNAME(String APPROVAL_STNAME) {
        this.APPROVAL_STNAME = APPROVAL_STNAME;
    }

    public String getCONTENT() {
        return CONTENT;
    }

    public void setCONTENT(String CONTENT) {
        this.CONTENT = CONTENT;
    }

    public String getAPPROVAL_STATUS() {
        return APPROVAL_STATUS;
    }

    public void setAPPROVAL_STATUS(String APPROVAL_STATUS) {
        this.APPROVAL_STATUS = APPROVAL_STATUS;
    }

    public String getAREA_NAME() {
        return AREA_NAME;
    }

    public void setAREA_NAME(String AREA_NAME) {
        this.AREA_NAME = AREA_NAME;
    }

    public String getAPPROVAL_RESULT() {
        return APPROVAL_RESULT;
    }

    public void setAPPROVAL_RESULT(String APPROVAL_RESULT) {
        this.APPROVAL_RESULT = APPROVAL_RESULT;
    }

    public String getTOTAL_PRICE() {
        return TOTAL_PRICE;
    }

    public void setTOTAL_PRICE(String TOTAL_PRICE) {
        this.TOTAL_PRICE = TOTAL_PRICE;
    }

    public String getFORWARD_FLAG() {
        return FORWARD_FLAG;
    }

    public void setFORWARD_FLAG(String FORWARD_FLAG) {
        this.FORWARD_FLAG = FORWARD_FLAG;
    }

    public String getEND_TIME() {
        return END_TIME;
    }

    public void setEND_TIME(String END_TIME) {
        this.END_TIME = END_TIME;
    }

    public String getCLODE_NAME() {
        return CLODE_NAME;
    }

    public void setCLODE_NAME(String CLODE_NAME) {
        this.CLODE_NAME = CLODE_NAME;
    }

    public String getTITLE() {
        return TITLE;
    }

    public void setTITLE(String TITLE) {
        this.TITLE = TITLE;
    }

    public String getTYPE_CODE() {
        return TYPE_CODE;
    }

    public void setTYPE_CODE(String TYPE_CODE) {
        this.TYPE_CODE = TYPE_CODE;
    }
}
