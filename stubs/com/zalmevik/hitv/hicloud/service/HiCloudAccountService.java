/*
 * Stand-in for the account SDK's sign-in service (the vendor's account cloud, which no registry
 * serves). It works in-process and keeps its accounts in this JVM: it authenticates the app,
 * registers accounts (after the phone's SMS code was checked), signs on with the right password only
 * (a wrong one answers reply 1 with error code 202012), issues tokens, sends 4-digit SMS codes that
 * it only logs (tag HiCloudAccount) and later checks, and resets a password by such a code.
 */
package com.zalmevik.hitv.hicloud.service;

import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.hitv.hicloud.bean.account.AppCodeReply;
import com.zalmevik.hitv.hicloud.bean.account.AppCodeSSO;
import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HiCloudAccountService {
    public static final String WRONG_PASSWORD = "202012";
    public static final String NO_USER = "202011";
    private static final String TAG = "HiCloudAccount";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class Account {
        String password;
        String token;
        String customerId;
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Set<String> appCodes = new HashSet<>();
    private static final Set<String> ssoTokens = new HashSet<>();
    /** phone -> the SMS code last sent to it */
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Set<String> checkedPhones = new HashSet<>();

    private final HiSDKInfo info;

    public HiCloudAccountService(HiSDKInfo info) {
        this.info = info;
    }

    public AppCodeReply appAuth(Map<String, String> params) {
        return authenticate(new AppCodeReply(), params);
    }

    /** reply 0 with an app code; the stand-in never answers 2 (token still valid). */
    public AppCodeSSO appAuthSSO(Map<String, String> params) {
        return authenticate(new AppCodeSSO(), params);
    }

    /** With a login name: password sign-on. With an empty one: single sign-on, an anonymous token. */
    public SignonReplyInfo signon(Map<String, String> params) {
        SignonReplyInfo reply = new SignonReplyInfo();
        String loginName = params.get("loginName");
        synchronized (accounts) {
            if (refused(reply, params.get("appCode")) || !appCodes.contains(params.get("appCode"))) {
                return error(reply, "202001", "app not authenticated");
            }
            if (TextUtils.isEmpty(loginName)) {
                reply.setToken(issue(ssoTokens));
                return reply;
            }
            Account account = accounts.get(loginName);
            if (account == null) {
                return error(reply, NO_USER, "user does not exist");
            }
            if (!account.password.equals(params.get("password"))) {
                return error(reply, WRONG_PASSWORD, "wrong password");
            }
            if (account.token == null) {
                account.token = random(16);
            }
            reply.setToken(account.token);
            reply.setLoginName(loginName);
            reply.setCustomerId(account.customerId);
            reply.setSubscriberId(account.customerId);
            return reply;
        }
    }

    /** reply 0: no account has this name. */
    public ReplyInfo validateUserName(Map<String, String> params) {
        ReplyInfo reply = new ReplyInfo();
        synchronized (accounts) {
            if (!refused(reply, info.getToken()) && accounts.containsKey(params.get("loginName"))) {
                error(reply, "202002", "user exists");
            }
        }
        return reply;
    }

    public ReplyInfo sendMobileAuthCode(String token, String phone) {
        ReplyInfo reply = new ReplyInfo();
        synchronized (accounts) {
            if (!refused(reply, phone) && ssoTokens.contains(token)) {
                sendCode(phone);
            } else {
                error(reply, "202003", "not allowed");
            }
        }
        return reply;
    }

    public ReplyInfo checkMobileAuthCode(String token, String phone, String code) {
        ReplyInfo reply = new ReplyInfo();
        synchronized (accounts) {
            if (!refused(reply, code) && ssoTokens.contains(token) && code.equals(smsCodes.get(phone))) {
                checkedPhones.add(phone);
            } else {
                error(reply, "202004", "wrong code");
            }
        }
        return reply;
    }

    /** Registers a new name whose phone's SMS code was checked. */
    public SignonReplyInfo register(Map<String, String> params) {
        SignonReplyInfo reply = new SignonReplyInfo();
        String loginName = params.get("loginName");
        synchronized (accounts) {
            if (refused(reply, loginName, params.get("password"))) {
                return reply;
            }
            if (accounts.containsKey(loginName)) {
                return error(reply, "202002", "user exists");
            }
            if (!appCodes.contains(params.get("appCode")) || !checkedPhones.remove(params.get("mobilePhone"))) {
                return error(reply, "202004", "phone not verified");
            }
            Account account = new Account();
            account.password = params.get("password");
            account.customerId = String.valueOf(10000 + accounts.size());
            accounts.put(loginName, account);
            smsCodes.remove(params.get("mobilePhone"));
            reply.setLoginName(loginName);
            reply.setCustomerId(account.customerId);
            return reply;
        }
    }

    /** Sends an SMS code to an existing account's phone (its login name). */
    public ReplyInfo findPassswordCode(Map<String, String> params) {
        ReplyInfo reply = new ReplyInfo();
        synchronized (accounts) {
            if (!refused(reply, info.getToken()) && accounts.containsKey(params.get("loginName"))) {
                sendCode(params.get("loginName"));
            } else {
                error(reply, NO_USER, "user does not exist");
            }
        }
        return reply;
    }

    public ReplyInfo findPassswordByCode(Map<String, String> params) {
        ReplyInfo reply = new ReplyInfo();
        String loginName = params.get("loginName");
        synchronized (accounts) {
            String code = smsCodes.get(loginName);
            if (refused(reply, params.get("newPwd")) || code == null || !code.equals(params.get("checkCode"))
                    || !accounts.containsKey(loginName)) {
                return error(reply, "202004", "wrong code");
            }
            smsCodes.remove(loginName);
            accounts.get(loginName).password = params.get("newPwd");
            return reply;
        }
    }

    /** Gives the app a new app code when its key and secret are there. */
    private <T extends AppCodeReply> T authenticate(T reply, Map<String, String> params) {
        if (!refused(reply, params.get("appKey"), params.get("appSecret"))) {
            reply.setCode(issue(appCodes));
        }
        return reply;
    }

    /** Sets error 1 and answers true when the service has no domain or a value is empty. */
    private boolean refused(ReplyInfo reply, String... values) {
        boolean missing = TextUtils.isEmpty(info.getDomainName());
        for (String v : values) {
            missing |= TextUtils.isEmpty(v);
        }
        if (missing) {
            error(reply, "202000", "missing parameter");
        }
        return missing;
    }

    private static <T extends ReplyInfo> T error(T reply, String code, String name) {
        reply.setReply(1);
        reply.setError(new ErrorInfo(code, name));
        return reply;
    }

    private static void sendCode(String phone) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        smsCodes.put(phone, code);
        Log.i(TAG, "SMS to " + phone + ": code " + code);
    }

    private static String issue(Set<String> into) {
        String s = random(16);
        synchronized (accounts) {
            into.add(s);
        }
        return s;
    }

    private static String random(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return sb.toString();
    }
}
