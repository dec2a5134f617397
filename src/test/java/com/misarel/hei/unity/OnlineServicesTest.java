/*
 * Drives the A/B test, text moderation and IP lookup calls as a game would and checks the events
 * they send back. Each test reads a successful answer first. It then has the local test server
 * fail the next request on that service's path and checks that the answer turns to state 0 while
 * still echoing the game's request id. The A/B test also checks that a locked group comes back
 * unchanged and flagged as locked.
 */
package com.misarel.hei.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misarel.hei.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;

/** A/B tests, text moderation and the IP lookup, as a game calls them. */
public class OnlineServicesTest extends SdkTestBase {

    /**
     * A/B answers nest their result as a JSON string in Message, so it is parsed a second time.
     */
    private static JSONObject message(JSONObject event) throws Exception {
        return new JSONObject(event.optString("Message"));
    }

    @Test
    public void abTestGroupIsKeptAndLocked() throws Exception {
        SdkUnityClient.logout(); // no game user: the lock goes under the game's userId as the activation does
        String ask = "{\"paramKey\":\"shop_layout\",\"userId\":\"ab-user\",\"requestId\":\"req-1\"}";
        JSONObject first = call("OnABTestResult", () -> SdkUnityClient.getABTestInfo(ask));
        assertEquals(1, first.optInt("States"));
        assertEquals("req-1", first.optString("requestId"));
        String group = message(first).optString("group");
        // Either A or B passes; the group is kept so the answer after locking can be compared with
        // it.
        assertTrue(group, group.equals("A") || group.equals("B"));
        assertEquals(false, message(first).optBoolean("locked"));

        // Locking uses the same key, user and request id as the query, so the next query for that
        // pair reports the saved group as locked.
        SdkUnityClient.lockABTest("{\"paramKey\":\"shop_layout\",\"userId\":\"ab-user\",\"requestId\":\"req-1\"}");
        // The lock call produces no event to wait on, so the test gives it half a second before
        // asking again.
        settle(500);
        JSONObject again = call("OnABTestResult", () -> SdkUnityClient.getABTestInfo(ask));
        assertEquals(group, message(again).optString("group"));
        assertEquals(true, message(again).optBoolean("locked"));

        JSONObject batch = call("OnABBatchTestResult", () -> SdkUnityClient.getABBatchTestInfo(
                "{\"paramKeys\":[\"shop_layout\",\"daily_bonus\"],\"userId\":\"ab-user\",\"requestId\":\"req-2\"}"));
        assertEquals(1, batch.optInt("States"));
        assertEquals("req-2", batch.optString("requestId"));
        assertTrue(batch.toString(), batch.optString("Message").contains("daily_bonus"));

        // One request on the activation path is made to fail, and the next query meets it; its
        // answer still echoes req-1.
        server.failNext("api/v1/activate", 1);
        JSONObject failed = call("OnABTestResult", () -> SdkUnityClient.getABTestInfo(ask));
        assertEquals(0, failed.optInt("States"));
        assertEquals("req-1", failed.optString("requestId"));
    }

    @Test
    public void chatTextIsModerated() {
        JSONObject pass = call("OnAuditResult", () -> SdkUnityClient.getAuditInfo("chat",
                "{\"text\":\"good game\"}", "{\"apiRequestId\":\"api-7\"}"));
        assertEquals(1, pass.optInt("States"));
        assertEquals("PASS", pass.optString("RiskLevel"));
        assertEquals("api-7", pass.optString("apiRequestId"));

        JSONObject reject = call("OnAuditResult", () -> SdkUnityClient.getAuditInfo("chat",
                "{\"text\":\"what the fuck\"}", "{\"apiRequestId\":\"api-8\"}"));
        assertEquals("REJECT", reject.optString("RiskLevel"));
        assertEquals("api-8", reject.optString("apiRequestId"));

        // empty text is refused without asking the server; a failed request answers 0 with the game's id
        JSONObject empty = call("OnAuditResult", () -> SdkUnityClient.getAuditInfo("chat", "{\"text\":\"\"}", "{\"apiRequestId\":\"api-9\"}"));
        assertEquals(0, empty.optInt("States"));
        // One failure on the audit path makes the next audit answer state 0 while still carrying
        // api-10.
        server.failNext("api/text/audit", 1);
        JSONObject failed = call("OnAuditResult", () -> SdkUnityClient.getAuditInfo("chat", "{\"text\":\"hi\"}", "{\"apiRequestId\":\"api-10\"}"));
        assertEquals(0, failed.optInt("States"));
        assertEquals("api-10", failed.optString("apiRequestId"));
    }

    @Test
    public void ipLookup() throws Exception {
        JSONObject ip = call("OnIpInfoResult", SdkUnityClient::getIpInfo);
        assertEquals(1, ip.optInt("States"));
        assertTrue(ip.toString(), new JSONObject(ip.optString("IpInfo")).has("ip"));

        // With the geo-IP path failing once, the next lookup answers state 0.
        server.failNext("api/v1/geoips", 1);
        assertEquals(0, call("OnIpInfoResult", SdkUnityClient::getIpInfo).optInt("States"));
    }
}
