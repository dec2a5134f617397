/*
 * Stand-in for com.google.android.gms.games.PlayGames (Play Games Services v2, not served here):
 * hands out the achievements and game-stats clients.
 */
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private PlayGames() {
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient(activity);
    }

    public static GameStatsClient getGameStatsClient(Activity activity) {
        return new GameStatsClient(activity);
    }
}
