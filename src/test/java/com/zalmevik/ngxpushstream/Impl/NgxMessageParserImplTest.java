/*
 * Feeds NgxMessageParserImpl one text holding three JSON lines separated by CRLF. Only the lines
 * that carry a "text" field reach the callback, in order and as the raw text. getLastMsgParams
 * keeps the tag and time of the last line that had them. The third line has neither, so the second
 * line's tag "2" and its time remain.
 */
package com.zalmevik.ngxpushstream.Impl;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NgxMessageParserImplTest {

    @Test
    public void eachLineWithTextReachesTheCallbackAndTagAndTimeKeepTheLastGiven() {
        List<String> got = new ArrayList<>();
        // The callback appends each delivered text to got in the order it is called.
        NgxMessageParserImpl parser = new NgxMessageParserImpl(got::add);

        parser.onTextMessage("{\"id\":1,\"channel\":\"a\",\"text\":\"eyJuIjoxfQ==\",\"tag\":\"1\","
                + "\"time\":\"Fri, 18 Dec 2026 01:00:00 GMT\"}\r\n"
                + "{\"id\":2,\"channel\":\"b\",\"tag\":\"2\",\"time\":\"Fri, 18 Dec 2026 01:00:01 GMT\"}\r\n"
                + "{\"id\":3,\"channel\":\"a\",\"text\":\"eyJuIjozfQ==\"}");

        assertEquals(Arrays.asList("eyJuIjoxfQ==", "eyJuIjozfQ=="), got);
        assertEquals("2", parser.getLastMsgParams().getMsgTag());
        assertEquals("Fri, 18 Dec 2026 01:00:01 GMT", parser.getLastMsgParams().getMsgTime());
    }
}
