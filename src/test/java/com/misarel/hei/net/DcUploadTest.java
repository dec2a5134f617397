/*
 * Checks that a data-collection batch the collector refused is kept and sent again. The test waits
 * for start-up traffic to stop and fails one collect request. It then shows that the refused event
 * arrives only after a later event wakes the sender.
 */
package com.misarel.hei.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.misarel.hei.SdkTestBase;
import com.misarel.hei.unity.SdkUnityClient;

import org.junit.Test;

/** Data collection (issues 3, 6): a batch the collector refused stays queued until a 204. */
public class DcUploadTest extends SdkTestBase {

    @Test
    public void refusedEventsAreKeptUntilAccepted() {
        SdkUnityClient.initDc("");
        awaitDc("app_lifecycle");
        // Repeats until the collector's count stays the same across one 800 ms settle; -1 forces
        // the first pass.
        for (int n = -1; n != server.dcEvents().size(); ) { // start-up events sent
            n = server.dcEvents().size();
            settle(800);
        }
        server.failNext("collect", 1);
        SdkUnityClient.dc("tb_refused", "{\"tb_key\":\"two\"}");
        settle(1500);
        // Refused, so nothing has arrived yet.
        assertEquals(0, countDc("tb_refused"));
        // the next event wakes the sender, which posts the kept batch again with it
        SdkUnityClient.dc("tb_next", "");
        awaitDc("tb_next");
        // Exactly one copy: the kept batch is resent once, not duplicated.
        assertEquals(1, countDc("tb_refused"));
    }

    /**
     * Polls for up to ten seconds of wall time, settling 50 ms between scans; it returns the first
     * event with the id or fails the test.
     */
    private JsonObject awaitDc(String eventId) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            for (JsonObject e : server.dcEvents()) {
                if (e.has("event_id") && eventId.equals(e.get("event_id").getAsString())) {
                    return e;
                }
            }
            settle(50);
        }
        fail("collector got no " + eventId + "; got " + server.dcEvents().size() + " events");
        return null;
    }

    private int countDc(String eventId) {
        int n = 0;
        for (JsonObject e : server.dcEvents()) {
            if (e.has("event_id") && eventId.equals(e.get("event_id").getAsString())) {
                n++;
            }
        }
        return n;
    }
}
