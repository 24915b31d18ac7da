/* Stand-in for the account SDK's service factory (see service/HiCloudAccountService). */
package com.zalmevik.hitv.hicloud.factory;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;

public class HiCloudServiceFactory {

    public static HiCloudAccountService getHiCloudAccountService(HiSDKInfo info) {
        return info == null ? null : new HiCloudAccountService(info);
    }
}
