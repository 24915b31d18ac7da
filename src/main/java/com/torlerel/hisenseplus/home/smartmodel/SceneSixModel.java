/*
 * Holds one scene record as plain mutable fields with a getter and setter for each: home and scene
 * identifiers, name, type, status, icon, scheduling values, a condition relationship code and a
 * list of trigger conditions. No method validates or converts anything, so every value reads back
 * exactly as it was set. Ints start at 0 and references at null until a setter runs. The nested
 * static bean describes one trigger condition, and the outer record holds a list of them.
 */
package com.torlerel.hisenseplus.home.smartmodel;

import java.util.List;

public class SceneSixModel {

    private int homeId;
    private int sceneId;
    private int conSceneId;
    private String sceneName;
    private int sceneType;
    private int status;
    private int sceneIconId;
    private String sceneIconUrl;
    private int executionCycle;
    /**
     * Declared as Object, so this field, the execution time and the effective time list take any
     * value the caller supplies; readers must check the runtime type before casting.
     */
    private Object executionDate;
    private Object executionTime;
    /**
     * Stored as an integer code only; nothing here checks its range or applies it to the trigger
     * conditions.
     */
    private int conditionRelationship;
    private Object effectiveTimeList;
    /**
     * Stays null until setSceneTrigCondition runs, so callers iterating it must handle null.
     */
    private List<SceneTrigConditionBean> sceneTrigCondition;

    public int getHomeId() {
        return homeId;
    }

    public void setHomeId(int homeId) {
        this.homeId = homeId;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getConSceneId() {
        return conSceneId;
    }

    public void setConSceneId(int conSceneId) {
        this.conSceneId = conSceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public int getSceneType() {
        return sceneType;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSceneIconId() {
        return sceneIconId;
    }

    public void setSceneIconId(int sceneIconId) {
        this.sceneIconId = sceneIconId;
    }

    public String getSceneIconUrl() {
        return sceneIconUrl;
    }

    public void setSceneIconUrl(String sceneIconUrl) {
        this.sceneIconUrl = sceneIconUrl;
    }

    public int getExecutionCycle() {
        return executionCycle;
    }

    public void setExecutionCycle(int executionCycle) {
        this.executionCycle = executionCycle;
    }

    public Object getExecutionDate() {
        return executionDate;
    }

    public void setExecutionDate(Object executionDate) {
        this.executionDate = executionDate;
    }

    public Object getExecutionTime() {
        return executionTime;
    }

    public void setExecutionTime(Object executionTime) {
        this.executionTime = executionTime;
    }

    public int getConditionRelationship() {
        return conditionRelationship;
    }

    public void setConditionRelationship(int conditionRelationship) {
        this.conditionRelationship = conditionRelationship;
    }

    public Object getEffectiveTimeList() {
        return effectiveTimeList;
    }

    public void setEffectiveTimeList(Object effectiveTimeList) {
        this.effectiveTimeList = effectiveTimeList;
    }

    public List<SceneTrigConditionBean> getSceneTrigCondition() {
        return sceneTrigCondition;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through getSceneTrigCondition.
     */
    public void setSceneTrigCondition(List<SceneTrigConditionBean> sceneTrigCondition) {
        this.sceneTrigCondition = sceneTrigCondition;
    }

    /**
     * Static, so a condition bean needs no enclosing scene instance and can be built on its own
     * before being added to the list. Its field names match the keys in the sample JSON below, and
     * statusValue, statusParamValue and operateType default to 0.
     */
    public static class SceneTrigConditionBean {
        /**
         * {"deviceId": "string","wifiId": "string","statusValue": 0,"statusParamValue": 0,
         * "operateType": 0}
         */
        private String deviceId;
        private String wifiId;
        private int statusValue;
        private int statusParamValue;
        private int operateType;

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getWifiId() {
            return wifiId;
        }

        public void setWifiId(String wifiId) {
            this.wifiId = wifiId;
        }

        public int getStatusValue() {
            return statusValue;
        }

        public void setStatusValue(int statusValue) {
            this.statusValue = statusValue;
        }

        public int getStatusParamValue() {
            return statusParamValue;
        }

        public void setStatusParamValue(int statusParamValue) {
            this.statusParamValue = statusParamValue;
        }

        public int getOperateType() {
            return operateType;
        }

        public void setOperateType(int operateType) {
            this.operateType = operateType;
        }
    }
}
