/*
 * Stand-in for com.twitter.sdk.android.core.models.User (Twitter Kit, not served here; the Twitter service is not reached).
 */
package com.twitter.sdk.android.core.models;

public class User {
    public final long id;
    public final String idStr;
    public final String name;
    public final String screenName;
    public final String email;

    public User(long id, String name, String screenName, String email) {
        this.id = id;
        this.idStr = String.valueOf(id);
        this.name = name;
        this.screenName = screenName;
        this.email = email;
    }
}
