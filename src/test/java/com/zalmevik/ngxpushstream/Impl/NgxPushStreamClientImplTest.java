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

@RunWith(RobolectricTestRunner.class)
public class NgxPushStreamClientImplTest {

    @Test
    public void websocketDeliversEachMessageInOrderUntilDestroyed() throws Exception {
        subscribePublishDestroy(PushMethod.WEBSOCKET, "ws-home-1", "ws-user-1");
    }

    @Test
    public void longPollingDeliversEachMessageInOrderUntilDestroyed() throws Exception {
        subscribePublishDestroy(PushMethod.LONGPOLLING, "lp-home-1", "lp-user-1");
    }

    private static void subscribePublishDestroy(PushMethod method, String home, String user) throws Exception {
        int port = PushStreamStandIn.start();
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch three = new CountDownLatch(3);
        CountDownLatch ended = new CountDownLatch(1);
        NgxPushStreamClientImpl client = new NgxPushStreamClientImpl();
        client.registerCallBack(text -> {
            got.add(new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8));
            three.countDown();
        });
        PushMessageParams params = new PushMessageParams("localhost", port, method, Arrays.asList(home, user), "token 1");
        new Thread(() -> {
            try {
                client.subscribe(params);
            } catch (Exception e) {
                // subscribe ends only by throwing
            }
            ended.countDown();
        }).start();
        for (long end = System.currentTimeMillis() + 10000; PushStreamStandIn.subscribers(user) == 0
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }

        publish(home, "{\"msgTypeCode\":\"home_delhome\",\"n\":1}");
        publish(user, "{\"msgTypeCode\":\"user\",\"n\":2}");
        publish("other-channel", "{\"n\":0}");
        publish(home, "{\"msgTypeCode\":\"home_delhome\",\"n\":3}");

        assertTrue(three.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("{\"msgTypeCode\":\"home_delhome\",\"n\":1}", "{\"msgTypeCode\":\"user\",\"n\":2}",
                "{\"msgTypeCode\":\"home_delhome\",\"n\":3}"), got);
        client.destroy();
        assertTrue(ended.await(10, TimeUnit.SECONDS));
    }

    private static void publish(String channel, String json) throws Exception {
        PushStreamStandIn.publish(channel, Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
    }
}
