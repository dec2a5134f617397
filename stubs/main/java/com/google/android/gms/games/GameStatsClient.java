/*
 * Stand-in for com.google.android.gms.games.GameStatsClient (Play Games Services v2, not served
 * here). Recorded events are queued and written to the log on upload.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public class GameStatsClient {
    private static final String TAG = "PlayGamesStub";
    private static final List<PlayerGameEvent> queue = new ArrayList<>();

    GameStatsClient(Activity activity) {
    }

    public Task<Void> recordEvent(PlayerGameEvent event) {
        synchronized (queue) {
            queue.add(event);
        }
        return done();
    }

    public Task<Void> recordEvents(List<PlayerGameEvent> events) {
        synchronized (queue) {
            queue.addAll(events);
        }
        return done();
    }

    public Task<Void> requestEventsUpload() {
        synchronized (queue) {
            for (PlayerGameEvent event : queue) {
                Log.d(TAG, "upload event " + event);
            }
            queue.clear();
        }
        return done();
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
