/*
 * Calls the smart-home web API classes directly against SmartHomeCloud and checks the reply JSON.
 * The signed-on user is just MyApplication.reply holding a SignonReplyInfo. Replacing it with a
 * fresh one makes the next requests come from another user with no homes. Helpers save a home and
 * read the list back into HomeModel objects with JsonUtil. One test goes from the device list to a
 * command and a status query. The last swaps the certificate given to
 * SmartBaseWebAPI.setCertificates to see requests fail and then succeed.
 */
package com.torlerel.hisenseplus.home.smartwebapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.torlerel.hisenseplus.home.base.MyApplication;
import com.torlerel.hisenseplus.home.smartmodel.DeviceModel;
import com.torlerel.hisenseplus.home.smartmodel.HomeModel;
import com.torlerel.hisenseplus.home.utils.JsonUtil;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import hz.webapi.WebAPIListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.SmartHomeCloud;
import testutil.SmartHome;

/** The smart-home requests against the cloud stand-in, as the screens make them. */
@RunWith(RobolectricTestRunner.class)
public class SmartWebApiTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        SmartHomeCloud.start();
        app = RuntimeEnvironment.getApplication();
        // Each test starts as a new user with no homes.
        MyApplication.reply = account();
    }

    private static SignonReplyInfo account() {
        SignonReplyInfo reply = new SignonReplyInfo();
        // nanoTime keeps each account() token distinct, so the cloud treats every call as a
        // different user.
        reply.setToken("token" + System.nanoTime());
        return reply;
    }

    private List<HomeModel> homes() throws Exception {
        JSONObject r = SmartHome.call(new GetHomeListAPI(app), false);
        // resultCode 0 is checked before parsing, so a failed list request fails here instead of
        // looking like an empty list.
        assertEquals(0, r.getInt("resultCode"));
        return JsonUtil.stringToList(r.getJSONArray("homeList").toString(), HomeModel.class);
    }

    private int newHome(String name) throws Exception {
        SaveHomeInfoAPI save = new SaveHomeInfoAPI(app);
        save.setHomeName(name);
        save.setHomeAddress("Street 1");
        assertEquals(0, SmartHome.call(save, true).getInt("resultCode"));
        // Takes the first listed home. newHome runs once per account in these tests, so that is
        // the home just saved.
        return homes().get(0).getHomeId();
    }

    @Test
    public void savedHomeIsListedForItsOwnerOnly() throws Exception {
        newHome("Home A");
        List<HomeModel> homes = homes();
        assertEquals(1, homes.size());
        assertEquals("Home A", homes.get(0).getHomeName());
        // roleFlag 1 marks the owner of the home.
        assertEquals(1, homes.get(0).getRoleFlag());
        MyApplication.reply = account();
        // Under a new token the same request lists nothing.
        assertEquals(0, homes().size());
    }

    @Test
    public void savingAHomeByItsIdChangesThatHome() throws Exception {
        SaveHomeInfoAPI save = new SaveHomeInfoAPI(app);
        // Setting an id turns the save into an update: the count stays at 1 and the name becomes
        // Home E.
        save.setHomeId(newHome("Home D"));
        save.setHomeName("Home E");
        save.setHomeAddress("Street 2");
        assertEquals(0, SmartHome.call(save, true).getInt("resultCode"));
        List<HomeModel> homes = homes();
        assertEquals(1, homes.size());
        assertEquals("Home E", homes.get(0).getHomeName());
    }

    @Test
    public void commandChangesTheDeviceStatus() throws Exception {
        GetHomeDeviceListAPI list = new GetHomeDeviceListAPI(app);
        list.setHomeId(newHome("Home B"));
        JSONArray devices = SmartHome.call(list, false).getJSONArray("deviceList");
        DeviceModel sw = null;
        for (DeviceModel d : JsonUtil.stringToList(devices.toString(), DeviceModel.class)) {
            // Keeps the device whose subtype code is 008, or the last such device if there are
            // several.
            sw = "008".equals(d.getDeviceSubTypeCode()) ? d : sw;
        }
        UploadRemoteLogicCmdAPI cmd = new UploadRemoteLogicCmdAPI(app);
        cmd.setDeviceId(sw.getDeviceId());
        cmd.setWifiId(sw.getWifiId());
        cmd.setCmdVersion(4);
        // A single command sent as a JSON list string. Its cmdParm 1 is what the status query
        // below reads back as statusParamValue.
        cmd.setCmdList("[{\"cmdId\":1,\"cmdParm\":1,\"cmdOrder\":\"1\"}]");
        assertEquals(0, SmartHome.call(cmd, true).getInt("resultCode"));

        GetDeviceLogicStatusListAPI status = new GetDeviceLogicStatusListAPI(app);
        status.setDeviceList("[{\"wifiId\":\"" + sw.getWifiId() + "\",\"deviceId\":\"" + sw.getDeviceId() + "\"}]");
        // Status comes back per requested device in deviceStatusList, each with its own
        // deviceStatus array. The first entry of the only requested device is read.
        JSONObject first = SmartHome.call(status, false).getJSONArray("deviceStatusList").getJSONObject(0)
                .getJSONArray("deviceStatus").getJSONObject(0);
        assertEquals(0, first.getInt("statusValue"));
        assertEquals(1, first.getInt("statusParamValue"));
    }

    @Test
    public void deletingAnotherOwnersHomeIsRefusedWithErrorDesc() throws Exception {
        int homeId = newHome("Home C");
        // With a new token, the delete comes from a user who does not own the home.
        MyApplication.reply = account();
        DeleteHomeAPI delete = new DeleteHomeAPI(app);
        delete.setHomeId("" + homeId);
        JSONObject r = SmartHome.call(delete, true);
        // A refusal is resultCode 1 together with a non-empty errorDesc.
        assertEquals(1, r.getInt("resultCode"));
        assertTrue(r.getString("errorDesc").length() > 0);
    }

    /** Sends a home-list request and answers the code its listener got (200 on success). */
    private int homeListCode() throws Exception {
        // A one-element array lets the anonymous listener hand back the code. 0 means no reply
        // yet, so the wait ends on either callback as long as no error code is 0.
        int[] code = {0};
        new GetHomeListAPI(app).doHttpGet(new WebAPIListener() {
            public void onStart() { }

            public void onSuccess(String result) {
                code[0] = SmartBaseWebAPI.SUCCESS;
            }

            public void onFail(int errorCode, String msg) {
                code[0] = errorCode;
            }

            public void onFinish() { }
        });
        SmartHome.waitFor("the reply", () -> code[0] != 0);
        return code[0];
    }

    @Test
    public void pinnedCertificatesStayForTheRequests() throws Exception {
        // Opens the JDK's cacerts store without a password and takes its first certificate. That
        // gives a certificate other than the cloud's, and pinning it must make the request end in
        // ERROR_NETWORK.
        KeyStore jdk = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"), (char[]) null);
        byte[] otherCa = jdk.getCertificate(jdk.aliases().nextElement()).getEncoded();
        SmartBaseWebAPI.setCertificates(null, null, new ByteArrayInputStream(otherCa));
        assertEquals(SmartBaseWebAPI.ERROR_NETWORK, homeListCode());
        // pinned back to the stand-in's own certificate, the one the JVM's default trust store holds
        File standIn = new File(new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile(), "standin-cert.pem");
        // setCertificates is called again with a new stream, and the next request succeeds. So a
        // later call replaces the earlier pin.
        SmartBaseWebAPI.setCertificates(null, null, new FileInputStream(standIn));
        assertEquals(SmartBaseWebAPI.SUCCESS, homeListCode());
    }
}
