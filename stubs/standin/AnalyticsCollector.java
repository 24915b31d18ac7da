/*
 * Stand-in for the analytics collector (a server not part of this project) that the analytics SDK sends the
 * app's events to (the setting analytics_server_url, <host>/sa), reached through StandIn: it takes the SDK's
 * form (data_list, gzip "1": gzipped and Base64, else plain JSON), keeps each event, decoded, for runs to
 * read, and answers 200.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsCollector {
    /** The events received, oldest first. */
    public static final List<JSONObject> EVENTS = new CopyOnWriteArrayList<>();

    private AnalyticsCollector() { }

    public static void start() throws Exception {
        StandIn.route("/sa", AnalyticsCollector::handle);
    }

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = StandIn.form(StandIn.body(ex));
        String data = form.get("data_list");
        if (data == null) {
            StandIn.reply(ex, 400, "{\"error\":\"no data_list\"}");
            return;
        }
        try {
            if ("1".equals(form.get("gzip"))) {
                byte[] zipped = Base64.getMimeDecoder().decode(data);
                try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
                    data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            JSONArray events = new JSONArray(data);
            for (int i = 0; i < events.length(); i++) {
                EVENTS.add(events.getJSONObject(i));
            }
            StandIn.reply(ex, 200, "{}");
        } catch (JSONException | IllegalArgumentException e) {
            StandIn.reply(ex, 400, "{\"error\":\"invalid data_list\"}");
        }
    }
}
