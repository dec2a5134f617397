/*
 * Stand-in for com.google.android.gms.games.AchievementsClient (Play Games Services v2, not served
 * here). Progress is kept per install in SharedPreferences; the achievements screen is the Play
 * Games intent, answered asynchronously.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class AchievementsClient {
    private static final String TAG = "PlayGamesStub";
    private final SharedPreferences prefs;

    AchievementsClient(Activity activity) {
        prefs = activity.getSharedPreferences("com.google.android.gms.games.stub", Activity.MODE_PRIVATE);
    }

    /**
     * Steps only add up in local preferences; reaching the achievement's total never unlocks it
     * here, while Play Games Services unlocks an incremental achievement once its steps reach that
     * total.
     */
    public void increment(String id, int numSteps) {
        int steps = prefs.getInt(id, 0) + numSteps;
        prefs.edit().putInt(id, steps).apply();
        Log.d(TAG, "achievement " + id + " steps " + steps);
    }

    public void unlock(String id) {
        prefs.edit().putBoolean(id + ".unlocked", true).apply();
        Log.d(TAG, "achievement " + id + " unlocked");
    }

    public void setSteps(String id, int numSteps) {
        if (numSteps > prefs.getInt(id, 0)) {
            prefs.edit().putInt(id, numSteps).apply();
        }
        Log.d(TAG, "achievement " + id + " steps " + prefs.getInt(id, 0));
    }

    public Task<Intent> getAchievementsIntent() {
        TaskCompletionSource<Intent> source = new TaskCompletionSource<>();
        source.setResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                .setPackage("com.google.android.play.games"));
        return source.getTask();
    }
}
