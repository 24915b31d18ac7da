/*
 * Exercises HiCloudAccountService, built by HiCloudServiceFactory for MyApplication.domain, in the
 * order the sign-in screens call it. setUp gets an SSO appCode, signs on with an empty loginName
 * to obtain a token, and sets that token on the HiSDKInfo; the token is also passed to the SMS
 * calls. Registering then needs an SMS code sent and checked first, and sign-on and password reset
 * work on the registered number. Each test makes a new phone number from the nanosecond clock, so
 * earlier registrations do not clash. A reply of 0 means success and 1 means failure.
 */
package com.zalmevik.hitv.hicloud.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static testutil.SmartHome.lastSmsCode;
import static testutil.SmartHome.map;

import com.torlerel.hisenseplus.home.base.MyApplication;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account rules the sign-in screens rest on, called as they call them (domain from the app's setting). */
@RunWith(RobolectricTestRunner.class)
public class HiCloudAccountServiceTest {
    private HiCloudAccountService service;
    private String phone;
    private String ssoToken;

    private String appCode() {
        // Each call asks appAuth for a new appCode, so every request that needs one gets its own.
        return service.appAuth(map("appKey", "k", "appSecret", "s")).getCode();
    }

    @Before
    public void setUp() {
        HiSDKInfo info = new HiSDKInfo();
        info.setDomainName(MyApplication.domain);
        service = HiCloudServiceFactory.getHiCloudAccountService(info);
        // "138" followed by nanoTime modulo 100000000; for example 123456789012 gives 56789012 and
        // the number "13856789012". The number has fewer digits when the remainder is small.
        phone = "138" + (System.nanoTime() % 100000000);
        String ssoCode = service.appAuthSSO(map("appKey", "k", "appSecret", "s", "deviceId", "d")).getCode();
        // Signing on with the SSO code and an empty loginName gives the token that the SMS code
        // calls take.
        ssoToken = service.signon(map("appCode", ssoCode, "loginName", "", "deviceId", "d")).getToken();
        // The token is set on the same info object the service was built from.
        info.setToken(ssoToken);
    }

    /**
     * Registers phone: sends an SMS code, reads it with lastSmsCode, checks it, then registers.
     * Every step must reply 0.
     */
    private void register(String password) {
        assertEquals(0, service.sendMobileAuthCode(ssoToken, phone).getReply());
        String code = lastSmsCode();
        assertEquals(0, service.checkMobileAuthCode(ssoToken, phone, code).getReply());
        assertEquals(0, service.register(map("loginName", phone, "password", password, "deviceId", "d",
                "email", "", "registType", "1", "mobilePhone", phone, "appCode", appCode())).getReply());
    }

    @Test
    public void registerNeedsTheSmsCodeSentToThePhone() {
        assertEquals(0, service.validateUserName(map("loginName", phone)).getReply());
        Map<String, String> params = map("loginName", phone, "password", "secret1", "mobilePhone", phone, "appCode", appCode());
        // Registering before any code has been checked fails.
        assertEquals(1, service.register(params).getReply());
        service.sendMobileAuthCode(ssoToken, phone);
        // Chooses whichever of "0000" or "1111" is not the code just sent, so the check is certain
        // to fail.
        String wrong = lastSmsCode().equals("0000") ? "1111" : "0000";
        assertEquals(1, service.checkMobileAuthCode(ssoToken, phone, wrong).getReply());
        assertEquals(1, service.register(params).getReply());

        register("secret1");
        // After registration the name is taken, so validateUserName now replies 1.
        assertEquals(1, service.validateUserName(map("loginName", phone)).getReply());
    }

    @Test
    public void signonTakesTheRightPasswordOnly() {
        register("secret1");
        SignonReplyInfo wrong = service.signon(map("loginName", phone, "password", "secret2", "appCode", appCode()));
        assertEquals(1, wrong.getReply());
        // A wrong password fails with the WRONG_PASSWORD error code and no token.
        assertEquals(HiCloudAccountService.WRONG_PASSWORD, wrong.getError().getErrorCode());
        assertNull(wrong.getToken());
        SignonReplyInfo ok = service.signon(map("loginName", phone, "password", "secret1", "appCode", appCode()));
        assertEquals(0, ok.getReply());
        assertNotNull(ok.getToken());
        // A second sign-on with the same password returns the same token.
        assertEquals(ok.getToken(), service.signon(map("loginName", phone, "password", "secret1", "appCode", appCode())).getToken());
    }

    @Test
    public void passwordIsResetByTheSmsCode() {
        register("secret1");
        assertEquals(0, service.findPassswordCode(map("loginName", phone, "appCode", appCode())).getReply());
        String code = lastSmsCode();
        // Prefixing "x" makes the code certain to be wrong, so the reset is refused; the exact
        // code then succeeds.
        assertEquals(1, service.findPassswordByCode(map("loginName", phone, "newPwd", "secret3", "checkCode", "x" + code)).getReply());
        assertEquals(0, service.findPassswordByCode(map("loginName", phone, "newPwd", "secret3", "checkCode", code)).getReply());
        assertEquals(0, service.signon(map("loginName", phone, "password", "secret3", "appCode", appCode())).getReply());
    }
}
