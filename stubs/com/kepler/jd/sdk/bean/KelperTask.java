/* Stand-in for the JD Kepler SDK's open task (see KeplerApiManager): cancelling stops the open. */
package com.kepler.jd.sdk.bean;

public class KelperTask {
    private volatile boolean cancel;

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }
}
