/* Stand-in for the account SDK's app authentication reply (see service/HiCloudAccountService). */
package com.zalmevik.hitv.hicloud.bean.account;

public class AppCodeReply extends ReplyInfo {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
