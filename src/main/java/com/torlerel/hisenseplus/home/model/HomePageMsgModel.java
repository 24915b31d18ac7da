/*
 * Holds one home-page message record, mixing text fields, which stay null until set, with three
 * int fields, READ_FLAG, STATUS and TYPE_FLAG, which start at 0. Times, deadlines and picture
 * paths are kept as raw strings, so any parsing or comparison falls to callers. The class has only
 * getters and setters, no toString, and is not Serializable.
 */
package com.torlerel.hisenseplus.home.model;

//     UUID	唯一标识
//    SERVICE_DATA_CODE	服务唯一编码
//    READ_FLAG	是否被读了
//    TITLE	标题
//    CONTENTS	详细信息备注
//    PIC_URL	图片地址
//    END_TIME	失效时间
//    STATUS	0或空:初始化；1:发布；2：生效；99：失效
//    TYPE_FLAG	1 ：待办，2：VOC，3：申请，4：消息
//    APP_NAME	应用app名称
//    APP_CODE	应用app代码

//    01	专项
//    03	发布
//    05	授权
//    BPM	BPM
//    TAO	TAO
//    A	APP查看业主是否申请

//    RECEIVE_USER_CODE	文件接收用户编码
//    START_TIME	生效时间
//    NOTE_TIME	备注时间
//    OWNER_NICK_NAME	发布人昵称
//    NOTE_PIC_URLS	备注图片路径
//    CONF_LIMIT_TIME	可变更截止时间
//    COMP_LIMIT_TIME	竣工截止时间
public class HomePageMsgModel {
    private String UUID;
    private String SERVICE_DATA_CODE;
    /**
     * An int, so a record whose read flag was never set reads 0, the same as an explicit 0.
     */
    private int READ_FLAG;
    private String TITLE;
    private String CONTENTS;
    private String PIC_URL;
    private String START_TIME;
    private String END_TIME;
    /**
     * Both deadlines are text; checking whether one has passed needs the caller to parse it in the
     * source's format.
     */
    private String CONF_LIMIT_TIME;
    private String COMP_LIMIT_TIME;
    private String NOTE_TIME;
    /**
     * One String holds all note picture paths; splitting it into separate paths is left to
     * callers.
     */
    private String NOTE_PIC_URLS;
    /**
     * Since STATUS is an int, an unset status reads 0, so the empty and 0 cases grouped in the
     * notes above cannot be told apart here.
     */
    private int STATUS;
    /**
     * The setter stores any int, so a value outside the listed types, e.g. 7, is kept as is
     * without error.
     */
    private int TYPE_FLAG;
    private String APP_NAME;
    /**
     * Kept as text, so codes with leading zeros such as "01" keep them, where an int field would
     * drop them to 1.
     */
    private String APP_CODE;


    private String RECEIVE_USER_CODE;
    private String OWNER_NICK_NAME;

    /**
     * The accessors below follow no field order; each reads or writes one field only.
     */
    public String getTITLE() {
        return TITLE;
    }

    public void setTITLE(String TITLE) {
        this.TITLE = TITLE;
    }

    public String getSTART_TIME() {
        return START_TIME;
    }

    public void setSTART_TIME(String START_TIME) {
        this.START_TIME = START_TIME;
    }

    public String getEND_TIME() {
        return END_TIME;
    }

    public void setEND_TIME(String END_TIME) {
        this.END_TIME = END_TIME;
    }

    public int getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(int STATUS) {
        this.STATUS = STATUS;
    }

    public String getCONF_LIMIT_TIME() {
        return CONF_LIMIT_TIME;
    }

    public void setCONF_LIMIT_TIME(String CONF_LIMIT_TIME) {
        this.CONF_LIMIT_TIME = CONF_LIMIT_TIME;
    }

    public String getCOMP_LIMIT_TIME() {
        return COMP_LIMIT_TIME;
    }

    public void setCOMP_LIMIT_TIME(String COMP_LIMIT_TIME) {
        this.COMP_LIMIT_TIME = COMP_LIMIT_TIME;
    }

    public int getTYPE_FLAG() {
        return TYPE_FLAG;
    }

    public void setTYPE_FLAG(int TYPE_FLAG) {
        this.TYPE_FLAG = TYPE_FLAG;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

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

    public String getSERVICE_DATA_CODE() {
        return SERVICE_DATA_CODE;
    }

    public void setSERVICE_DATA_CODE(String SERVICE_DATA_CODE) {
        this.SERVICE_DATA_CODE = SERVICE_DATA_CODE;
    }

    public String getRECEIVE_USER_CODE() {
        return RECEIVE_USER_CODE;
    }

    public void setRECEIVE_USER_CODE(String RECEIVE_USER_CODE) {
        this.RECEIVE_USER_CODE = RECEIVE_USER_CODE;
    }

    public int getREAD_FLAG() {
        return READ_FLAG;
    }

    public void setREAD_FLAG(int READ_FLAG) {
        this.READ_FLAG = READ_FLAG;
    }

    public String getCONTENTS() {
        return CONTENTS;
    }

    public void setCONTENTS(String CONTENTS) {
        this.CONTENTS = CONTENTS;
    }

    public String getPIC_URL() {
        return PIC_URL;
    }

    public void setPIC_URL(String PIC_URL) {
        this.PIC_URL = PIC_URL;
    }


    public String getOWNER_NICK_NAME() {
        return OWNER_NICK_NAME;
    }

    public void setOWNER_NICK_NAME(String OWNER_NICK_NAME) {
        this.OWNER_NICK_NAME = OWNER_NICK_NAME;
    }

    public String getNOTE_TIME() {
        return NOTE_TIME;
    }

    public void setNOTE_TIME(String NOTE_TIME) {
        this.NOTE_TIME = NOTE_TIME;
    }

    public String getNOTE_PIC_URLS() {
        return NOTE_PIC_URLS;
    }

    public void setNOTE_PIC_URLS(String NOTE_PIC_URLS) {
        this.NOTE_PIC_URLS = NOTE_PIC_URLS;
    }
}
