/*
 * Runs requests through the Volley queue that RequestQueueBuilder makes, against a local HTTP
 * route that reply answers. request() builds each StringRequest so its response or error lands in
 * the shared delivered list and counts a latch down, and await() pumps the main looper until that
 * latch opens. The tests check that plain and gzip bodies arrive as the same text, and that a
 * request cancelled before its delayed reply delivers nothing.
 */
package com.zalmevik.smarthome.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueBuilderTest {
    private static final String BASE = "http://127.0.0.1:" + StandIn.HTTP_PORT + "/sdk-http/";
    private static final String TEXT = "家庭 home: 3 devices";
    private final List<Object> delivered = new ArrayList<>();
    private RequestQueue queue;

    @Before
    public void setUp() throws Exception {
        // Every path under BASE reaches reply, and the path's last segment picks the case.
        StandIn.route("/sdk-http/", RequestQueueBuilderTest::reply);
        queue = RequestQueueBuilder.newRequestQueue(RuntimeEnvironment.getApplication());
    }

    /** plain: the text in UTF-8; gzip: the text gzip-encoded; slow: the text after a second. */
    private static void reply(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // TEXT has non-ASCII characters, so a match with it shows the body was decoded as UTF-8.
        byte[] body = TEXT.getBytes(StandardCharsets.UTF_8);
        if (path.endsWith("/gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        } else if (path.endsWith("/slow")) {
            try {
                // The one-second delay leaves time to cancel the request before any response
                // exists.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception clears.
                Thread.currentThread().interrupt();
            }
        }
        StandIn.reply(exchange, 200, "text/plain; charset=UTF-8", body);
    }

    private StringRequest request(String path, CountDownLatch done) {
        return new StringRequest(BASE + path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                delivered.add(response);
                done.countDown();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                delivered.add(error);
                done.countDown();
            }
        });
    }

    /** Runs the main looper, where the queue delivers, until the latch opens or the time is up. */
    private static boolean await(CountDownLatch done, long millis) throws InterruptedException {
        // Each pass idles the looper and then waits up to 20 ms on the latch, and a last idle runs
        // work still queued behind the final countdown; with 2500 ms and no countdown there are at
        // most 125 passes before it returns false.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.await(20, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        return false;
    }

    @Test
    public void fetchesAStringPlainAndGzipEncoded() throws Exception {
        // One count per request, whether it ends in a response or an error.
        CountDownLatch done = new CountDownLatch(2);
        queue.add(request("plain", done));
        queue.add(request("gzip", done));

        assertTrue(await(done, 10000));
        assertEquals(List.of(TEXT, TEXT), delivered);
        queue.stop();
    }

    @Test
    public void aCancelledRequestDeliversNothing() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        StringRequest slow = request("slow", done);
        queue.add(slow);
        // Cancelled at once, well within the server's delay.
        slow.cancel();

        // The 2500 ms wait outlasts the 1000 ms delay, so false together with an empty list means
        // neither listener ran.
        assertFalse(await(done, 2500));
        assertTrue(delivered.isEmpty());
        queue.stop();
    }
}
