package com.misarel.hei.start;

import static org.junit.Assert.fail;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.misarel.stubs.server.BackendServer;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Looks for what the SDK sent: DC events at the collector, lines in logcat. */
final class StartChecks {
    private StartChecks() {
    }

    /** Waits up to 10 s for a collected event of that id whose field has that value. */
    static JsonObject dcEvent(BackendServer server, String eventId, String field, String value) {
        return dcEvent(server, 0, eventId, field, value);
    }

    /** As above, among the events collected from index from on. */
    static JsonObject dcEvent(BackendServer server, int from, String eventId, String field, String value) {
        long end = System.currentTimeMillis() + 10_000;
        do {
            java.util.List<JsonObject> all = server.dcEvents();
            for (JsonObject e : all.subList(Math.min(from, all.size()), all.size())) {
                JsonElement f = e.get(field);
                if (eventId.equals(str(e, "event_id")) && f != null && value.equals(f.getAsString())) {
                    return e;
                }
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        fail("no " + eventId + " with " + field + "=" + value + " among " + server.dcEvents());
        return null;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Lines logged under tag that contain text. */
    static int logCount(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                n++;
            }
        }
        return n;
    }
}
