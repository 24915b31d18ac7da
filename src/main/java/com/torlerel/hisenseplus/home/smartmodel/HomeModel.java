/*
 * Serializable home record. The id and name can be set in code, while the role and the address can
 * only be read.
 */
package com.torlerel.hisenseplus.home.smartmodel;

import java.io.Serializable;

/**
 * One home of getHomeList's homeList; travels as the Intent extra "home".
 */
public class HomeModel implements Serializable {
    private int homeId;
    private String homeName;
    /** 1 owner, 2 member */
    private int roleFlag;
    /**
     * address and roleFlag have no setters, so they stay null and 0 unless filled from outside the
     * class's methods.
     */
    private String address;

    public int getHomeId() {
        return homeId;
    }

    public void setHomeId(int homeId) {
        this.homeId = homeId;
    }

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public int getRoleFlag() {
        return roleFlag;
    }

    public String getAddress() {
        return address;
    }
}
