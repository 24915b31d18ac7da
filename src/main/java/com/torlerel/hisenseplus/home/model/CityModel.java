/*
 * Holds one city as a code and a name, with unchecked setters and a toString listing both fields.
 */
package com.torlerel.hisenseplus.home.model;

// data：城市列表
//CITY_NAME	城市名称
public class CityModel {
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

    @Override
    public String toString() {
        // Prints the code first, then the name; a null field appears as the word null.
        return "CityModel{" +
                "CITY_CODE='" + CITY_CODE + '\'' +
                ", CITY_NAME='" + CITY_NAME + '\'' +
                '}';
    }
}
