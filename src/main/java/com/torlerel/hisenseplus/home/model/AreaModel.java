/*
 * Holds one area as a code and a name; the setters store whatever they get, null included, with no
 * trimming or checks.
 */
package com.torlerel.hisenseplus.home.model;

//data:区域列表
// AREA_NAME  区域
public class AreaModel {
    private String AREA_CODE;
    private String AREA_NAME ;

    public String getAREA_NAME() {
        return AREA_NAME;
    }

    public void setAREA_NAME(String AREA_NAME) {
        this.AREA_NAME = AREA_NAME;
    }

    public String getAREA_CODE() {
        return AREA_CODE;
    }

    public void setAREA_CODE(String AREA_CODE) {
        this.AREA_CODE = AREA_CODE;
    }

    @Override
    public String toString() {
        // Prints the name before the code, the reverse of field order.
        return "AreaModel{" +
                "AREA_NAME='" + AREA_NAME + '\'' +
                ", AREA_CODE='" + AREA_CODE + '\'' +
                '}';
    }
}
