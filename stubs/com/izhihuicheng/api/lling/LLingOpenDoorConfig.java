/* LLing door SDK (no registry serves it): what to open: the open type and the door keys to try. */
package com.izhihuicheng.api.lling;

public class LLingOpenDoorConfig {
    private final int openType;
    private final String[] keys;

    public LLingOpenDoorConfig(int openType, String[] keys) {
        this.openType = openType;
        this.keys = keys;
    }

    public int getOpenType() {
        return openType;
    }

    public String[] getKeys() {
        return keys;
    }
}
