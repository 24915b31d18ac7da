/*
 * Stand-in for the smart-home cloud behind https://api-wg.smarthome.example/wg/ and
 * https://api.smarthome.example/wg/ (the vendor's servers, which command real devices). It answers
 * the app's /wg/ requests on the StandIn server and keeps, in this JVM, homes with their owner and
 * members, devices with their states, and scenes with the panel keys they are set on. An account is
 * its accessToken. Binding real hardware is not possible here, so an account's first home is seeded
 * with a gateway and one device of each subtype the screens handle, and two scenes. Replies are
 * {"response":{"resultCode":0,...}}; an error (also a request without the common parameters and
 * accessToken) carries resultCode 1 and errorDesc. saveHomeInfo makes a home, or with an owner's homeId
 * renames that one. failNext(call) makes the next request of that call get an error page without
 * "response", as a failing server sends. A device status query for devices the cloud doesn't know
 * answers an empty list.
 * Start it with SmartHomeCloud.start(). get-msg-and-channels names the push-stream stand-in
 * (PushStreamStandIn, started then) and the customer's channel, which is its customerId.
 * The LAN library stand-in (com.hismart.easylink.localjni) finds its gateways here (gateways():
 * the bound ones and those plugged in by plugGateway), removes devices and pairs the devices that
 * wait near a gateway (waitForPairing) into the gateway's home. A gateway plugged in with an
 * outdated binding (queryDeviceBindInfo bindFlag 1) binds only after updateWifiDevice.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SmartHomeCloud {
    /** what every request carries */
    private static final String[] COMMON = {"accessToken", "version", "timeStamp", "languageId", "timezone", "format", "type"};

    /** subtype, name, then status value/param pairs; 1, 4, 8, 10, 38 are the online flags the device list reads */
    private static final Object[][] SEED = {
            {"029", "智能网关", 0, 1},
            {"006", "窗帘控制器", 9, 0, 10, 1},
            {"007", "六键场景面板", 37, 0, 38, 1},
            {"008", "单路开关", 0, 0, 1, 1},
            {"009", "二路开关", 2, 0, 3, 0, 4, 1},
            {"010", "三路开关", 5, 0, 6, 0, 7, 0, 8, 1},
            {"035", "二路微动开关", 2, 0, 3, 0, 4, 1},
            {"039", "单路微动开关", 0, 0, 1, 1},
            {"055", "空气检测仪", 0, 35, 1, 450, 2, 235, 3, 40, 4, 0, 5, 0, 6, 1},
    };
    /** subtype -> pairs of cmdId and the status value that the command's cmdParm sets */
    private static final Map<String, int[]> COMMANDS = new HashMap<>();

    static {
        COMMANDS.put("008", new int[] {1, 0});
        COMMANDS.put("009", new int[] {2, 2, 3, 3});
        COMMANDS.put("010", new int[] {1, 5, 2, 6, 3, 7});
        COMMANDS.put("006", new int[] {23, 9});
    }

    private static final class Device {
        String deviceId, wifiId, name, nickName, subType;
        final TreeMap<Integer, Integer> states = new TreeMap<>();
    }

    private static final class Home {
        int id;
        String name, address, owner, sessionKey;
        final Set<String> members = new HashSet<>();
        final List<Device> devices = new ArrayList<>();
        /** sceneId -> name (manual scenes) */
        final Map<Integer, String> scenes = new LinkedHashMap<>();
        /** condition id -> {conSceneId, deviceId, wifiId, key} */
        final Map<Integer, Object[]> conditions = new LinkedHashMap<>();
    }

    private static final Map<Integer, Home> homes = new LinkedHashMap<>();
    private static final Set<String> seeded = new HashSet<>();
    /** gateways on the LAN that no home has bound: wifiId -> wgDeviceId */
    private static final Map<String, String> unbound = new LinkedHashMap<>();
    /** devices waiting to pair, per gateway wifiId: {subType, name} */
    private static final Map<String, List<String[]>> waiting = new HashMap<>();
    /** unbound gateways whose binding must be updated before they bind */
    private static final Set<String> outdated = new HashSet<>();
    /** calls whose next request gets an error page */
    private static final Set<String> failing = new HashSet<>();
    private static int nextId = 1;

    private SmartHomeCloud() { }

    public static void start() throws Exception {
        StandIn.route("/wg/", SmartHomeCloud::handle);
    }

    /** Drops a device from every home (what a gateway does when it removes a paired device). */
    public static synchronized boolean removeDevice(String wifiId, String deviceId) {
        boolean removed = false;
        for (Home h : homes.values()) {
            removed |= h.devices.removeIf(d -> d.wifiId.equals(wifiId) && d.deviceId.equals(deviceId));
        }
        return removed;
    }

    /** Sets a device's state, as the device reports it (e.g. its online flag 1, 4, 8, 10 or 38 to 0). */
    public static synchronized void setStatus(String wifiId, String deviceId, int statusValue, int statusParamValue) {
        for (Home h : homes.values()) {
            for (Device d : h.devices) {
                if (d.wifiId.equals(wifiId) && d.deviceId.equals(deviceId)) {
                    d.states.put(statusValue, statusParamValue);
                }
            }
        }
    }

    /** Plugs a new gateway into the LAN, bound to no home yet. */
    public static synchronized void plugGateway(String wifiId, String wgDeviceId) {
        unbound.put(wifiId, wgDeviceId);
    }

    /** Plugs a new gateway into the LAN whose binding must be updated (updateWifiDevice) before it binds. */
    public static synchronized void plugOutdatedGateway(String wifiId, String wgDeviceId) {
        plugGateway(wifiId, wgDeviceId);
        outdated.add(wifiId);
    }

    /** Adds a device of any subtype (also one the app shows no screen for) to the home. */
    public static synchronized void addDevice(int homeId, String wifiId, String subType, String name) {
        seedStates(add(homes.get(homeId), subType, name, wifiId));
    }

    /** The next request of the call (e.g. "getDeviceLogicStatusList") gets an error page without "response". */
    public static synchronized void failNext(String call) {
        failing.add(call);
    }

    /** Puts a device of a seeded subtype into pairing mode near the gateway wifiId. */
    public static synchronized void waitForPairing(String wifiId, String subType, String name) {
        waiting.computeIfAbsent(wifiId, k -> new ArrayList<>()).add(new String[] {subType, name});
    }

    /** The gateways on the LAN as {wifiId, wgDeviceId}: the bound ones, then the unbound ones. */
    public static synchronized List<String[]> gateways() {
        Map<String, String> all = new LinkedHashMap<>();
        for (Home h : homes.values()) {
            for (Device d : h.devices) {
                if (d.subType.equals("029")) {
                    all.put(d.wifiId, d.deviceId);
                }
            }
        }
        for (Map.Entry<String, String> g : unbound.entrySet()) {
            all.putIfAbsent(g.getKey(), g.getValue());
        }
        List<String[]> list = new ArrayList<>();
        for (Map.Entry<String, String> g : all.entrySet()) {
            list.add(new String[] {g.getKey(), g.getValue()});
        }
        return list;
    }

    /** The bound gateway opens for pairing: the devices waiting near it join its home. */
    public static synchronized boolean pair(String wifiId, String gatewayId) {
        for (Home h : homes.values()) {
            for (Device g : h.devices) {
                if (g.subType.equals("029") && g.wifiId.equals(wifiId) && g.deviceId.equals(gatewayId)) {
                    List<String[]> joining = waiting.remove(wifiId);
                    for (String[] j : joining == null ? new ArrayList<String[]>() : joining) {
                        seedStates(add(h, j[0], j[1], wifiId));
                    }
                    return true;
                }
            }
        }
        return false;
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> p = StandIn.form(ex.getRequestURI().getRawQuery());
        p.putAll(StandIn.form(StandIn.body(ex)));
        JSONObject r;
        synchronized (SmartHomeCloud.class) {
            if (failing.remove(call)) {
                StandIn.reply(ex, 500, "{\"error\":\"internal server error\"}");
                return;
            }
        }
        try {
            synchronized (SmartHomeCloud.class) {
                r = answer(call, p, p.get("accessToken"));
            }
        } catch (JSONException | RuntimeException e) {
            r = error("bad request: " + e);
        }
        StandIn.reply(ex, 200, "{\"response\":" + r + "}");
    }

    private static JSONObject answer(String call, Map<String, String> p, String token) throws JSONException {
        for (String key : COMMON) {
            if (p.get(key) == null || p.get(key).isEmpty()) {
                return error("missing " + key);
            }
        }
        JSONObject r = new JSONObject().put("resultCode", 0);
        Home home = homes.get(toInt(p.get("homeId")));
        switch (call) {
            case "getHomeList": {
                JSONArray list = new JSONArray();
                for (Home h : homes.values()) {
                    if (role(h, token) > 0) {
                        list.put(new JSONObject().put("homeId", h.id).put("homeName", h.name)
                                .put("roleFlag", role(h, token)).put("address", h.address));
                    }
                }
                return r.put("homeList", list);
            }
            case "saveHomeInfo": {
                if (home != null && role(home, token) == 1) {
                    home.name = p.get("homeName");
                    home.address = p.containsKey("homeAddress") ? p.get("homeAddress") : "";
                    return r.put("homeId", home.id);
                }
                Home h = new Home();
                h.id = nextId++;
                h.name = p.get("homeName");
                h.address = p.containsKey("homeAddress") ? p.get("homeAddress") : "";
                h.owner = token;
                homes.put(h.id, h);
                if (seeded.add(token)) {
                    seed(h);
                }
                return r.put("homeId", h.id);
            }
            case "getHomeInfo":
                return home == null ? error("no such home")
                        : r.put("homeName", home.name).put("homeAddress", home.address);
            case "getHomeQrCodeSessionKey":
                if (home == null || role(home, token) != 1) {
                    return error("only the owner invites");
                }
                home.sessionKey = Long.toHexString(Double.doubleToLongBits(Math.random()));
                return r.put("sessionKey", home.sessionKey);
            case "joinHomeByQrCode":
                for (Home h : homes.values()) {
                    if (h.sessionKey != null && h.sessionKey.equals(p.get("sessionkey"))) {
                        if (role(h, token) > 0) {
                            return error("already in this home");
                        }
                        h.members.add(token);
                        return r;
                    }
                }
                return error("invalid invitation");
            case "deleteHome":
                if (home == null || role(home, token) != 1) {
                    return error("only the owner deletes a home");
                }
                homes.remove(home.id);
                return r;
            case "quitFromHome":
                return home != null && home.members.remove(token) ? r : error("not a member");
            case "getHomeDeviceList": {
                if (home == null || role(home, token) == 0) {
                    return error("no such home");
                }
                JSONArray list = new JSONArray();
                for (Device d : home.devices) {
                    list.put(new JSONObject().put("deviceId", d.deviceId).put("wifiId", d.wifiId)
                            .put("deviceName", d.name).put("deviceNickName", d.nickName)
                            .put("deviceTypeCode", "010").put("deviceSubTypeCode", d.subType).put("status", 1));
                }
                return r.put("deviceList", list);
            }
            case "getWifiListStatus": {
                JSONArray in = new JSONArray(p.get("wifiIdList"));
                JSONArray list = new JSONArray();
                for (int i = 0; i < in.length(); i++) {
                    String wifiId = in.getJSONObject(i).getString("wifiId");
                    list.put(new JSONObject().put("wifiId", wifiId).put("status", find(token, wifiId, null) != null ? 1 : 0));
                }
                return r.put("wifiListStatus", list);
            }
            case "getDeviceLogicStatusList": {
                JSONArray in = new JSONArray(p.get("deviceList"));
                JSONArray list = new JSONArray();
                for (int i = 0; i < in.length(); i++) {
                    JSONObject o = in.getJSONObject(i);
                    Device d = find(token, o.getString("wifiId"), o.getString("deviceId"));
                    if (d != null) {
                        JSONArray states = new JSONArray();
                        for (Map.Entry<Integer, Integer> s : d.states.entrySet()) {
                            states.put(new JSONObject().put("statusValue", s.getKey())
                                    .put("statusParamValue", s.getValue()).put("statusName", "status" + s.getKey()));
                        }
                        list.put(new JSONObject().put("deviceId", d.deviceId).put("wifiId", d.wifiId).put("deviceStatus", states));
                    }
                }
                return r.put("deviceStatusList", list);
            }
            case "uploadRemoteLogicCmd": {
                Device d = find(token, p.get("wifiId"), p.get("deviceId"));
                int[] map = d == null ? null : COMMANDS.get(d.subType);
                if (map == null) {
                    return error("device takes no commands");
                }
                JSONArray cmds = new JSONArray(p.get("cmdList"));
                for (int i = 0; i < cmds.length(); i++) {
                    int cmdId = cmds.getJSONObject(i).getInt("cmdId");
                    int k = 0;
                    while (k < map.length && map[k] != cmdId) {
                        k += 2;
                    }
                    if (k == map.length) {
                        return error("unknown command " + cmdId);
                    }
                    d.states.put(map[k + 1], cmds.getJSONObject(i).getInt("cmdParm"));
                }
                return r;
            }
            case "queryDeviceBindInfo": {
                int bound = 0;
                for (Home h : homes.values()) {
                    for (Device d : h.devices) {
                        if (d.wifiId.equals(p.get("wifiId"))) {
                            bound = h.id;
                        }
                    }
                }
                return r.put("bindHomeId", bound).put("bindFlag", outdated.contains(p.get("wifiId")) ? 1 : 0);
            }
            case "updateWifiDevice":
                return outdated.remove(p.get("wifiId")) ? r : error("nothing to update");
            case "createDeviceBind": {
                if (home == null || role(home, token) == 0 || p.get("wgDeviceId").isEmpty() || outdated.contains(p.get("wifiId"))) {
                    return error("cannot bind");
                }
                for (Home h : homes.values()) {
                    for (Device d : h.devices) {
                        if (d.wifiId.equals(p.get("wifiId"))) {
                            return error("already bound");
                        }
                    }
                }
                Device g = add(home, "029", p.get("deviceNickName"), p.get("wifiId"), 0, 1);
                g.deviceId = p.get("wgDeviceId");
                return r;
            }
            case "delDeviceFromHome": {
                if (home == null || role(home, token) == 0) {
                    return error("no such home");
                }
                JSONArray ids = new JSONArray(p.get("wgDeviceIds"));
                int before = home.devices.size();
                for (int i = 0; i < ids.length(); i++) {
                    String id = ids.getString(i);
                    home.devices.removeIf(d -> d.deviceId.equals(id) && d.wifiId.equals(p.get("wifiId")));
                }
                return before == home.devices.size() ? error("no such device") : r;
            }
            case "getSceneList": {
                if (home == null || role(home, token) == 0) {
                    return error("no such home");
                }
                JSONArray list = new JSONArray();
                for (Map.Entry<Integer, String> s : home.scenes.entrySet()) {
                    list.put(new JSONObject().put("sceneId", s.getKey()).put("sceneName", s.getValue()));
                }
                return r.put("sceneList", list);
            }
            case "getConditionManulSceneList": {
                if (home == null || role(home, token) == 0) {
                    return error("no such home");
                }
                JSONArray list = new JSONArray();
                for (Map.Entry<Integer, Object[]> c : home.conditions.entrySet()) {
                    Object[] v = c.getValue();
                    JSONObject trig = new JSONObject().put("deviceId", v[1]).put("wifiId", v[2])
                            .put("statusValue", 37).put("statusParamValue", v[3]).put("operateType", 1);
                    list.put(new JSONObject().put("sceneId", c.getKey()).put("conSceneId", v[0])
                            .put("sceneName", home.scenes.get(v[0])).put("homeId", home.id)
                            .put("sceneTrigCondition", new JSONArray().put(trig)));
                }
                return r.put("sceneList", list);
            }
            case "setManulSceneCondition": {
                int sceneId = toInt(p.get("sceneId"));
                if (home == null || role(home, token) == 0 || !home.scenes.containsKey(sceneId)) {
                    return error("no such scene");
                }
                JSONObject trig = new JSONArray(p.get("sceneTrigCondition")).getJSONObject(0);
                String deviceId = trig.getString("deviceId");
                int key = trig.getInt("statusParamValue");
                home.conditions.values().removeIf(v -> v[1].equals(deviceId) && v[3].equals(key));
                home.conditions.put(nextId++, new Object[] {sceneId, deviceId, trig.getString("wifiId"), key});
                return r;
            }
            case "deleteScene":
                for (Home h : homes.values()) {
                    if (role(h, token) > 0 && h.conditions.remove(toInt(p.get("sceneId"))) != null) {
                        return r;
                    }
                }
                return error("no such scene");
            case "get-msg-and-channels":
                if (p.get("customerId") == null || p.get("customerId").isEmpty()) {
                    return error("no customerId");
                }
                return r.put("pushServerIp", "localhost").put("pushServerPort", String.valueOf(pushPort()))
                        .put("signatureServer", "")
                        .put("pushChannels", new JSONArray().put(new JSONObject().put("pushChannel", p.get("customerId"))));
            default:
                return error("unknown request " + call);
        }
    }

    private static int pushPort() {
        try {
            return PushStreamStandIn.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void seed(Home h) {
        String wifiId = "wifi" + h.id;
        for (Object[] s : SEED) {
            seedStates(add(h, (String) s[0], (String) s[1], wifiId));
        }
        h.scenes.put(nextId++, "回家");
        h.scenes.put(nextId++, "离家");
    }

    /** Gives a device the states its subtype starts with (SEED). */
    private static void seedStates(Device d) {
        for (Object[] s : SEED) {
            for (int i = 2; s[0].equals(d.subType) && i < s.length; i += 2) {
                d.states.put((Integer) s[i], (Integer) s[i + 1]);
            }
        }
    }

    private static Device add(Home h, String subType, String name, String wifiId, int... states) {
        Device d = new Device();
        d.deviceId = "dev" + nextId++;
        d.wifiId = wifiId;
        d.name = name;
        d.nickName = name;
        d.subType = subType;
        for (int i = 0; i + 1 < states.length; i += 2) {
            d.states.put(states[i], states[i + 1]);
        }
        h.devices.add(d);
        return d;
    }

    /** A device of one of the account's homes; deviceId null: any device of that Wi-Fi module. */
    private static Device find(String token, String wifiId, String deviceId) {
        for (Home h : homes.values()) {
            for (Device d : h.devices) {
                if (role(h, token) > 0 && d.wifiId.equals(wifiId) && (deviceId == null || d.deviceId.equals(deviceId))) {
                    return d;
                }
            }
        }
        return null;
    }

    /** 1 owner, 2 member, 0 neither */
    private static int role(Home h, String token) {
        return h.owner.equals(token) ? 1 : h.members.contains(token) ? 2 : 0;
    }

    private static JSONObject error(String desc) {
        try {
            return new JSONObject().put("resultCode", 1).put("errorDesc", desc);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
