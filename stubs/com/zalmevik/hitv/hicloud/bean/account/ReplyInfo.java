/* Stand-in for the account SDK's reply bean (see service/HiCloudAccountService). */
package com.zalmevik.hitv.hicloud.bean.account;

import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;

public class ReplyInfo {
    /** 0 success, 1 error */
    private int reply;
    private ErrorInfo error;

    public int getReply() {
        return reply;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public ErrorInfo getError() {
        return error;
    }

    public void setError(ErrorInfo error) {
        this.error = error;
    }
}
