/*
 * Stand-in for the app server (not part of this project), reached through StandIn on every host name:
 * - <appUrl>xwj-sys-ota/otaManage/getAppVersion?appCode=0&sysType=0 (the update check): the newest
 *   release published for the Android app, {resultCode:"0", data:{versionCode, appVersion, downUrl,
 *   content, versionStatus, updateType}}, or resultCode "1" with msg 未找到对应信息 when there is none;
 * - xwj-sys-ota/apk/<versionCode>.apk: that release's package, the downUrl it names;
 * - subsystem/ and xwj-aiot-sysconfig/ system/dic/getSystemDicByParentIdContent1?parentId=&pageSize=&pageNum=
 *   (the dictionary service): a page of the entries under a parent, {data:{list:[{parentId, remark}], total}};
 *   under PH each remark is {AREA_CODE, BASE_URL}, a community and the address of its neighbourhood pages.
 * start() routes these and empties the releases and the dictionary.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppServer {
    private static final class Release {
        String versionName, content;
        int updateType, versionStatus;
        byte[] apk;
    }

    /** the Android app's releases (appCode 0, sysType 0) by versionCode */
    private static final TreeMap<Integer, Release> releases = new TreeMap<>();
    /** dictionary entries (their remarks) by parent id */
    private static final Map<String, List<String>> dictionary = new HashMap<>();

    private AppServer() { }

    public static void start() throws Exception {
        synchronized (AppServer.class) {
            releases.clear();
            dictionary.clear();
        }
        StandIn.route("/xwj-sys-ota/", AppServer::handle);
        StandIn.route("/subsystem/system/dic/", AppServer::handle);
        StandIn.route("/xwj-aiot-sysconfig/system/dic/", AppServer::handle);
    }

    /** Publishes a release: updateType 0 silent, 1 forced, 2 prompted; versionStatus 1 disables the check. */
    public static synchronized void publish(int versionCode, String versionName, String content, int updateType,
            int versionStatus, byte[] apk) {
        Release r = new Release();
        r.versionName = versionName;
        r.content = content;
        r.updateType = updateType;
        r.versionStatus = versionStatus;
        r.apk = apk;
        releases.put(versionCode, r);
    }

    /** Adds a community's neighbourhood pages to the dictionary (parent PH). */
    public static synchronized void addCommunity(String areaCode, String baseUrl) {
        try {
            String remark = new JSONObject().put("AREA_CODE", areaCode).put("BASE_URL", baseUrl).toString();
            dictionary.computeIfAbsent("PH", k -> new ArrayList<>()).add(remark);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = StandIn.form(ex.getRequestURI().getRawQuery());
        try {
            if (path.equals("/xwj-sys-ota/otaManage/getAppVersion")) {
                StandIn.reply(ex, 200, appVersion(ex, query).toString());
            } else if (path.startsWith("/xwj-sys-ota/apk/") && path.endsWith(".apk")) {
                apk(ex, path.substring("/xwj-sys-ota/apk/".length(), path.length() - ".apk".length()));
            } else if (path.endsWith("/system/dic/getSystemDicByParentIdContent1")) {
                StandIn.reply(ex, 200, dictionaryPage(query).toString());
            } else {
                StandIn.reply(ex, 404, "{\"msg\":\"no such service\"}");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized JSONObject appVersion(HttpExchange ex, Map<String, String> query) throws JSONException {
        if (!"0".equals(query.get("appCode")) || !"0".equals(query.get("sysType")) || releases.isEmpty()) {
            return new JSONObject().put("resultCode", "1").put("msg", "未找到对应信息");
        }
        Map.Entry<Integer, Release> newest = releases.lastEntry();
        Release r = newest.getValue();
        String scheme = ex instanceof HttpsExchange ? "https://" : "http://";
        JSONObject data = new JSONObject()
                .put("versionCode", newest.getKey())
                .put("appVersion", r.versionName)
                .put("downUrl", scheme + ex.getRequestHeaders().getFirst("Host") + "/xwj-sys-ota/apk/" + newest.getKey() + ".apk")
                .put("content", r.content)
                .put("updateType", r.updateType)
                .put("versionStatus", r.versionStatus);
        return new JSONObject().put("resultCode", "0").put("msg", "成功").put("data", data);
    }

    private static void apk(HttpExchange ex, String versionCode) throws IOException {
        Release r;
        synchronized (AppServer.class) {
            r = versionCode.matches("\\d+") ? releases.get(Integer.valueOf(versionCode)) : null;
        }
        if (r == null) {
            StandIn.reply(ex, 404, "{\"msg\":\"no such package\"}");
            return;
        }
        StandIn.reply(ex, 200, "application/vnd.android.package-archive", r.apk);
    }

    private static synchronized JSONObject dictionaryPage(Map<String, String> query) throws JSONException {
        List<String> entries = dictionary.getOrDefault(query.get("parentId"), new ArrayList<>());
        int pageSize = number(query.get("pageSize"), 10);
        int pageNum = number(query.get("pageNum"), 1);
        JSONArray list = new JSONArray();
        for (int i = (pageNum - 1) * pageSize; i < entries.size() && i < pageNum * pageSize; i++) {
            list.put(new JSONObject().put("parentId", query.get("parentId")).put("remark", entries.get(i)));
        }
        JSONObject data = new JSONObject().put("list", list).put("total", entries.size());
        return new JSONObject().put("code", 0).put("msg", "成功").put("data", data);
    }

    private static int number(String text, int fallback) {
        return text != null && text.matches("\\d{1,6}") && Integer.parseInt(text) > 0 ? Integer.parseInt(text) : fallback;
    }
}
