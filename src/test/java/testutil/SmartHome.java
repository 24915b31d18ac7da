package testutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.torlerel.hisenseplus.home.base.MyApplication;
import com.torlerel.hisenseplus.home.smartwebapi.SaveHomeInfoAPI;
import com.torlerel.hisenseplus.home.smartwebapi.SmartBaseWebAPI;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;
import hz.webapi.WebAPIListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

/** Accounts, homes and waiting for the smart-home screens, against the account and cloud stand-ins. */
public final class SmartHome {
    private SmartHome() { }

    public static HiCloudAccountService accounts() {
        HiSDKInfo info = new HiSDKInfo();
        info.setDomainName(MyApplication.domain);
        return HiCloudServiceFactory.getHiCloudAccountService(info);
    }

    public static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** a phone number no account has yet */
    public static String newPhone() {
        return "139" + String.format("%08d", System.nanoTime() % 100000000);
    }

    /** the 4-digit code the account stand-in last "sent" by SMS (it logs it) */
    public static String lastSmsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HiCloudAccount");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.length() - 4);
    }

    /** Registers the phone with the password, as the register screen does. */
    public static void register(String phone, String password) {
        HiCloudAccountService service = accounts();
        String sso = service.signon(map("appCode", service.appAuthSSO(map("appKey", "k", "appSecret", "s", "deviceId", "d")).getCode(),
                "loginName", "", "deviceId", "d")).getToken();
        assertEquals(0, service.sendMobileAuthCode(sso, phone).getReply());
        assertEquals(0, service.checkMobileAuthCode(sso, phone, lastSmsCode()).getReply());
        String appCode = service.appAuth(map("appKey", "k", "appSecret", "s")).getCode();
        assertEquals(0, service.register(map("loginName", phone, "password", password, "deviceId", "d", "email", "",
                "registType", "1", "mobilePhone", phone, "appCode", appCode)).getReply());
    }

    /** Signs on as the login screen does; MyApplication.reply then carries the account's token. */
    public static SignonReplyInfo signOn(String phone, String password) {
        HiCloudAccountService service = accounts();
        String appCode = service.appAuth(map("appKey", "k", "appSecret", "s")).getCode();
        SignonReplyInfo reply = service.signon(map("loginName", phone, "password", password, "deviceId", "d", "appCode", appCode));
        assertEquals(0, reply.getReply());
        MyApplication.reply = reply;
        return reply;
    }

    /** Creates a home for the signed-on account (its first one is seeded with a gateway and devices); answers its id. */
    public static int newHome(Context context, String name) throws Exception {
        SaveHomeInfoAPI save = new SaveHomeInfoAPI(context);
        save.setHomeName(name);
        save.setHomeAddress("");
        JSONObject r = call(save, true);
        assertEquals(0, r.getInt("resultCode"));
        return r.getInt("homeId");
    }

    /** Runs a request as a screen does; asserts it succeeded on the main thread and answers the reply's "response". */
    public static JSONObject call(SmartBaseWebAPI api, boolean post) throws Exception {
        String[] out = new String[1];
        Thread[] thread = new Thread[1];
        boolean[] finished = new boolean[1];
        WebAPIListener listener = new WebAPIListener() {
            public void onStart() { }

            public void onSuccess(String result) {
                out[0] = result;
                thread[0] = Thread.currentThread();
            }

            public void onFail(int code, String msg) {
                out[0] = "{\"response\":{\"failed\":" + code + "}}";
            }

            public void onFinish() {
                finished[0] = true;
            }
        };
        if (post) {
            api.doHttpPost(listener);
        } else {
            api.doHttpGet(listener);
        }
        waitFor("reply", () -> finished[0]);
        assertSame(out[0], Looper.getMainLooper().getThread(), thread[0]);
        return new JSONObject(out[0]).getJSONObject("response");
    }

    /** Runs the main looper (replies, handler messages, toasts) until the condition holds, 10 s at most. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
