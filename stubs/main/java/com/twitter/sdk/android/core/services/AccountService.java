/*
 * Stand-in for com.twitter.sdk.android.core.services.AccountService (Twitter Kit, not served here; the Twitter service is not reached).
 * verifyCredentials answers with the user of the session.
 */
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {
    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        String email = Boolean.TRUE.equals(includeEmail) ? session.getUserName() + "@users.twitter.example" : null;
        return new Call<>(new User(session.getUserId(), session.getUserName(), session.getUserName(), email));
    }
}
