/* Stand-in for the account SDK's single-sign-on app authentication reply (see service/HiCloudAccountService). */
package com.zalmevik.hitv.hicloud.bean.account;

public class AppCodeSSO extends AppCodeReply {
    /** with reply 2: a token that is still valid */
    private String token;

    public String getToken() {
        return token;
    }
}
