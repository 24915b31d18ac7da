/* Stand-in for the account SDK's sign-on reply (see service/HiCloudAccountService). */
package com.zalmevik.hitv.hicloud.bean.account;

public class SignonReplyInfo extends ReplyInfo {
    private String token;
    private String loginName;
    private String subscriberId;
    private String customerId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
}
