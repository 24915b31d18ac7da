/* Stand-in for the account SDK's settings bean (the account SDK is not served; see service/HiCloudAccountService). */
package com.zalmevik.hitv.hicloud.bean.global;

public class HiSDKInfo {
    private String domainName;
    private String token;

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
