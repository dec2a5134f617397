/*
 * Stand-in for com.google.android.libraries.identity.googleid.GetGoogleIdOption (Sign in with
 * Google for Credential Manager; the Google sign-in service is not reached here): the request for
 * a Google ID token, its settings kept in the option's request data.
 */
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CredentialOption;

public class GetGoogleIdOption extends CredentialOption {
    private static final String KEY = "com.google.android.libraries.identity.googleid.";

    private GetGoogleIdOption(Bundle requestData) {
        super(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, requestData);
    }

    public static class Builder {
        private final Bundle data = new Bundle();

        public Builder setFilterByAuthorizedAccounts(boolean filter) {
            data.putBoolean(KEY + "BUNDLE_KEY_FILTER_BY_AUTHORIZED_ACCOUNTS", filter);
            return this;
        }

        public Builder setServerClientId(String serverClientId) {
            data.putString(KEY + "BUNDLE_KEY_SERVER_CLIENT_ID", serverClientId);
            return this;
        }

        public Builder setAutoSelectEnabled(boolean autoSelect) {
            data.putBoolean(KEY + "BUNDLE_KEY_AUTO_SELECT_ENABLED", autoSelect);
            return this;
        }

        public Builder setNonce(String nonce) {
            data.putString(KEY + "BUNDLE_KEY_NONCE", nonce);
            return this;
        }

        public GetGoogleIdOption build() {
            return new GetGoogleIdOption(new Bundle(data));
        }
    }
}
