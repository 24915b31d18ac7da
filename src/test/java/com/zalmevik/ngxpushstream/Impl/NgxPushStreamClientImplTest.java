/*
 * Runs NgxPushStreamClientImpl against a local PushStreamStandIn server over websocket and long
 * polling. Each test subscribes the client on its own thread, publishes Base64-encoded JSON to
 * channels and checks the texts the callback decoded. subscribe blocks until the connection ends,
 * so after destroy, or after a dropped connection, each test waits for the latch that opens when
 * subscribe ends. The cases are order across two channels with an unsubscribed one skipped,
 * fragmented websocket frames and a frame that arrives with the upgrade reply, resubscribing after
 * a cut mid-message, and long polling going on after the last message.
 */
package com.zalmevik.ngxpushstream.Impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmevik.ngxpushstream.PushMessageParams;
import com.zalmevik.ngxpushstream.PushMessageParams.PushMethod;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.PushStreamStandIn;
import testutil.SmartHome;

@RunWith(RobolectricTestRunner.class)
public class NgxPushStreamClientImplTest {

    @Test
    public void websocketDeliversEachMessageInOrderUntilDestroyed() throws Exception {
        // Subscribes to a home and a user channel; the helper waits until the server holds the
        // user channel.
        subscribePublishDestroy(PushMethod.WEBSOCKET, "ws-home-1", "ws-user-1");
    }

    @Test
    public void longPollingDeliversEachMessageInOrderUntilDestroyed() throws Exception {
        subscribePublishDestroy(PushMethod.LONGPOLLING, "lp-home-1", "lp-user-1");
    }

    @Test
    public void websocketJoinsFragmentedMessagesAndReadsAFrameSentWithTheUpgradeReply() throws Exception {
        int port = PushStreamStandIn.start();
        // Sets a header for the "ws-user-2" subscription whose value contains CRLF CRLF, the
        // sequence that ends an HTTP header block.
        PushStreamStandIn.header("ws-user-2", "<p>\r\n\r\n</p>");
        // Messages on "ws-home-2" reach the client in fragments, which the callback must only see
        // joined back into the whole message.
        PushStreamStandIn.fragment("ws-home-2", 16);
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        NgxPushStreamClientImpl client = client(got);
        CountDownLatch ended = subscribe(client, new PushMessageParams("localhost", port, PushMethod.WEBSOCKET,
                Arrays.asList("ws-home-2", "ws-user-2"), "token 1"), "ws-user-2");

        publish("ws-home-2", "{\"msgTypeCode\":\"home_delhome\",\"n\":1}");
        publish("ws-user-2", "{\"msgTypeCode\":\"user\",\"n\":2}");

        SmartHome.waitFor("two messages", () -> got.size() == 2);
        // The whole messages arrive in publish order, one per publish.
        assertEquals(Arrays.asList("{\"msgTypeCode\":\"home_delhome\",\"n\":1}", "{\"msgTypeCode\":\"user\",\"n\":2}"), got);
        client.destroy();
        assertTrue(ended.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void websocketSubscribedAgainAfterAConnectionCutMidMessageGetsTheNextMessage() throws Exception {
        int port = PushStreamStandIn.start();
        PushStreamStandIn.fragment("ws-home-3", 16);
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        NgxPushStreamClientImpl client = client(got);
        PushMessageParams params = new PushMessageParams("localhost", port, PushMethod.WEBSOCKET,
                Arrays.asList("ws-home-3"), "token 1");
        CountDownLatch ended = subscribe(client, params, "ws-home-3");
        // Cuts the connection, so the next publish never arrives whole; subscribe then throws and
        // the latch opens.
        PushStreamStandIn.drop("ws-home-3");
        publish("ws-home-3", "{\"msgTypeCode\":\"home_delhome\",\"n\":1}");
        assertTrue(ended.await(10, TimeUnit.SECONDS));

        // The same client and params subscribe again; the cut message is not delivered, so got
        // holds only n:2.
        ended = subscribe(client, params, "ws-home-3");
        publish("ws-home-3", "{\"msgTypeCode\":\"user\",\"n\":2}");

        SmartHome.waitFor("the message after the cut", () -> got.size() == 1);
        assertEquals(Arrays.asList("{\"msgTypeCode\":\"user\",\"n\":2}"), got);
        client.destroy();
        assertTrue(ended.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void longPollingSubscribedAgainGoesOnAfterTheLastMessage() throws Exception {
        int port = PushStreamStandIn.start();
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        NgxPushStreamClientImpl client = client(got);
        PushMessageParams params = new PushMessageParams("localhost", port, PushMethod.LONGPOLLING,
                Arrays.asList("lp-home-2"), "token 1");
        CountDownLatch ended = subscribe(client, params, "lp-home-2");
        publish("lp-home-2", "{\"n\":1}");
        SmartHome.waitFor("the first message", () -> got.size() == 1);
        // Ends the first subscription before subscribing again with the same client and params.
        client.destroy();
        assertTrue(ended.await(10, TimeUnit.SECONDS));

        ended = subscribe(client, params, "lp-home-2");
        publish("lp-home-2", "{\"n\":2}");

        // Waits for n:2 rather than for a size of 2, and then checks the full list, so a repeated
        // n:1 after resubscribing would fail the assert.
        SmartHome.waitFor("the second message", () -> got.contains("{\"n\":2}"));
        assertEquals(Arrays.asList("{\"n\":1}", "{\"n\":2}"), got);
        client.destroy();
        assertTrue(ended.await(10, TimeUnit.SECONDS));
    }

    /** A client whose callback adds each message's decoded text to got. */
    private static NgxPushStreamClientImpl client(List<String> got) {
        NgxPushStreamClientImpl client = new NgxPushStreamClientImpl();
        // Decodes Base64 into UTF-8 text, undoing the encoding done in publish.
        client.registerCallBack(text -> got.add(new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8)));
        return client;
    }

    /** Subscribes on a thread of its own and waits until the stand-in holds it on channel; the latch opens when subscribe ends. */
    private static CountDownLatch subscribe(NgxPushStreamClientImpl client, PushMessageParams params, String channel)
            throws InterruptedException {
        CountDownLatch ended = new CountDownLatch(1);
        // subscribe blocks until its connection ends, so it runs on a thread of its own and leaves
        // the test thread free to publish.
        new Thread(() -> {
            try {
                client.subscribe(params);
            } catch (Exception e) {
                // subscribe ends only by throwing
            }
            // Counted down whether subscribe returned or threw, so destroy and a dropped
            // connection both open the latch.
            ended.countDown();
        }).start();
        // Publishing before the server holds the channel could lose messages, so this waits until
        // it has a subscriber.
        SmartHome.waitFor("the subscription", () -> PushStreamStandIn.subscribers(channel) > 0);
        return ended;
    }

    private static void subscribePublishDestroy(PushMethod method, String home, String user) throws Exception {
        int port = PushStreamStandIn.start();
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        NgxPushStreamClientImpl client = client(got);
        CountDownLatch ended = subscribe(client,
                new PushMessageParams("localhost", port, method, Arrays.asList(home, user), "token 1"), user);

        publish(home, "{\"msgTypeCode\":\"home_delhome\",\"n\":1}");
        publish(user, "{\"msgTypeCode\":\"user\",\"n\":2}");
        // "other-channel" is not subscribed, so only three of the four messages arrive.
        publish("other-channel", "{\"n\":0}");
        publish(home, "{\"msgTypeCode\":\"home_delhome\",\"n\":3}");

        SmartHome.waitFor("three messages", () -> got.size() == 3);
        assertEquals(Arrays.asList("{\"msgTypeCode\":\"home_delhome\",\"n\":1}", "{\"msgTypeCode\":\"user\",\"n\":2}",
                "{\"msgTypeCode\":\"home_delhome\",\"n\":3}"), got);
        client.destroy();
        assertTrue(ended.await(10, TimeUnit.SECONDS));
    }

    private static void publish(String channel, String json) throws Exception {
        // Sends the JSON as Base64 of its UTF-8 bytes, the form the client's callback decodes.
        PushStreamStandIn.publish(channel, Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
    }
}
