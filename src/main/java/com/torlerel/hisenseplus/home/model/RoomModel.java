/*
 * Holds one room's location as text codes and names plus two int numbers, FLOOR_NO and UNIT_NO,
 * which start at 0 while the text fields start null. Setters store values unchecked, and the class
 * has no toString and is not Serializable.
 */
package com.torlerel.hisenseplus.home.model;

//    AREA_NAME	区域名称
//    CITY_CODE	城市编码
//    FLOOR_NO	楼层号
//    JOIN_ROOM	合并房号
//    DEPT_CODE	部门编码（修改、删除、发布、初审使用）
//    AREA_CODE	区域代码（修改、删除、发布、初审使用）
//    ROOM_NAME	房间名称
//    BUILD_NAME	楼座名称
//    BUILD_CODE	楼栋号码
//    UNIT_NO	单元号
//    CITY_NAME	城市名称
//    ROOM_CODE	房间号

public class RoomModel {
    /**
     * The city fields and their accessors come before the other fields; declaration order has no
     * effect in Java.
     */
    private String CITY_CODE;
    private String CITY_NAME;

    public String getCITY_CODE() {
        return CITY_CODE;
    }

    public void setCITY_CODE(String CITY_CODE) {
        this.CITY_CODE = CITY_CODE;
    }

    public String getCITY_NAME() {
        return CITY_NAME;
    }

    public void setCITY_NAME(String CITY_NAME) {
        this.CITY_NAME = CITY_NAME;
    }

    /**
     * The joined room value is a single String; nothing here splits or checks it.
     */
    private String JOIN_ROOM;
    /**
     * Room and building codes are text, so leading zeros such as in "0101" are kept.
     */
    private String ROOM_CODE;
    private String AREA_NAME;
    private String BUILD_NAME;
    private String ROOM_NAME;
    private String DEPT_CODE;
    private String AREA_CODE;
    private String BUILD_CODE;
    /**
     * An int with no range check: setFLOOR_NO(-1) stores -1, and a floor never set reads 0.
     */
    private int FLOOR_NO;
    /**
     * As an int, the unit number cannot keep leading zeros, so a unit written 02 and one written 2
     * are the same value here.
     */
    private int UNIT_NO;

    public String getJOIN_ROOM() {
        return JOIN_ROOM;
    }

    public void setJOIN_ROOM(String JOIN_ROOM) {
        this.JOIN_ROOM = JOIN_ROOM;
    }

    public String getROOM_CODE() {
        return ROOM_CODE;
    }

    public void setROOM_CODE(String ROOM_CODE) {
        this.ROOM_CODE = ROOM_CODE;
    }

    public String getAREA_NAME() {
        return AREA_NAME;
    }

    public void setAREA_NAME(String AREA_NAME) {
        this.AREA_NAME = AREA_NAME;
    }

    public String getBUILD_NAME() {
        return BUILD_NAME;
    }

    public void setBUILD_NAME(String BUILD_NAME) {
        this.BUILD_NAME = BUILD_NAME;
    }

    public String getROOM_NAME() {
        return ROOM_NAME;
    }

    public void setROOM_NAME(String ROOM_NAME) {
        this.ROOM_NAME = ROOM_NAME;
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

    public String getBUILD_CODE() {
        return BUILD_CODE;
    }

    public void setBUILD_CODE(String BUILD_CODE) {
        this.BUILD_CODE = BUILD_CODE;
    }

    public int getFLOOR_NO() {
        return FLOOR_NO;
    }

    public void setFLOOR_NO(int FLOOR_NO) {
        this.FLOOR_NO = FLOOR_NO;
    }

    public int getUNIT_NO() {
        return UNIT_NO;
    }

    public void setUNIT_NO(int UNIT_NO) {
        this.UNIT_NO = UNIT_NO;
    }
}
